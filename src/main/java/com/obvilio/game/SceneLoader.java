package com.obvilio.game;

import com.obvilio.engine.TileMap;

/**
 * Makes a scene the current one and loads it through GameScene.load.
 */
public class SceneLoader {

    /**
     * Same contract as GameScene.load: false until the scene is read, which takes two calls.
     */
    static boolean tryLoad(InputHandler handler, int sceneId) {
        if (InputHandler.sceneId != sceneId) {
            InputHandler.backSceneId = InputHandler.sceneId;
            InputHandler.sceneId = sceneId;
            TileMap.sceneGrid = new int[][] { { sceneId } };
        }
        return GameScene.load(handler, sceneId);
    }

    static MapScene takeLoaded() {
        return SceneManager.get(InputHandler.sceneId);
    }
}
