/*
 * Drives the game through the Play helper: one test paints a 240 by 320 frame after command 2 and
 * checks a background pixel, the screen and menu state, and that DOWN moves the main-menu cursor;
 * the other restarts and reshows the MIDlet, waits two frames, and counts GameMIDlet.run frames
 * across all thread stacks, expecting exactly one.
 */
package com.obvilio.game;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class BootTest {

    @Test
    public void bootsToTheMainMenuWhoseCursorMovesDown() throws Exception {
        final InputHandler h = Play.game();
        Play.command(2);
        final Image frame = Image.createImage(240, 320);
        Play.serially(new Runnable() {
            public void run() {
                h.paint(frame.getGraphics());
            }
        });
        int[] pixel = new int[1];
        // Samples the single pixel at (4, 4).
        frame.getRGB(pixel, 0, 1, 4, 4, 1, 1);
        // The menu's parchment background.
        assertEquals(0xE8DCB8, pixel[0] & 0xFFFFFF);
        assertEquals(0, h.screenId);
        assertEquals(2, InputHandler.getMenu().mode);
        int before = Play.menuCursor();
        Play.press(Play.DOWN);
        // The modulo makes the last item wrap, e.g. with 4 items cursor 3 goes to 0.
        assertEquals((before + 1) % GameText.mainMenuItems.length, Play.menuCursor());
    }

    @Test
    public void aRestartKeepsOneRepaintLoop() throws Exception {
        final InputHandler h = Play.game();
        Play.serially(new Runnable() {
            public void run() {
                h.midlet.restart();
                h.midlet.showGame();
            }
        });
        // Letting frames pass gives a second loop time to appear before stacks are sampled.
        Play.frames(2);
        int loops = 0;
        java.util.Iterator stacks = Thread.getAllStackTraces().values().iterator();
        while (stacks.hasNext()) {
            StackTraceElement[] stack = (StackTraceElement[]) stacks.next();
            for (int i = 0; i < stack.length; i++) {
                // Each matching stack element adds one, so one thread with run twice on its stack
                // would count twice.
                if (stack[i].getClassName().equals("com.obvilio.engine.GameMIDlet") && stack[i].getMethodName().equals("run")) {
                    loops++;
                }
            }
        }
        assertEquals(1, loops);
    }
}
