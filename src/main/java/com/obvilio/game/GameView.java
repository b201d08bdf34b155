package com.obvilio.game;

/**
 * What a GameScript drives: units, text, rounds and nested scripts.
 */
public interface GameView {
    void addUnit(int unitId, String name, int x, int y);

    boolean isReady();

    GameUnit findUnit(int unitId);

    void showText(String text);

    int getRound();

    void runScript(String script, String callback, String extra);
}
