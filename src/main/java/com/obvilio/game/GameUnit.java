package com.obvilio.game;

/**
 * A unit of a GameView; scripts set its state.
 */
public class GameUnit {
    private int state;

    public void setState(int state) {
        this.state = state;
    }
}
