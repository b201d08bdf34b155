package com.obvilio.game;

/**
 * Where the player is now: the current scene and the state of its map.
 */
public class SceneData {

    static int getCurrentSceneId() {
        return InputHandler.getSceneId();
    }

    static int getCurrentState() {
        return InputHandler.getScene().stateId;
    }
}
