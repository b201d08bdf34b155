/*
 * Treats a grid of chunk TileMaps as one large world map. loadMap picks the grid for the map type
 * and takes the chunk size from the loaded map's pixel size, so it must run before any lookup.
 * World-coordinate methods find the covering chunk with getTile. They then call that chunk's
 * inherited behaviour through small wrapper methods, with coordinates reduced modulo the chunk
 * size. drawTiles walks world pixels tile by tile while writing into a wrapping buffer.
 */
package com.obvilio.engine;

import com.obvilio.game.SceneManager;
import com.obvilio.util.DrawUtil;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The world is a grid of chunks from currentMap. Each cell id resolves through SceneManager to a
 * TileMap that covers chunkWidth by chunkHeight pixels.
 */
public class TileMap extends TileMapLayer {

    public int chunkWidth;
    public int chunkHeight;
    public static int[][] currentMap = null;
    public static int[][] mainMap = {
            {42, 41, 41, 41, 41, 47, 42, 41, 50},
            {39, 42, 41, 47, 42, 48, 43, 41, 47},
            {43, 44, 41, 44, 48, 39, 39, 45, 48},
            {43, 41, 41, 47, 39, 40, 44, 41, 46},
            {39, 45, 41, 44, 44, 47, 42, 41, 49},
            {40, 41, 41, 49, 45, 44, 44, 41, 51}
    };
    /**
     * Scene ids of the world grid [row][col]; SceneLoader sets it for the scene it loads.
     */
    public static int[][] sceneGrid;
    public static int[][] bonusMap = {
            {75, 76, 76, 76, 76, 76, 77}
    };

    public TileMap(int sheetId, int layerIndex) {
        super(sheetId, layerIndex);
    }

    public void loadMap(int type) {
        // Types other than 33 and 8 keep whatever grid was set before.
        if (type == 33) {
            currentMap = bonusMap;
        } else if (type == 8) {
            currentMap = mainMap;
        }

        super.loadMap(type);
        chunkWidth = mapPixelWidth;
        chunkHeight = mapPixelHeight;
    }

    // Picks the map chunk that covers the given pixel position, clamped to the map's last row and column.
    public static TileMap getTile(int x, int y, int chunkWidth, int chunkHeight) {
        // With 240 by 160 chunks, pixel (700, 100) gives column 2, row 0, and in mainMap a
        // computed row of 8 becomes 5.
        int col = x / chunkWidth;
        int row = y / chunkHeight;
        if (row >= currentMap.length) {
            row = currentMap.length - 1;
        }
        if (col >= currentMap[0].length) {

            col = currentMap[0].length - 1;
        }
        return SceneManager.getTileMap(currentMap[row][col]);
    }

    public void drawAt(Graphics graphics, int pos) {
        // Only the chunk under the camera is drawn, scrolled by pos added to the camera position.
        getTile(cameraX, cameraY, chunkWidth, chunkHeight).drawScrolled(graphics, pos + cameraX, pos + cameraY, viewWidth, viewHeight);
    }

    /**
     * This override lets inherited drawing code read world coordinates. The chunk answers through
     * peekFrameIndex, because calling getLayerTile on the chunk would dispatch back into this
     * override.
     */
    protected int getLayerTile(int levelIndex, int x, int y) {
        TileMap tile = getTile(x, y, chunkWidth, chunkHeight);
        return tile.peekFrameIndex(levelIndex, x % chunkWidth, y % chunkHeight);
    }

    public int peekFrameIndex(int levelIndex, int x, int y) {
        return super.getLayerTile(levelIndex, x, y);
    }

    public int getTileId(int x, int y) {
        int tileId = 30;
        // Positions at or past the map's pixel extent return 30 without a lookup.
        if (x < chunkWidth * currentMap[0].length && y < chunkHeight * currentMap.length) {
            TileMap tile = getTile(x, y, chunkWidth, chunkHeight);
            tileId = tile.getBaseCell(x % chunkWidth, y % chunkHeight);
        }
        return tileId;
    }

    /**
     * Like peekFrameIndex, this reaches the superclass lookup on a chunk without re-entering the
     * world-level override.
     */
    public int getBaseCell(int x, int y) {
        return super.getTileId(x, y);
    }

    protected void drawTiles(Graphics graphics, int startX, int startY, int endX, int endY, int wrapWidth, int wrapHeight) {
        int tileW = this.tileWidth;
        int tileH = this.tileHeight;
        // dx and dy are positions in a wrapWidth by wrapHeight buffer and return to 0 at its edge,
        // while x and row stay world pixels for lookups.
        int dy = startY % wrapHeight;
        int columns = this.sheetColumns;
        for (int y = startY; y <= endY; y += tileH) {
            int dx = startX % wrapWidth;
            int row = y;
            for (int j = startX; j <= endX; j += tileW) {
                int x = j;
                graphics.setClip(dx, dy, tileW, tileH);
                for (int k = 0; k < layerCount; k++) {
                    if (k == 0) {
                        // The first layer clears the cell to colour 0 before any image is drawn
                        // over it.
                        DrawUtil.fillRect(graphics, dx, dy, tileW, tileH, 0);
                    }
                    int code = getLayerTile(k, x, row);
                    if (code != -1) {
                        int image = 0;
                        // Bits above 12 select the chunk's layer image, the low 12 bits go to
                        // drawImageRegion, and the low 8 bits are the frame within the sheet.
                        int imageId = getTile(x, row, chunkWidth, chunkHeight).getLayerId(code >> 12);

                        currentImage = (Image) imageCache.get(new Integer(imageId));
                        code = code & 0xfff;
                        int frame = code & 255;

                        try {
                            if (currentImage == null) {
                                System.out.println("缺少PNG：" + imageId);
                            } else {
                                // columns follows the actual image width; when the image is
                                // missing, the previous count stays.
                                columns = currentImage.getWidth() / tileW;
                            }
                            // Frame 13 on an 8-column sheet reads from (5 * tileW, 1 * tileH).
                            drawImageRegion(graphics, currentImage, frame % columns * tileW, frame / columns * tileH, tileW, tileH, dx, dy, code);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Objects are looked up by world cell index: column plus row times mapColumns.
                drawObjects(graphics, x / tileW + row / tileH * this.mapColumns, dx, dy, tileW, tileH);
                dx = dx + tileW;
                if (dx >= wrapWidth) {
                    dx = 0;
                }
            }
            dy += tileH;
            if (dy >= wrapHeight) {
                dy = 0;
            }
        }
    }


    public void draw(Graphics g, int col, int row) {
        // col and row are tile indices, so they are scaled to pixels to find the chunk.
        TileMap map = getTile(col * tileWidth, row * tileHeight, chunkWidth, chunkHeight);
        map.setCamera(cameraX, cameraY);
        map.drawTileLayer(g, col, row);
    }

    public void drawTileLayer(Graphics g, int col, int row) {
        super.draw(g, col, row);
    }

    public boolean updateLayerFlag(int col, int row) {
        // With 240-pixel chunks and 16-pixel tiles, column 20 is pixel 320, so the chunk is in
        // column 1 and the local column is 20 % 15 = 5.
        return getTile(col * tileWidth, row * tileHeight, chunkWidth, chunkHeight).isSolidBase(col % (chunkWidth / tileWidth), row % (chunkHeight / tileHeight));
    }

    public boolean isSolidBase(int col, int row) {
        return super.updateLayerFlag(col, row);
    }

}
