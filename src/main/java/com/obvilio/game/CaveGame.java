package com.obvilio.game;


public class CaveGame {
    static int[] caveState;
    static boolean isCaveMode() {
        return false;
    }
}
