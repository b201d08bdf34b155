package com.obvilio.game;


public class SceneCache {
    static boolean tryStep(InputHandler handler, int sceneId) {
        return false;
    }
    static Object getSceneById(int sceneId) {
        return null;
    }
}
