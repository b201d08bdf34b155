/*
 * Drives the main menu by handling its commands directly on the event thread. Command 2 reaches
 * the menu, and 25 and 26 show the help and about pages, each of which a soft key or fire leaves
 * for mode 2. Command 24 shows the options, where fire flips DrawUtil's switch and the page's
 * first line shows its state. page() reads the menu's private page field by reflection.
 */
package com.obvilio.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.obvilio.util.DrawUtil;

import org.junit.Test;

public class MainMenuTest {

    private static Object page() throws Exception {
        return Play.field(Config.class, "page").get(InputHandler.getMenu());
    }

    @Test
    public void helpAndAboutPagesGoBackToTheMenu() throws Exception {
        InputHandler h = Play.game();
        Play.command(2);
        Play.command(25);
        // assertSame checks that the menu shows GameText's own array, not an equal copy.
        assertSame(GameText.helpText, page());
        Play.press(Play.RIGHT_SOFT);
        assertEquals(2, InputHandler.getMenu().mode);
        Play.command(26);
        assertSame(GameText.aboutText, page());
        Play.press(Play.FIRE);
        assertEquals(2, InputHandler.getMenu().mode);
    }

    @Test
    public void optionsSwitchTheSoundOffAndOn() throws Exception {
        InputHandler h = Play.game();
        Play.command(2);
        Play.command(24);
        // The switch must be on here. The sound test of the in-map menu flips it twice, so it ends
        // as it started.
        assertTrue(DrawUtil.isSwitchOn());
        Play.press(Play.FIRE);
        assertFalse(DrawUtil.isSwitchOn());
        // The first option line joins the sound label with the off label once the switch is off.
        assertEquals(GameText.soundLabel + GameText.offLabel, ((String[]) page())[0]);
        Play.press(Play.FIRE);
        assertTrue(DrawUtil.isSwitchOn());
        Play.press(Play.RIGHT_SOFT);
        assertEquals(2, InputHandler.getMenu().mode);
    }
}
