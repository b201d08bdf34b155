/*
 * Drives the roamer sprite of the first map in the running game. The first test checks that the
 * enemy indices it picks all come from the data store's table for scene 3, and that a scene type
 * with no table gives null. The second test walks off the roamer's tile and waits for screen 2. It
 * then checks that fire brings back screen 1 on scene 3 with a positive freeze count.
 */
package com.obvilio.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.obvilio.db.DataStore;

import java.util.Vector;

import org.junit.Test;

public class EncounterTest {

    @Test
    public void enemiesComeOnlyFromTheSceneTable() throws Exception {
        MapScene scene = Play.newGame();
        EnemyRoamer roamer = (EnemyRoamer) scene.getSprite(3);
        // The table is a raw Vector of Integer objects, so each picked int is boxed before the
        // contains check.
        Vector table = DataStore.getInstance().getEnemiesForScene(3);
        int[] picked = roamer.pickEnemyIndices(3);
        assertEquals(3, picked.length);
        for (int i = 0; i < picked.length; i++) {
            assertTrue(table.contains(new Integer(picked[i])));
        }
        // Scene type 99 stands for a scene with no enemy table, for which picking must give null.
        MapScene empty = new MapScene();
        empty.sceneType = 99;
        roamer.scene = empty;
        // The game instance is shared by the whole test run, so the roamer is pointed back at its
        // real scene even if the assertion fails.
        try {
            assertNull(roamer.pickEnemyIndices(2));
        } finally {
            roamer.scene = scene;
        }
    }

    @Test
    public void meetingARoamerWhileWalkingOpensTheEncounterAndFireReturns() throws Exception {
        final MapScene scene = Play.newGame();
        final InputHandler h = InputHandler.getInstance();
        AvatarView roamer = scene.getSprite(3);
        // On the roamer's tile, a step away still starts within its reach.
        Play.place(roamer.getTileX(), roamer.getTileY());
        Play.press(Play.DOWN);
        Play.await(new Play.Condition() {
            public boolean holds() {
                return h.screenId == 2;
            }
        });
        Play.press(Play.FIRE);
        // Two frames after fire are enough for the map screen to come back before its state is
        // read.
        Play.frames(2);
        assertEquals(1, h.screenId);
        assertEquals(3, InputHandler.getSceneId());
        assertTrue(GameContext.getInstance().freezeTicks > 0);
    }
}
