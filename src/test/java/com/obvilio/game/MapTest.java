/*
 * Checks the map side of the running game: loading the first map, what its scene file sets up,
 * walking and walls, and the camera's clamp at the map's edge. It also checks how a scene reads
 * its active cells and where sprites of a neighbouring scene land in a two-by-two world. The last
 * tests build a tile layer and a sprite by hand. Loads that change static scene data are run
 * serially between frames, so the game loop never sees a scene half built.
 */
package com.obvilio.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;

import com.obvilio.engine.Sprite;
import com.obvilio.engine.TileMapLayer;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

import com.obvilio.engine.TileMap;

public class MapTest {

    @Test
    public void newGameShowsTheLoadingScreenThenTheFirstMap() throws Exception {
        InputHandler h = Play.game();
        // Command 10 first puts the menu in mode 7 with the first map's title. Play.newGame then
        // waits for the map itself.
        Play.command(10);
        assertEquals(7, InputHandler.getMenu().mode);
        assertEquals("青石村", Play.field(InputHandler.class, "title").get(h));
        MapScene scene = Play.newGame();
        assertEquals(3, scene.sceneType);
        assertEquals(1, h.screenId);
    }

    @Test
    public void theSceneFileGivesMapSizeCellsZonesAndSprites() throws Exception {
        MapScene scene = Play.newGame();
        assertEquals(480, scene.getRenderer().getMapPixelWidth());
        assertEquals(480, scene.getRenderer().getMapPixelHeight());
        assertEquals(1, scene.cellCount);
        // Cell 0 lists the ids of the triggers and the sprites active in it.
        assertArrayEquals(new int[] { 1, 2, 4, 5, 6, 7, 8, 9 }, scene.cellTriggers[0]);
        assertArrayEquals(new int[] { 1, 2, 3, 4, 8, 9 }, scene.cellSprites[0]);
        assertEquals(9, scene.triggers.length);
        // Triggers are stored in id order, so the ninth and last has id 9.
        assertEquals(9, scene.triggers[8].getId());
        assertTrue(scene.getSprite(3) instanceof EnemyRoamer);
        assertEquals(10, scene.getSprite(2).getTileX());
        assertEquals(8, scene.getSprite(2).getTileY());
    }

    @Test
    public void aKeyWalksOneTileAndAWallStopsIt() throws Exception {
        Play.newGame();
        // Tile (3, 3) puts the feet at pixel (56, 64), in fixed point shifted left by 10.
        AvatarView player = Play.place(3, 3);
        Play.press(Play.DOWN);
        // Four frames are enough to finish a one-tile walk before the tile is read.
        Play.frames(4);
        assertEquals(3, player.getTileX());
        assertEquals(4, player.getTileY());
        // The fence fills rows 5 and 6 under the start.
        Play.press(Play.DOWN);
        Play.frames(4);
        assertEquals(4, player.getTileY());
    }

    @Test
    public void theCameraFollowsThePlayer() throws Exception {
        final MapScene scene = Play.newGame();
        Play.place(20, 20);
        Play.await(new Play.Condition() {
            public boolean holds() {
                // Feet at (328, 336): the view centres on them, 120 and 160 pixels away, and the bottom of the map stops it at 160.
                return scene.cameraX >> 10 == 208 && scene.cameraY >> 10 == 160;
            }
        });
    }

    @Test
    public void anotherScenesActiveCellIdsAreSkippedBeforeItsSprites() throws Exception {
        final InputHandler h = Play.game();
        Play.newGame();
        Play.serially(new Runnable() {
            public void run() {
                // The first load reads scene 4 from its own file. The second load reads the
                // crafted bytes set on MapScene.stream after that file's header.
                GameScene.load(h, 4);
                // After the fields' header: no preloads, no triggers, one active cell (id 7), sprites 1 and 2, no zones.
                MapScene.stream = new ByteArrayInputStream(new byte[] { 0, 0, 1, 0, 7, 2, 0, 1, 0, 2, 0 });
                GameScene.load(h, 4);
            }
        });
        // Sprites 1 and 2 come out right only if the cell id 7 was consumed as an active cell and
        // not read as a sprite.
        assertArrayEquals(new int[] { 1, 2 }, SceneManager.get(4).cellSprites[0]);
    }

    /**
     * Loads the fields beside the village, in a world of two by two scenes with the fields at
     * the lower right.
     */
    private static MapScene fieldsAtTheLowerRight() throws Exception {
        final InputHandler h = Play.game();
        Play.newGame();
        Play.serially(new Runnable() {
            public void run() {
                // In the grid of scenes, scene 4 sits at row 1, column 1, the lower right, with
                // scene 3 in the other three places.
                TileMap.sceneGrid = new int[][] { { 3, 3 }, { 3, 4 } };
                GameScene.load(h, 4);
                GameScene.load(h, 4);
            }
        });
        return SceneManager.get(4);
    }

    /**
     * Sprites are looked up by string id. A sprite not spawned gives null, so assertSame fails
     * instead of throwing.
     */
    private static Zone zoneOfSprite(String id) {
        AvatarView sprite = (AvatarView) MapScene.spritesById.get(id);
        return sprite == null ? null : sprite.zone;
    }

    @Test
    public void theLowerRightSceneGetsItsSpritesAfterTheVillagesSix() throws Exception {
        MapScene fields = fieldsAtTheLowerRight();
        // Tile (20, 20) moves the camera to (208, 160) on the village map, as the camera test
        // works out.
        Play.place(20, 20);
        Play.frames(2);
        // Cell 3, zone 1: the farmer of the fields.
        assertSame(fields.findZoneById(1), zoneOfSprite("31"));
    }

    @Test
    public void aCameraOnARowBoundarySpawnsTheLowerRightScene() throws Exception {
        MapScene fields = fieldsAtTheLowerRight();
        // The camera stops at the top left, (0, 0).
        Play.place(3, 3);
        Play.frames(2);
        assertSame(fields.findZoneById(1), zoneOfSprite("31"));
    }

    @Test
    public void aRawCollisionRowIsReadByColumn() throws Exception {
        Play.game();
        // The layer is built for a 240 by 320 view, and its fields are set by hand in place of a
        // loaded map.
        TileMapLayer layer = new TileMapLayer(240, 320);
        // One row of three columns, stored raw (row type 1): tiles 3, 0 and 4.
        Play.field(TileMapLayer.class, "tileRuns").set(layer, new byte[][] { { 1, 3, 0, 4 } });
        layer.mapColumns = 3;
        layer.mapRows = 1;
        layer.blockWidth = layer.blockHeight = 16;
        layer.mapPixelWidth = 48;
        layer.mapPixelHeight = 16;
        // Pixel (8, 8) falls in column 0 of 16-pixel blocks, whose stored tile is 3.
        assertEquals(3, layer.getTileId(8, 8));
        // Position (0, 0) lies on tile 3, which is not walkable.
        assertFalse(layer.isWalkable(0, 0));
        // The type at column 2, row 0 is the third stored value, 4.
        assertEquals(4, layer.getTileType(2, 0));
    }

    @Test
    public void aQuarterTurnedFrameIsDrawnWhole() throws Exception {
        Play.game();
        // The hero's frame is 16 wide and 24 high, so a quarter turn draws it 24 wide and 16 high.
        final Sprite hero = Sprite.loadSprite(0, 2);
        final Image frame = Image.createImage(240, 320);
        Play.serially(new Runnable() {
            public void run() {
                Graphics g = frame.getGraphics();
                hero.drawAnchored(g, 20, 20, 0x1000, 0);
                hero.drawAnchoredRegion(g, 20, 100, 0x1000, 0, 0, 0, 240, 320);
            }
        });
        int[] pixels = new int[2];
        // Each sample is 20 pixels right of and 5 pixels below the point where one of the two
        // frames was drawn.
        frame.getRGB(pixels, 0, 1, 40, 25, 1, 1);
        frame.getRGB(pixels, 1, 1, 40, 105, 1, 1);
        // A new mutable image starts white, so a pixel that is not white shows the frame covered
        // it. The hex value is the failure message.
        assertTrue(Integer.toHexString(pixels[0]), (pixels[0] & 0xFFFFFF) != 0xFFFFFF);
        assertTrue(Integer.toHexString(pixels[1]), (pixels[1] & 0xFFFFFF) != 0xFFFFFF);
    }
}
