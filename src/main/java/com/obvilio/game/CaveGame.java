package com.obvilio.game;

/**
 * The cave state; its first value is nonzero while the cave keeps roaming enemies from meeting
 * the player.
 */
public class CaveGame {
    static int[] caveState = new int[1];

    static boolean isCaveMode() {
        return caveState[0] != 0;
    }
}
