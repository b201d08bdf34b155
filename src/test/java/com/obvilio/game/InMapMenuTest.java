/*
 * Walks every item of the in-map menu in one running game. Item 0 returns to state 0, and item 1
 * shows a bubble in state 7 that fire closes. Item 2 flips the sound switch, and a second fire
 * flips it back. Item 4 opens screen 3 at game-menu slot 7, which the right soft key leaves. Item
 * 5 goes to the main menu in mode 2.
 */
package com.obvilio.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.obvilio.util.DrawUtil;

import org.junit.Test;

public class InMapMenuTest {

    /**
     * Fire opens the in-map menu; its index clamps, so five ups reach item 0.
     */
    private static void choose(int item) throws Exception {
        Play.press(Play.FIRE);
        for (int i = 0; i < 5; i++) {
            Play.press(Play.UP);
        }
        for (int i = 0; i < item; i++) {
            Play.press(Play.DOWN);
        }
        Play.press(Play.FIRE);
    }

    @Test
    public void itemsGoBackShowTheBubbleSwitchSoundOpenTheInfoAndLeaveForTheMainMenu() throws Exception {
        MapScene scene = Play.newGame();
        InputHandler h = InputHandler.getInstance();
        choose(0);
        assertEquals(0, scene.stateId);
        choose(1);
        assertEquals(7, scene.stateId);
        assertNotNull(scene.dialog);
        Play.press(Play.FIRE);
        assertEquals(0, scene.stateId);
        assertNull(scene.dialog);
        // The switch is recorded first, so the test holds whichever way earlier tests left the
        // sound.
        boolean sound = DrawUtil.isSwitchOn();
        choose(2);
        assertEquals(!sound, DrawUtil.isSwitchOn());
        Play.press(Play.FIRE);
        assertEquals(sound, DrawUtil.isSwitchOn());
        Play.press(Play.UP);
        Play.press(Play.UP);
        Play.press(Play.FIRE);
        choose(4);
        // Eight frames let the game menu come up before screen 3 is checked.
        Play.frames(8);
        assertEquals(3, h.screenId);
        // Slot 7 of the game menu is the info panel.
        Object manager = Play.field(InputHandler.class, "manager").get(null);
        assertEquals(7, Play.field(com.obvilio.other.SceneManager.class, "sceneIndex").getInt(manager));
        Play.press(Play.RIGHT_SOFT);
        Play.frames(2);
        assertEquals(1, h.screenId);
        choose(5);
        assertEquals(0, h.screenId);
        assertEquals(2, InputHandler.getMenu().mode);
    }
}
