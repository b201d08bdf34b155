package com.obvilio.game;

import com.obvilio.util.DrawUtil;

/**
 * Plays the sounds that scripts ask for, through the game's sound switch.
 */
public class SoundPlayer {
    private static SoundPlayer instance;

    public static SoundPlayer getInstance() {
        if (instance == null) {
            instance = new SoundPlayer();
        }
        return instance;
    }

    public void play(int id) {
        DrawUtil.playSound(id, 0);
    }
}
