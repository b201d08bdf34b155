package com.obvilio.game;

import javax.microedition.lcdui.Graphics;

public class WorldView {
    public int originX;
    public int originY;
    static WorldView create() {
        return null;
    }
    void draw(Graphics g) {
    }
    void open(int worldId, int level, boolean forward) {
    }
    public void refresh() {
    }
    void reset() {
    }
    boolean isMapDrawing() {
        return false;
    }
}
