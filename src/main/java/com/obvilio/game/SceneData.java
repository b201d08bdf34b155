package com.obvilio.game;


public class SceneData {
    static int getCurrentSceneId() {
        return 0;
    }
    static int getCurrentState() {
        return 0;
    }
}
