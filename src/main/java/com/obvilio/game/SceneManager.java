package com.obvilio.game;

import com.obvilio.engine.TileMap;
import java.util.Hashtable;

public class SceneManager {
    static SceneManager getInstance() {
        return null;
    }
    static SceneManager getRouter() {
        return null;
    }
    static GameScene get(int sceneId) {
        return null;
    }
    static Hashtable getScenes() {
        return null;
    }
    static Hashtable getRenderers() {
        return null;
    }
    static void removeScene(int sceneId) {
    }
    static void removeRenderer(int sceneId) {
    }
    public static TileMap getTileMap(int mapId) {
        return null;
    }
    void setPath(int[] path) {
    }
    boolean isReachable(int[] path) {
        return false;
    }
    void prepare(int[] route) {
    }
    Zone createZone(int[] route) {
        return null;
    }
}
