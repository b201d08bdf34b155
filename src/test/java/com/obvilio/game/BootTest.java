package com.obvilio.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BootTest {

    @Test
    public void bootsToTheMainMenuAndDownMovesItsCursor() throws Exception {
        org.microemu.app.Headless.main(new String[] { "--usesystemclassloader", "com.obvilio.engine.GameMIDlet" });
        long end = System.currentTimeMillis() + 10000;
        while ((InputHandler.getInstance() == null || !InputHandler.getInstance().isShown()) && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        InputHandler h = InputHandler.getInstance();
        System.out.println("shown " + h.isShown() + " active " + h.isActive());
        Thread.sleep(500);
        h.keyPressed(-2);
        Thread.sleep(300);
        h.keyReleased(-2);
        java.lang.reflect.Field f = Config.class.getDeclaredField("cursor");
        f.setAccessible(true);
        assertEquals(1, f.getInt(InputHandler.getMenu()));
    }
}
