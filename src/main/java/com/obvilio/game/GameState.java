package com.obvilio.game;

import com.obvilio.db.DataStore;
import com.obvilio.engine.GameMIDlet;
import com.obvilio.util.DrawUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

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

    /**
     * Keeps the player's place, the play time and GameContext's state in the record store.
     */
    public void save() {
        GameContext context = GameContext.getInstance();
        AvatarView player = InputHandler.getScene().getPlayer();
        // A step under way ends on its tile, which is the place kept.
        player.stopWalking();
        context.teleport(context.getCurrentId(), player.posX >> 10, player.posY >> 10);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        try {
            out.write(InputHandler.getInstance().getTimeBytes());
            context.write(out);
            Saver.getInstance().write(bytes.toByteArray());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the saved game back; false when there is none.
     */
    boolean load() {
        try {
            byte[] data = Saver.getInstance().read();
            if (data == null) {
                return false;
            }
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
            InputHandler.getInstance().restoreTime(new int[] { in.readByte(), in.readByte() });
            GameContext.getInstance().read(in);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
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
