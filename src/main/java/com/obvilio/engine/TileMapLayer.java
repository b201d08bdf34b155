/*
 * Loads a tile map from a packed resource and keeps its tile layers and a run-length collision
 * grid. It draws the visible part through a wrapping off-screen buffer. loadMap reads the map file
 * and fills the sheet cache, then sizes the buffer; drawScrolled repaints only the tile strips
 * that scrolled into that buffer and copies it to the screen in up to four pieces. Camera
 * position, sheet cache, buffer and buffer origin are static, so every instance shares them.
 * Objects added with addObject are indexed by the cells they cover and painted into the buffer
 * with those cells' tiles.
 */
package com.obvilio.engine;

import com.obvilio.game.AvatarView;
import com.obvilio.game.Config;
import com.obvilio.game.GameState;
import com.obvilio.game.InputHandler;
import com.obvilio.util.DrawUtil;
import com.obvilio.util.ResourceReader;

import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class TileMapLayer {
    public int viewWidth;
    public int viewHeight;

    /**
     * Static camera position in world pixels, read by drawAt and drawCell; changing it through
     * setCamera also bumps updateCount.
     */
    public static int cameraX;
    public static int cameraY;

    /**
     * Collision rows, one byte array per row of blockHeight pixels; byte 0 is the row type read by
     * rowValue.
     */
    private byte[][] tileRuns;
    private byte[][] tileRunsCopy;
    /**
     * Collision cell size in pixels, read from the map file separately from the tile size and used
     * only by getTileId.
     */
    public int blockWidth;
    public int blockHeight;
    public int mapColumns;
    public int mapRows;
    public int tileWidth;
    public int tileHeight;
    public int cellWidth;
    public int cellHeight;
    private Image mapImage;
    private Image scratchImage;
    public int sheetColumns;
    private byte[] tileData;
    private byte[] tileExtra;
    /**
     * Initial capacity for imageCache when the first instance creates it.
     */
    public static int initialCacheSize = 9;
    /**
     * Per layer, mapColumns * mapRows entries in row-major order; bits above 12 pick a sheet slot,
     * bits 0x100 and 0x200 pick a transform, the low byte is the tile within the sheet, and -1 is
     * empty.
     */
    public short[][] tileIds;
    /**
     * Sheet ids listed by the map file, indexed by the slot in a tile entry; the same ids are the
     * keys of imageCache.
     */
    public short[] layerIds;
    /**
     * Sheet id (Integer) to Image; static, so sheets survive between maps unless readMapFile
     * evicts them.
     */
    public static Hashtable imageCache;
    Image currentImage;
    public int updateCount;
    public int mapPixelWidth;
    public int mapPixelHeight;
    public int layerCount;
    /**
     * First layer drawCell paints; updateLayerFlag sets it and it keeps its value between calls.
     */
    private int startLayer;
    /**
     * True from the constructor; when set, readMapFile reverses the tile rows and collision rows
     * after reading them.
     */
    private boolean decodeOnLoad;
    /**
     * One-shot flag: the next readMapFile skips sheet eviction and sets it back to false.
     */
    private boolean skipReload;
    /**
     * Tile-aligned world bounds of what cacheBuffer currently holds; a negative cacheOriginX makes
     * the next drawScrolled repaint the whole buffer.
     */
    private static int cacheOriginX;
    private static int cacheOriginY;
    private static int cacheEndX;
    private static int cacheEndY;
    /**
     * Allocated once by the first createCacheBuffer and then reused; world pixel (x, y) is kept at
     * (x mod width, y mod height) in it.
     */
    private static Image cacheBuffer;
    private static Graphics cacheGraphics;
    public int mapId;
    /**
     * Map cell index to an Integer holding the ids of objects covering that cell, one decimal
     * digit per id.
     */
    Hashtable cellObjects;
    Hashtable objectsById;

    /**
     * The shared sheet cache is created only by the first instance; the cache buffer is not
     * created until loadMap runs.
     */
    public TileMapLayer(int width, int height) {
        viewWidth = width;
        viewHeight = height;
        initCaches();
        decodeOnLoad = true;
        if (imageCache == null) {
            imageCache = new Hashtable(initialCacheSize);
        }
    }

    public void setCamera(int cx, int cy) {
        cameraX = cx;
        cameraY = cy;
        bumpUpdateCount();
    }

    /**
     * Only the origins are reset; the end bounds are overwritten by the full repaint this forces.
     */
    public void resetCache() {
        TileMapLayer.cacheOriginX = -1;
        TileMapLayer.cacheOriginY = -1;
    }

    public int getMapPixelWidth() {
        return mapPixelWidth;
    }

    public int getMapPixelHeight() {
        return mapPixelHeight;
    }

    /**
     * The same offset dx is applied to both axes; drawScrolled needs cacheBuffer, so loadMap must
     * have run first.
     */
    public void drawAt(Graphics g, int dx) {
        drawScrolled(g, cameraX + dx, cameraY + dx, viewWidth, viewHeight);
    }

    /**
     * Maps a world pixel to a collision value: 30 outside the map, 0 when the map is inactive, has
     * no collision data or the row lies past the grid. Example: blockWidth 16 and px 40 read
     * column 2.
     */
    public int getTileId(int px, int py) {
        if (GameState.isMapInactive()) {
            return 0;
        }
        if (tileRuns == null) {
            return 0;
        }
        if ((px < 0) || (py < 0) || (px >= getMapPixelWidth()) || (py >= getMapPixelHeight())) {
            return 30;
        }
        int col = px / blockWidth;
        int row = py / blockHeight;
        if (row >= tileRuns.length) {
            return 0;
        }
        return rowValue(tileRuns[row], col);
    }

    /**
     * The value at column col of a collision row. A row of type 0 is empty, and a raw row (type
     * 1) holds one byte per column after its one-byte header; other rows are stored as (value,
     * run length) pairs starting at index 2.
     */
    private static int rowValue(byte[] runs, int col) {
        if (runs[0] == 0) {
            return 0;
        }
        if (runs[0] == 1) {
            return runs[col + 1];
        }
        // Index 2 is the first pair because bytes 0 and 1 hold the row type and an unused byte;
        // col must lie inside the row's total run length or the walk runs off the array.
        int temp = 0;
        int i = 2;
        do {
            // Run lengths are unsigned bytes, so -1 counts as 255. The walk stops at the first
            // pair whose cumulative length passes column col. Example: with pairs (5,3),(7,4),
            // column 4 falls in the second pair and yields 7.
            temp += runs[i + 1];
            if (runs[i + 1] < 0) {
                temp += 256;
            }
            i += 2;
        } while (temp < col + 1);
        // The value byte of the pair whose run reached column col.
        return runs[(i - 2)];
    }

    /**
     * Cell coordinates rather than pixels; cells off the map read as 30, which isWalkable rejects.
     */
    private final int readTileId(int col, int row) {
        if ((col < 0) || (row < 0) || (col >= mapColumns) || (row >= mapRows)) {
            return 30;
        }
        return rowValue(tileRuns[row], col);
    }

    /**
     * Raw row bytes are signed, so a stored 255 compares as -1 here.
     */
    public final boolean isWalkable(int col, int row) {
        return (readTileId(col, row) == 0) || (readTileId(col, row) == 2) || (readTileId(col, row) == 4) || (readTileId(col, row) == 6) || (readTileId(col, row) == -1);
    }

    /**
     * No bounds check, so the pixel must lie inside the map.
     */
    protected int getLayerTile(int layerId, int xPixel, int yPixel) {
        int row = yPixel / tileHeight;
        int col = xPixel / tileWidth;
        int tileId = tileIds[layerId][(row * mapColumns + col)];
        // Values from -257 to -2 gain 256; below -257 the second test undoes the first. Example:
        // an empty -1 that unpackTileIds turned into -257 comes back as -1.
        if (tileId < -1) {
            tileId += 256;
        }
        if (tileId < -1) {
            tileId -= 256;
        }
        return tileId;
    }

    /**
     * Rounds the view up to whole tiles plus spare tiles so scrolled-in strips fit. Example with
     * 16 px tiles: width 240 gives 256, width 250 gives 250 - 10 + 32 = 272, height 320 gives 336.
     */
    private void createCacheBuffer(int w, int h) {
        if (cacheBuffer == null) {
            int w0;
            if (w % tileWidth == 0) {
                w0 = w + tileWidth;
            } else {
                w0 = w - w % tileWidth + (tileWidth << 1);
            }
            int h0;
            if (h % tileHeight == 0) {
                h0 = viewHeight + tileHeight;
            } else {
                h0 = h - h % tileHeight + (tileHeight << 1);
            }
            cacheBuffer = Image.createImage(w0, h0);
            cacheGraphics = cacheBuffer.getGraphics();
        }
        // Runs even when the buffer already exists, so each newly loaded map is repainted from
        // scratch.
        resetCache();
    }

    /**
     * Paints the tiles whose world top-left lies from (startX, startY) to (endX, endY) inclusive,
     * stepping one tile at a time. Start values must be tile-aligned. Buffer positions wrap at
     * bufWidth and bufHeight, and world positions wrap at the map size. Each cell gets its layers
     * in order, then the objects registered in it.
     */
    protected void drawTiles(Graphics g, int startX, int startY, int endX, int endY, int bufWidth, int bufHeight) {
        int tw = tileWidth;
        int th = tileHeight;
        // The buffer sizes are whole tile multiples, so a tile-aligned world coordinate maps to a
        // tile-aligned buffer position.
        int sy = startY % bufHeight;
        int columns = sheetColumns;
        int y = startY;
        while (y <= endY) {
            int sx = startX % bufWidth;
            int iy = y % mapPixelHeight;
            int x = startX;
            while (x <= endX) {
                int ix = x % mapPixelWidth;
                g.setClip(sx, sy, tw, th);
                for (int layoutIndex = 0; layoutIndex < layerCount; layoutIndex++) {
                    // Only the bottom layer clears the cell, so higher layers draw over it.
                    if (layoutIndex == 0) {
                        DrawUtil.fillRect(g, sx, sy, tw, th, 0);
                    }
                    int tileIndex = getLayerTile(layoutIndex, ix, iy);
                    if (tileIndex != -1) {
                        int imageIndex = 0;
                        try {
                            // tileIndex >> 12 gives the sheet slot; a failed lookup leaves
                            // imageIndex 0.
                            imageIndex = getLayerId(tileIndex >> 12);
                        } catch (Exception e2) {
                            e2.printStackTrace();
                        }
                        currentImage = (Image) imageCache.get(new Integer(imageIndex));
                        // transId keeps the transform bits for drawImageRegion, and tileId is the
                        // index within the sheet, row-major. Example: tile 37 on a 160 px sheet of
                        // 16 px tiles (10 columns) is taken from (112, 48).
                        int transId = tileIndex & 0xFFF;
                        int tileId = tileIndex & 0xFF;
                        try {
                            if (currentImage == null) {
                                // With no sheet, columns keeps its previous value and
                                // drawImageRegion draws nothing for a null image.
                                System.out.println(new StringBuffer().append("缺少PNG：").append(imageIndex).toString());
                            } else {
                                columns = currentImage.getWidth() / tw;
                            }
                        } catch (Exception e3) {
                            e3.printStackTrace();
                        }
                        drawImageRegion(g, currentImage, tileId % columns * tw, tileId / columns * th, tw, th, sx, sy, transId);
                    }
                }
                // Cell index of this world tile, so objects registered in addObject are painted
                // over its tiles.
                drawObjects(g, ix / tw + iy / th * mapColumns, sx, sy, tw, th);
                sx += tw;
                // A strip can cross the buffer's edge, so the write position wraps to 0.
                if (sx >= bufWidth) {
                    sx = 0;
                }
                x += tw;
            }
            sy += th;
            if (sy >= bufHeight) {
                sy = 0;
            }
            y += th;
        }
    }

    public void drawImageRegion(Graphics g, Image img, int sx, int sy, int w, int h, int dx, int dy, int trans) {
        // bit 0x100 and bit 0x200 select the mirror/rotation transform
        int t = 0;
        if ((trans & 0x100) != 0) {
            t = 2;
        }
        if ((trans & 0x200) != 0) {
            t = 1;
        }
        if (((trans & 0x100) != 0) && ((trans & 0x200) != 0)) {
            t = 3;
        }
        try {
            if (img == null) {
                System.out.println("空");
                return;
            }
            // Graphics.drawRegion throws IllegalArgumentException for a source rectangle outside
            // the image, so such tiles are skipped.
            if ((sx + w > img.getWidth()) || (sy + h > img.getHeight())) {
                return;
            }
            g.drawRegion(img, sx, sy, w, h, t, dx, dy, Graphics.TOP | Graphics.LEFT);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the low 4 bits count, so at most 16 slots; a slot past layerIds returns -1, and unless
     * -1 is cached the sheet lookup yields null and nothing is drawn.
     */
    public int getLayerId(int id) {
        int slot = id & 0xF;
        if ((slot >= 0) && (slot < layerIds.length)) {
            return layerIds[slot];
        }
        return -1;
    }

    /**
     * Copies the buffer rectangle at (vx, vy) to the screen at (dx, dy) by clipping to the target
     * and drawing the whole buffer shifted. Example: buffer x 100 to screen x 0 draws the buffer
     * at x -100.
     */
    private final void drawCacheRegion(Graphics g, int vx, int vy, int w, int h, int dx, int dy) {
        if (GameState.isSuspended()) {
            return;
        }
        g.setClip(dx, dy, w, h);
        g.drawImage(cacheBuffer, dx - vx, dy - vy, Graphics.TOP | Graphics.LEFT);
    }

    protected void drawScrolled(Graphics g, int vx, int vy, int w, int h) {
        int bufW = cacheBuffer.getWidth();
        int bufH = cacheBuffer.getHeight();
        cacheGraphics.setClip(0, 0, cacheBuffer.getWidth(), cacheBuffer.getHeight());
        cacheGraphics.setColor(16777215);
        int xBuf = vx - vx % tileWidth;
        int yBuf = vy - vy % tileHeight;
        // xBufEnd is the left edge of the last whole tile column that fits in the buffer. Example:
        // vx 37, 16 px tiles, bufW 256 gives xBuf 32 and xBufEnd 272, which is 16 columns covering
        // 256 px.
        int xBufEnd = vx + bufW - tileWidth - (vx + bufW - tileWidth) % tileWidth;
        int yBufEnd = vy + bufH - tileHeight - (vy + bufH - tileHeight) % tileHeight;
        // First draw after resetCache paints the whole buffer.
        if (cacheOriginX < 0) {
            drawTiles(cacheGraphics, xBuf, yBuf, xBufEnd, yBufEnd, bufW, bufH);
            cacheOriginX = xBuf;
            cacheOriginY = yBuf;
            cacheEndX = xBufEnd;
            cacheEndY = yBufEnd;
        } else {
            // only redraw the strips that scrolled into the wrapping buffer
            if (cacheOriginX != xBuf) {
                int sx;
                int ex;
                // Moving right repaints from past the old last column to the new last column;
                // moving left repaints from the new first column to just before the old one.
                // Example, 16 px tiles: origin 32 to 48 with ends 272 to 288 repaints only column
                // 288.
                if (cacheOriginX < xBuf) {
                    sx = cacheEndX + tileWidth;
                    ex = xBufEnd;
                } else {
                    sx = xBuf;
                    ex = cacheOriginX - tileWidth;
                }
                drawTiles(cacheGraphics, sx, yBuf, ex, yBufEnd, bufW, bufH);
            }
            if (cacheOriginY != yBuf) {
                int sy;
                int ey;
                if (cacheOriginY < yBuf) {
                    sy = cacheEndY + tileHeight;
                    ey = yBufEnd;
                } else {
                    sy = yBuf;
                    ey = cacheOriginY - tileHeight;
                }
                // The vertical strip skips the columns the horizontal pass already repainted. It
                // still reads the old cacheOriginX, so the origin must be updated only afterwards.
                if (cacheOriginX < xBuf) {
                    drawTiles(cacheGraphics, xBuf, sy, cacheEndX, ey, bufW, bufH);
                } else if (cacheOriginX > xBuf) {
                    drawTiles(cacheGraphics, cacheOriginX, sy, xBufEnd, ey, bufW, bufH);
                } else {
                    drawTiles(cacheGraphics, xBuf, sy, xBufEnd, ey, bufW, bufH);
                }
                cacheOriginY = yBuf;
                cacheEndY = yBufEnd;
            }
            cacheOriginX = xBuf;
            cacheEndX = xBufEnd;
        }
        // The view sits at (vx mod bufW, vy mod bufH) in the buffer and is copied in two or four
        // pieces when it crosses the buffer's edge. Example: bufW 256, vx 200, w 240 gives sx0 200
        // and ex0 184, so 56 px come from x 200 and 184 px from x 0, drawn at screen x 56.
        int sx0 = vx % bufW;
        int sy0 = vy % bufH;
        int ex0 = (vx + w) % bufW;
        int ey0 = (vy + h) % bufH;
        if (ex0 > sx0) {
            if (ey0 > sy0) {
                drawCacheRegion(g, sx0, sy0, w, h, 0, 0);
            } else {
                drawCacheRegion(g, sx0, sy0, w, h - ey0, 0, 0);
                drawCacheRegion(g, sx0, 0, w, ey0, 0, h - ey0);
            }
        } else if (ey0 > sy0) {
            drawCacheRegion(g, sx0, sy0, w - ex0, h, 0, 0);
            drawCacheRegion(g, 0, sy0, ex0, h, w - ex0, 0);
        } else {
            drawCacheRegion(g, sx0, sy0, w - ex0, h - ey0, 0, 0);
            drawCacheRegion(g, sx0, 0, w - ex0, ey0, 0, h - ey0);
            drawCacheRegion(g, 0, sy0, ex0, h - ey0, w - ex0, 0);
            drawCacheRegion(g, 0, 0, ex0, ey0, w - ex0, h - ey0);
        }
    }

    /**
     * Drops map data and objects; the static sheet cache and cache buffer stay, so the next
     * loadMap reuses them.
     */
    public void clear() {
        int l;
        if (tileRuns != null) {
            l = tileRuns.length;
            for (int i = 0; i < l; i++) {
                tileRuns[i] = null;
            }
            tileRuns = null;
        }
        if (tileRunsCopy != null) {
            l = tileRunsCopy.length;
            for (int i = 0; i < l; i++) {
                tileRunsCopy[i] = null;
            }
            tileRunsCopy = null;
        }
        if (tileIds != null) {
            l = tileIds.length;
            for (int i = 0; i < l; i++) {
                tileIds[i] = null;
            }
            tileIds = null;
        }
        scratchImage = null;
        tileData = null;
        mapImage = null;
        tileExtra = null;
        clearObjects();
    }

    /**
     * updateLayerFlag must run first because drawCell reads the startLayer it sets.
     */
    public void draw(Graphics g, int xCell, int yCell) {
        updateLayerFlag(xCell, yCell);
        if (isVisibleAt(xCell, yCell)) {
            drawCell(g, xCell, yCell);
        }
    }

    /**
     * Draws straight to the screen, not the buffer, and skips cells wholly outside a 240 by 320
     * area.
     */
    private final void drawCell(Graphics g, int xCell, int yCell) {
        int tw0 = tileWidth;
        int th0 = tileHeight;
        int scrX = xCell * tw0 - cameraX;
        int scrY = yCell * th0 - cameraY;
        if ((scrX >= 240) || (scrX + tw0 <= 0) || (scrY >= 320) || (scrY + th0 <= 0)) {
            return;
        }
        g.setClip(scrX, scrY, tw0, th0);
        for (int layoutIndex = startLayer; layoutIndex < layerCount; layoutIndex++) {
            // The sum gives back the cell's world pixel position, xCell * tileWidth.
            int tileIndex = getLayerTile(layoutIndex, scrX + cameraX, scrY + cameraY);
            if (tileIndex != -1) {
                int imageIndex = getLayerId(tileIndex >> 12);
                currentImage = (Image) imageCache.get(new Integer(imageIndex));
                int transId = tileIndex & 0xFFF;
                int tileId = tileIndex & 0xFF;
                int cols = currentImage.getWidth() / tw0;
                drawImageRegion(g, currentImage, tileId % cols * tw0, tileId / cols * th0, tw0, th0, scrX, scrY, transId);
            }
        }
    }

    /**
     * Types 2, 3, 4 and 7 start drawing at layer 1 and types 5 and 6 at layer 0. Type 30 (off the
     * map) returns true and leaves startLayer unchanged. Other types return false and also keep
     * the previous startLayer.
     */
    public boolean updateLayerFlag(int xCell, int yCell) {
        int type = getTileType(xCell, yCell);
        switch (type) {
            case 7:
            case 4:
            case 3:
            case 2: {
                startLayer = 1;
                return true;
            }
            case 6:
            case 5: {
                startLayer = 0;
                return true;
            }
            case 30: {
                return true;
            }
        }
        return false;
    }

    public final boolean isVisibleAt(int xCell, int yCell) {
        if (GameState.isSuspended()) {
            return false;
        }
        return getTileType(xCell, yCell) != 4;
    }

    /**
     * Cell coordinates checked against the tile grid; off-map cells read as 30.
     */
    public final int getTileType(int xCell, int yCell) {
        if ((xCell < 0) || (xCell >= mapColumns) || (yCell < 0) || (yCell >= mapRows)) {
            return 30;
        }
        return rowValue(tileRuns[yCell], xCell);
    }

    public final int toColumn(int worldX) {
        if (GameState.isSuspended()) {
            return 0;
        }
        // Division truncates toward zero, so negative x between columns steps down one. Example:
        // -5 with 16 px tiles gives -1, and -16 gives -1.
        int ret = worldX / tileWidth;
        if (worldX % tileWidth < 0) {
            ret--;
        }
        return ret;
    }

    /**
     * Column holding the last pixel of a span that ends before worldXend. Example: 32 with 16 px
     * tiles gives 1.
     */
    public final int toColumnEnd(int worldXend) {
        worldXend--;
        return worldXend / tileWidth;
    }

    /**
     * Plain truncation toward zero, so -5 gives 0, unlike toColumn.
     */
    public final int toRow(int worldY) {
        return worldY / tileHeight;
    }

    public final int toRowEnd(int worldYend) {
        worldYend--;
        return worldYend / tileHeight;
    }

    /**
     * True when the loaded map index equals targetTypeId.
     */
    public final boolean isCurrentMap(int targetTypeId, int targetId) {
        return mapId == targetTypeId;
    }

    /**
     * Reading comes first because createCacheBuffer rounds by the tile size the file supplies.
     */
    public void loadMap(int mapIndex) {
        mapId = mapIndex;
        readMapFile(mapIndex);
        createCacheBuffer(viewWidth, viewHeight);
    }

    private final void readMapFile(int mapIndex) {
        try {
            // The index picks a file and an entry within it. Example: map 43 reads entry 3 of
            // backtile4.bin.
            int fileIndex = mapIndex / 10;
            int entryIndex = mapIndex % 10;
            InputStream is = ResourceReader.openStream(new StringBuffer().append("/res/backtile").append(fileIndex).append(".bin").toString(), entryIndex);
            // Leading byte is skipped; then columns and rows as shorts and tile size as bytes.
            ResourceReader.readByte(is);
            mapColumns = ResourceReader.readShort(is);
            mapRows = ResourceReader.readShort(is);
            tileWidth = ResourceReader.readByte(is);
            tileHeight = ResourceReader.readByte(is);
            mapPixelWidth = tileWidth * mapColumns;
            mapPixelHeight = tileHeight * mapRows;
            cellWidth = tileWidth;
            cellHeight = tileHeight;
            // Count and ids of the sheets this map uses.
            int sheetCount = ResourceReader.readByte(is);
            layerIds = new short[sheetCount];
            for (int i = 0; i < sheetCount; i++) {
                layerIds[i] = ResourceReader.readShort(is);
            }
            if (!skipReload) {
                // drop cached sheets that this map does not use
                Enumeration i = imageCache.keys();
                while (i.hasMoreElements()) {
                    Integer layerId = (Integer) i.nextElement();
                    // Only the low byte of each key is compared with the sheet ids.
                    byte entry = layerId.byteValue();
                    boolean mark = true;
                    for (int j = 0; j < layerIds.length; j++) {
                        if (layerIds[j] == entry) {
                            mark = false;
                            break;
                        }
                    }
                    if (mark) {
                        imageCache.remove(layerId);
                    }
                }
            } else {
                skipReload = false;
            }
            for (int layer = 0; layer < layerIds.length; layer++) {
                // Sheets 0 and 8 are reloaded even when cached because their variant depends on
                // the map.
                if ((imageCache.get(new Integer(layerIds[layer])) == null) || (layerIds[layer] == 8) || (layerIds[layer] == 0)) {
                    // A sheet id splits into file and entry. Example: id 23 loads entry 3 of
                    // backpng2.bin, and groupId * 10 + sheetId gives 23 back.
                    int groupId = layerIds[layer] / 10;
                    int sheetId = layerIds[layer] % 10;
                    int cid = getCellVariant(mapIndex, groupId * 10 + sheetId);
                    Image png;
                    // getCellVariant returns -2 for every sheet except 0 and 8, so those load
                    // unpatched.
                    if (cid < -1) {
                        png = ResourceReader.loadImage(new StringBuffer().append("/res/backpng").append(groupId).append(".bin").toString(), sheetId);
                    } else {
                        if ((layerIds[layer] == 0) && (cid == -1)) {
                            Image preset = Config.backImages[0];
                        } else if ((layerIds[layer] == 0) && (cid == 0)) {
                            Image preset = Config.backImages[1];
                        } else if ((layerIds[layer] == 0) && (cid == 1)) {
                            Image preset = Config.backImages[2];
                        } else if ((layerIds[layer] == 8) && (cid == -1)) {
                            Image preset = Config.backImages[3];
                        } else if ((layerIds[layer] == 8) && (cid == 0)) {
                            Image preset = Config.backImages[4];
                        }
                        // A variant of -1 loads the image unpatched, because loadTileImage patches
                        // only for an index of 0 or more.
                        png = loadTileImage(new StringBuffer().append("/res/backpng").append(groupId).append(".bin").toString(), sheetId, cid);
                    }
                    // Hashtable rejects null values, so a sheet that fails to load throws here and
                    // the outer catch abandons the rest of the read.
                    imageCache.put(new Integer(layerIds[layer]), png);
                }
            }
            // Each layer is mapColumns * mapRows shorts followed by one more short that is read
            // and dropped.
            layerCount = ResourceReader.readByte(is);
            int NT = mapColumns * mapRows;
            tileIds = new short[layerCount][NT];
            for (int layer = 0; layer < layerCount; layer++) {
                for (int i = 0; i < NT; i++) {
                    tileIds[layer][i] = ResourceReader.readShort(is);
                }
                ResourceReader.readShort(is);
            }
            // Collision grid header: block size in pixels, then NTX columns and NTY rows.
            blockWidth = ResourceReader.readByte(is);
            blockHeight = ResourceReader.readByte(is);
            int NTX = ResourceReader.readShort(is);
            int NTY = ResourceReader.readShort(is);
            tileRuns = new byte[NTY][];
            for (int i = 0; i < NTY; i++) {
                byte type = ResourceReader.readByte(is);
                // Type 0 keeps just its header byte. Type 1 stores NTX raw bytes after the header.
                // Other types store p pairs, with p an unsigned byte, in (p + 1) * 2 bytes from
                // index 2. Example: p 3 makes 8 bytes with 6 read.
                if (type == 0) {
                    tileRuns[i] = new byte[1];
                    tileRuns[i][0] = 0;
                } else if (type == 1) {
                    tileRuns[i] = new byte[1 + NTX];
                    is.read(tileRuns[i], 1, NTX);
                    tileRuns[i][0] = 1;
                } else {
                    int p = ResourceReader.readByte(is);
                    if (p < 0) {
                        p += 256;
                    }
                    tileRuns[i] = new byte[p + 1 << 1];
                    is.read(tileRuns[i], 2, p << 1);
                    tileRuns[i][0] = 2;
                }
            }
            // Stored rows are reversed; both decoders work on the arrays just read.
            if (decodeOnLoad) {
                tileIds = unpackTileIds(tileIds, mapColumns);
                tileRuns = unpackRuns(tileRuns);
            }
            is.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Reverses each run of line entries, one map row, in place, then flips bit 0x100 on every
     * entry; the arrays passed in are returned.
     */
    private short[][] unpackTileIds(short[][] ids, int line) {
        short[][] unpacked = ids;
        for (int j = 0; j < unpacked.length; j++) {
            for (int l = 0; l < unpacked[j].length; l += line) {
                reverseShorts(unpacked[j], l, l + line - 1);
            }
        }
        for (int j = 0; j < unpacked.length; j++) {
            for (int l = 0; l < unpacked[j].length; l++) {
                unpacked[j][l] ^= 256;
            }
        }
        return unpacked;
    }

    /**
     * Type 0 rows are shared, type 1 rows are reversed in place after the header, and type 2 rows
     * get a new array with the pair order reversed. Example: pairs (5,3),(7,4) become (7,4),(5,3).
     */
    private byte[][] unpackRuns(byte[][] runs) {
        byte[][] unpacked = new byte[runs.length][];
        for (int i = 0; i < unpacked.length; i++) {
            switch (runs[i][0]) {
                case 0: {
                    unpacked[i] = runs[i];
                    break;
                }
                case 1: {
                    reverseBytes(runs[i], 1, runs[i].length - 1);
                    unpacked[i] = runs[i];
                    break;
                }
                case 2: {
                    // reverse the order of the (value, length) pairs
                    unpacked[i] = new byte[runs[i].length];
                    unpacked[i][0] = runs[i][0];
                    for (int j = 2; j < runs[i].length; j += 2) {
                        unpacked[i][j] = runs[i][runs[i].length - 2 - j + 2];
                        unpacked[i][(j + 1)] = runs[i][runs[i].length - 1 - j + 2];
                    }
                    break;
                }
                default:
                    break;
            }
        }
        return unpacked;
    }

    private void bumpUpdateCount() {
        updateCount++;
    }

    /**
     * Stream layout: a flag byte with an optional extra byte, a variant count, then patch offset
     * and length, then one patch per variant, then the length-prefixed image bytes. The chosen
     * patch overwrites the image bytes at patchOffset before decoding. Any exception returns null.
     */
    public static Image loadTileImage(String path, int index, int cellIndex) {
        InputStream is = ResourceReader.openStream(path, index);
        int patchOffset = 0;
        int patchLength = 0;
        byte[] cellData = null;
        try {
            byte hasPal = ResourceReader.readByte(is);
            if (hasPal > 0) {
                ResourceReader.readByte(is);
            }
            byte variantCount = ResourceReader.readByte(is);
            if (variantCount > 0) {
                patchOffset = ResourceReader.readInt(is);
                patchLength = ResourceReader.readInt(is);
                if (cellIndex >= 0) {
                    cellData = new byte[patchLength];
                }
                for (int i = 0; i < variantCount; i++) {
                    if (cellIndex == i) {
                        is.read(cellData);
                    } else {
                        is.skip(patchLength);
                    }
                }
            }
            int dataLength = ResourceReader.readInt(is);
            byte[] pngData = new byte[dataLength];
            is.read(pngData);
            // patch the selected variant into the image data
            if (cellData != null) {
                System.arraycopy(cellData, 0, pngData, patchOffset, patchLength);
            }
            Image ret = Image.createImage(pngData, 0, pngData.length);
            is.close();
            return ret;
        } catch (Exception e) {
            return null;
        }
    }

    // in-place reversal of a[start..end] using xor swaps
    private void reverseShorts(short[] a, int start, int end) {
        // Example: start 0, end 4 gives mid 2, swapping (0,4) and (1,3); i never meets its mirror,
        // which the xor swap needs.
        int mid = (end - start + 1 >> 1) + start;
        for (int i = start; i < mid; i++) {
            a[i] ^= a[(end - (i - start))];
            a[(end - (i - start))] ^= a[i];
            a[i] ^= a[(end - (i - start))];
        }
    }

    /**
     * Byte form of reverseShorts, used on raw collision rows.
     */
    private void reverseBytes(byte[] a, int start, int end) {
        int mid = (end - start + 1 >> 1) + start;
        for (int i = start; i < mid; i++) {
            a[i] ^= a[(end - (i - start))];
            a[(end - (i - start))] ^= a[i];
            a[i] ^= a[(end - (i - start))];
        }
    }

    /**
     * Variant for sheets 8 and 0 by map: -1 for none, -2 for any other sheet. Example: sheet 0 on
     * map 20 gives 1, sheet 8 on map 20 gives -1.
     */
    private int getCellVariant(int mapId, int layerId) {
        switch (layerId) {
            case 8: {
                switch (mapId) {
                    case 43:
                    case 19:
                    case 18: {
                        return 0;
                    }
                }
                return -1;
            }
            case 0: {
                switch (mapId) {
                    case 44:
                    case 22:
                    case 21:
                    case 20: {
                        return 1;
                    }
                    case 43:
                    case 19:
                    case 18: {
                        return 0;
                    }
                }
                return -1;
            }
        }
        return -2;
    }

    /**
     * Takes effect on the next loadMap.
     */
    public void setDecodeOnLoad(boolean t) {
        decodeOnLoad = t;
    }

    /**
     * Takes effect on the next loadMap, which then clears it.
     */
    public void setSkipReload(boolean t) {
        skipReload = t;
    }

    private void initCaches() {
        cellObjects = new Hashtable(400);
        objectsById = new Hashtable(30);
    }

    /**
     * Registers the object in every map cell its frame bounds cover, with an extra column on the
     * left.
     */
    public void addObject(AvatarView obj) {
        if (obj == null) {
            return;
        }
        boolean placed = false;
        // Positions carry 10 fraction bits. Example: fixedX 5120 gives pixel 5.
        int cX = obj.fixedX >> 10;
        int cY = obj.fixedY >> 10;
        int x1 = (cX + obj.getFrameSet().getLeft(obj.frame)) / tileWidth - 1;
        int x2 = (cX + obj.getFrameSet().getRight(obj.frame)) / tileWidth;
        int y1 = (cY + obj.getFrameSet().getTop(obj.frame)) / tileHeight;
        int y2 = (cY + obj.getFrameSet().getBottom(obj.frame)) / tileHeight;
        int x = x1;
        while (x <= x2) {
            if ((x < 0) || (x >= mapColumns)) {
                x++;
            } else {
                int y = y1;
                while (y <= y2) {
                    if ((y < 0) || (y >= mapRows)) {
                        y++;
                        continue;
                    }
                    // each cell keeps its object ids packed as decimal digits
                    int cell = x + y * mapColumns;
                    if (cellObjects.get(new Integer(cell)) == null) {
                        cellObjects.put(new Integer(cell), new Integer(obj.id));
                    } else {
                        Integer old = (Integer) cellObjects.get(new Integer(cell));
                        // The new id becomes the highest digit. Example: 3 then 5 gives 53, which
                        // drawObjects walks as 3, then 5. Ids must be 1 to 9 to survive packing.
                        cellObjects.put(new Integer(cell), new Integer(obj.id * 10 + old.intValue()));
                    }
                    placed = true;
                    y++;
                }
                x++;
            }
        }
        // The object is stored by id only if it covers at least one cell on the map.
        if (placed) {
            objectsById.put(new Integer(obj.id), obj);
        }
    }

    public void clearObjects() {
        cellObjects.clear();
        objectsById.clear();
    }

    /**
     * Reads the packed ids lowest digit first; a zero digit ends the walk.
     */
    public void drawObjects(Graphics g, int cell, int x, int y, int w, int h) {
        Object objsIdsO = cellObjects.get(new Integer(cell));
        if (objsIdsO == null) {
            return;
        }
        int objsIds = ((Integer) objsIdsO).intValue();
        for (int id = objsIds % 10; id > 0; id = objsIds % 10) {
            Object obj = objectsById.get(new Integer(id));
            if (obj == null) {
                // A missing id ends the whole cell, not just that entry.
                return;
            }
            AvatarView view = (AvatarView) obj;
            int i = InputHandler.getMenu().drawMode;
            int vx = InputHandler.getWorldView().originX >> 10;
            int vy = InputHandler.getWorldView().originY >> 10;
            int nx = 0;
            int ny = 0;
            // Shifts back by whole buffer widths of the world-view origin so objects land in
            // wrapped buffer coordinates. Example: bufW 256 and origin x 600 give nx -512.
            if (vx / cacheBuffer.getWidth() > 0) {
                nx = -(cacheBuffer.getWidth() * (vx / cacheBuffer.getWidth()));
            }
            if (vy / cacheBuffer.getHeight() > 0) {
                ny = -(cacheBuffer.getHeight() * (vy / cacheBuffer.getHeight()));
            }
            // Only draw modes 1 and 2 paint objects; any other mode skips them.
            switch (i) {
                case 2: {
                    view.drawClipped(g, 0, 0, nx, ny, x, y, w, h);
                    break;
                }
                case 1: {
                    view.drawClipped(g, 0, 0, nx, ny, x, y, w, h);
                    break;
                }
            }
            objsIds /= 10;
        }
    }
}
