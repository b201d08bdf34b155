package com.obvilio.game;

/**
 * Preloads the scenes of a linked world one by one; loaded scenes stay in SceneManager.
 */
public class SceneCache {

    static boolean tryStep(InputHandler handler, int sceneId) {
        return GameScene.load(handler, sceneId);
    }

    static Object getSceneById(int sceneId) {
        return SceneManager.get(sceneId);
    }
}
