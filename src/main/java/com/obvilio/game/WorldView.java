package com.obvilio.game;

import com.obvilio.db.DataStore;
import com.obvilio.util.DrawUtil;

import javax.microedition.lcdui.Graphics;

/**
 * Screen 2, the encounter: the enemies of the route by name. The confirm key returns to the map
 * where the encounter began.
 */
public class WorldView {
    public int originX;
    public int originY;
    private int[] enemies;
    private String[] names;
    private boolean opened;

    static WorldView create() {
        return new WorldView();
    }

    void draw(Graphics g) {
        DrawUtil.fillRect(g, 0, 0, 240, 320, 0x000000);
        g.setColor(0xFFFFFF);
        DrawUtil.drawText(g, GameText.encounterTitle, 120, 60, Graphics.TOP | Graphics.HCENTER);
        for (int i = 0; i < names.length; i++) {
            DrawUtil.drawText(g, names[i], 120, 110 + i * DrawUtil.lineHeight, Graphics.TOP | Graphics.HCENTER);
        }
        DrawUtil.drawText(g, GameText.encounterHint, 120, 300, Graphics.BOTTOM | Graphics.HCENTER);
        InputHandler input = InputHandler.getInstance();
        if (input.isConfirmPressed()) {
            input.clearKeyState();
            opened = false;
            input.closeOverlay();
            InputHandler.getScene().stateId = input.previousState;
        }
    }

    /**
     * Takes the enemy ids of the route that SceneManager holds; -1 marks an empty place.
     */
    void open(int worldId, int level, boolean forward) {
        int[] path = SceneManager.getInstance().path;
        int n = 0;
        for (int i = 0; path != null && i < path.length; i++) {
            if (path[i] >= 0) {
                n++;
            }
        }
        enemies = new int[n];
        n = 0;
        for (int i = 0; i < enemies.length; n++) {
            if (path[n] >= 0) {
                enemies[i++] = path[n];
            }
        }
        opened = true;
        refresh();
    }

    public void refresh() {
        if (enemies == null) {
            return;
        }
        names = new String[enemies.length];
        for (int i = 0; i < enemies.length; i++) {
            names[i] = DataStore.getInstance().getEnemyName(enemies[i]);
        }
    }

    void reset() {
        opened = false;
        enemies = null;
        names = null;
    }

    /**
     * The map is what is drawn while no encounter is open.
     */
    boolean isMapDrawing() {
        return !opened;
    }
}
