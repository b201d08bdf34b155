package com.obvilio.game;


public class SceneLoader {
    static boolean tryLoad(InputHandler handler, int sceneId) {
        return false;
    }
    static MapScene takeLoaded() {
        return null;
    }
}
