package com.obvilio.game;

import com.obvilio.script.ScriptBase;
import com.obvilio.script.ScriptReader;

/**
 * Plays one zone's scripts at a time through a ScriptPlayer.
 */
public class ScriptManager {
    private static ScriptManager instance;
    private ScriptPlayer player;

    static ScriptManager getInstance() {
        if (instance == null) {
            instance = new ScriptManager();
        }
        return instance;
    }

    /**
     * Starts the scripts and runs them to their first wait; while others play, the request is
     * dropped.
     */
    void play(ScriptReader[] scripts, ScriptBase runner) {
        if (player != null) {
            return;
        }
        player = new ScriptPlayer(scripts, runner);
        player.run();
    }

    /**
     * Called each frame by the scene: runs the playing script on to its next wait, and a script
     * that has run to its end stops.
     */
    void update() {
        if (player != null) {
            player.run();
        }
    }

    boolean isPlaying() {
        return player != null;
    }

    ScriptPlayer getPlayer() {
        return player;
    }

    void onPlayerFinished() {
        player = null;
    }
}
