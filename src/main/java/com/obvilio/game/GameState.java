package com.obvilio.game;

import com.obvilio.db.DataStore;
import com.obvilio.engine.GameMIDlet;
import com.obvilio.util.DrawUtil;

/**
 * Boots the game on its own thread: loads what the screens draw with, then hands the canvas to
 * the MIDlet. While the boot runs, input is locked and nothing is drawn or updated.
 */
public class GameState implements Runnable {
    static GameState current;
    private static boolean booting;
    private GameMIDlet midlet;
    private int stage;

    public GameState(GameMIDlet midlet) {
        this.midlet = midlet;
        current = this;
    }

    public void launch() {
        booting = true;
        new Thread(this).start();
    }

    public void run() {
        DrawUtil.load();
        DataStore.getInstance();
        Config.load();
        midlet.initialize();
        booting = false;
        midlet.showGame();
    }

    public int getStage() {
        return stage;
    }

    public void setStage(int stage) {
        this.stage = stage;
    }

    public void save() {
    }

    static long currentTimeMillis() {
        return System.currentTimeMillis();
    }

    public static boolean isLocked() {
        return booting;
    }

    public static boolean isSuspended() {
        return booting;
    }

    public static boolean isMapInactive() {
        return booting;
    }

    public static boolean isDrawingSuspended() {
        return booting;
    }

    static boolean isHalted() {
        return booting;
    }

    public static boolean isBusy() {
        return booting;
    }

    /**
     * True while the pause screen is shown.
     */
    public static boolean isPaused() {
        InputHandler handler = InputHandler.getInstance();
        return handler != null && handler.screenId == 6;
    }

    public static boolean isBlocked() {
        return booting;
    }

    public static boolean isInputBlocked() {
        return booting;
    }

    public static boolean isSelectionBlocked() {
        return booting;
    }

    public static boolean isInputLocked() {
        return booting;
    }

    public static boolean isFrameSkipped() {
        return booting;
    }

    public static boolean isUpdateSkipped() {
        return booting;
    }
}
