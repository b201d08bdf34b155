package com.obvilio.util;

import javax.microedition.lcdui.Graphics;

public class SpriteSheet {
    public void drawFrame(Graphics g, int x, int y, int frame, int pose, int flags) {
    }
    public void drawFrame(Graphics g, int x, int y, int frame, int anchor) {
    }
    public void drawPose(Graphics g, int x, int y, int frame, int pose, int flags) {
    }
    public short frameCount(int action) {
        return 0;
    }
    public void drawSprite(Graphics g, int x, int y, int frame) {
    }
    public void drawSprite(Graphics g, int x, int y, int frame, int anchor) {
    }
    public void drawAt(Graphics g, int x, int y, int frame) {
    }
    public void drawIcon(Graphics g, int x, int y, int id, int anchor) {
    }
    public int nextInt(int n) {
        return 0;
    }
    public int getWidth(int id) {
        return 0;
    }
    public int getHeight(int id) {
        return 0;
    }
}
