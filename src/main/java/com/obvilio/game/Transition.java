package com.obvilio.game;

/**
 * A scene change is under way while the loader is past its first stage; the map is then drawn
 * without its sprites.
 */
public class Transition {

    static boolean isActive() {
        InputHandler handler = InputHandler.getInstance();
        return handler != null && handler.stage != 0;
    }
}
