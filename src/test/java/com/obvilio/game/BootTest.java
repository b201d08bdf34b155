package com.obvilio.game;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class BootTest {

    @Test
    public void bootsToTheMainMenuWhoseCursorMovesDown() throws Exception {
        InputHandler h = Play.game();
        Play.command(2);
        Play.frames(2);
        assertEquals(0, h.screenId);
        assertEquals(2, InputHandler.getMenu().mode);
        int before = Play.menuCursor();
        Play.press(Play.DOWN);
        assertEquals(before + 1, Play.menuCursor());
    }
}
