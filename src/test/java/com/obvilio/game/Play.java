package com.obvilio.game;

import static org.junit.Assert.assertTrue;

/**
 * Plays the MIDlet in MicroEmulator's headless device, one instance for the whole test run:
 * keys go to the game canvas as the phone sends them, and conditions are awaited frame by frame.
 */
public class Play {
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

    public interface Condition {
        boolean holds();
    }

    public static InputHandler game() throws Exception {
        if (InputHandler.getInstance() == null) {
            org.microemu.app.Headless.main(new String[] { "--usesystemclassloader", "com.obvilio.engine.GameMIDlet" });
        }
        await(new Condition() {
            public boolean holds() {
                return InputHandler.getInstance() != null && InputHandler.getInstance().isActive();
            }
        });
        return InputHandler.getInstance();
    }

    /**
     * Holds the key for two frames, then lets it go and waits a frame; the key events come
     * between frames, as the phone's event thread sends them.
     */
    public static void press(final int keyCode) throws Exception {
        final InputHandler h = game();
        serially(new Runnable() {
            public void run() {
                h.keyPressed(keyCode);
            }
        });
        frames(2);
        serially(new Runnable() {
            public void run() {
                h.keyReleased(keyCode);
            }
        });
        frames(1);
    }

    public static void frames(int n) throws Exception {
        final java.lang.reflect.Field f = field(InputHandler.class, "frameCount");
        final int end = f.getInt(game()) + n;
        await(new Condition() {
            public boolean holds() {
                try {
                    return f.getInt(InputHandler.getInstance()) >= end;
                } catch (IllegalAccessException e) {
                    throw new RuntimeException(e);
                }
            }
        });
    }

    public static void await(Condition c) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!c.holds()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    public static int menuCursor() throws Exception {
        return field(Config.class, "cursor").getInt(InputHandler.getMenu());
    }

    public static java.lang.reflect.Field field(Class type, String name) throws Exception {
        java.lang.reflect.Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    /**
     * Stands the player on the tile, feet at the bottom of it, with the camera on it.
     */
    public static AvatarView place(final int tileX, final int tileY) throws Exception {
        final AvatarView player = InputHandler.getScene().getPlayer();
        serially(new Runnable() {
            public void run() {
                player.setPosition(tileX * 16 + 8 << 10, tileY * 16 + 16 << 10, 0);
                InputHandler.getScene().centerOnPlayer();
            }
        });
        frames(1);
        return player;
    }

    /**
     * Runs the task on the phone's event thread, between two frames, and waits for it.
     */
    public static void serially(final Runnable task) throws Exception {
        final boolean[] done = new boolean[1];
        javax.microedition.lcdui.Display.getDisplay(game().midlet).callSerially(new Runnable() {
            public void run() {
                task.run();
                done[0] = true;
            }
        });
        await(new Condition() {
            public boolean holds() {
                return done[0];
            }
        });
    }

    /**
     * Runs a main-menu command (InputHandler.handleCommand) between two frames.
     */
    public static void command(final int command) throws Exception {
        serially(new Runnable() {
            public void run() {
                InputHandler.getInstance().handleCommand(command);
            }
        });
    }

    /**
     * Chooses "new game" on the main menu's own command and waits for the first map.
     */
    public static MapScene newGame() throws Exception {
        final InputHandler h = game();
        command(10);
        await(new Condition() {
            public boolean holds() {
                return h.screenId == 1 && h.stage == 0;
            }
        });
        frames(2);
        return InputHandler.getScene();
    }
}
