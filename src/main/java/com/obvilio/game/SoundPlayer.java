package com.obvilio.game;


public class SoundPlayer {
    public static SoundPlayer getInstance() {
        return null;
    }
    public void play(int id) {
    }
}
