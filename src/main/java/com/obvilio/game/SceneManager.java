package com.obvilio.game;

import com.obvilio.engine.TileMap;
import com.obvilio.script.ScriptReader;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;

/**
 * The loaded scenes and their renderers by scene id, and the route of an encounter: the enemy
 * ids it meets.
 */
public class SceneManager {
    private static SceneManager instance;
    private static Hashtable scenes = new Hashtable();
    private static Hashtable renderers = new Hashtable();
    int[] path;

    static SceneManager getInstance() {
        if (instance == null) {
            instance = new SceneManager();
        }
        return instance;
    }

    static SceneManager getRouter() {
        return getInstance();
    }

    static GameScene get(int sceneId) {
        return (GameScene) scenes.get(new Integer(sceneId));
    }

    static Hashtable getScenes() {
        return scenes;
    }

    static Hashtable getRenderers() {
        return renderers;
    }

    static void removeScene(int sceneId) {
        scenes.remove(new Integer(sceneId));
    }

    static void removeRenderer(int sceneId) {
        renderers.remove(new Integer(sceneId));
    }

    /**
     * The renderer of the map chunk with this scene id.
     */
    public static TileMap getTileMap(int mapId) {
        return (TileMap) renderers.get(new Integer(mapId));
    }

    void setPath(int[] path) {
        this.path = path;
    }

    boolean isReachable(int[] path) {
        return path != null && path.length > 0;
    }

    void prepare(int[] route) {
        setPath(route);
    }

    /**
     * A zone whose first script renders the route (up to three enemy ids, -1 for none) from the
     * current scene's route start to its end, and whose second refreshes the scene.
     */
    Zone createZone(int[] route) {
        MapScene scene = get(InputHandler.getSceneId());
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        try {
            out.writeShort(12);
            out.writeByte(0);
            out.writeByte(42);
            for (int i = 0; i < 3; i++) {
                out.writeShort(route != null && i < route.length ? route[i] : -1);
            }
            out.writeShort(scene.routeStart);
            out.writeShort(scene.routeEnd);
            out.writeShort(2);
            out.writeByte(0);
            out.writeByte(21);
        } catch (IOException e) {
            return null;
        }
        ByteArrayInputStream in = new ByteArrayInputStream(bytes.toByteArray());
        return new Zone(new ScriptReader[] { ScriptReader.fromStream(in), ScriptReader.fromStream(in) });
    }
}
