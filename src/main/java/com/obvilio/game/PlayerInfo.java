package com.obvilio.game;

import com.obvilio.engine.AnimationData;
import com.obvilio.engine.TileMapLayer;

/**
 * The player on the map. A direction key walks one tile when that tile is walkable; the camera
 * follows it. Actions 0..3 face down, up, left and right.
 */
public class PlayerInfo extends AvatarView {
    // One tile takes four frames at 4 pixels a frame.
    private static final int SPEED = 4096;

    int exitPoint;
    // No linked scene to the right or below.
    int linkX = -1;
    int linkY = -1;
    boolean showSoftKeys = true;
    public int levelIndex;
    private int entry;
    private int targetX;
    private int targetY;

    public PlayerInfo(int type, AnimationData data) {
        super(type, data);
    }

    int getMapId() {
        return scene.sceneType;
    }

    /**
     * Keeps the direction the player faces as the exit point of the scene being left.
     */
    void prepareExit() {
        exitPoint = action;
        stopWalking();
    }

    /**
     * The camera x that centres the player, kept inside the map.
     */
    public int clampX(int viewWidthFixed) {
        int max = (scene.getRenderer().getMapPixelWidth() << 10) - viewWidthFixed;
        return Math.max(0, Math.min(getCameraX(viewWidthFixed), max));
    }

    public int clampY(int viewHeightFixed) {
        int max = (scene.getRenderer().getMapPixelHeight() << 10) - viewHeightFixed;
        return Math.max(0, Math.min(getCameraY(viewHeightFixed), max));
    }

    public void setEntry(int entry) {
        this.entry = entry;
    }

    /**
     * A step that is cut short ends on its tile.
     */
    void stopWalking() {
        if (isWalking) {
            posX = targetX;
            posY = targetY;
        }
        super.stopWalking();
    }

    void update() {
        if (isWalking) {
            walk();
        } else if (scene.canStep()) {
            switch (scene.getInput().getDirection()) {
                case 1:
                    start(0, -1, 1);
                    break;
                case 7:
                    start(0, 1, 0);
                    break;
                case 3:
                    start(-1, 0, 2);
                    break;
                case 5:
                    start(1, 0, 3);
                    break;
            }
        }
        super.update();
    }

    /**
     * Turns to the direction and, when the next tile is walkable, walks onto it.
     */
    private void start(int dx, int dy, int facing) {
        if (action != facing) {
            setAction(facing);
        }
        TileMapLayer map = scene.getRenderer();
        int tx = getTileX() + dx;
        int ty = getTileY() + dy;
        if (map.isWalkable(tx, ty)) {
            GameContext context = GameContext.getInstance();
            if (context.itemTimer > 0) {
                context.itemTimer--;
            }
            targetX = posX + (dx * map.tileWidth << 10);
            targetY = posY + (dy * map.tileHeight << 10);
            isWalking = true;
            walk();
        }
    }

    private void walk() {
        posX += step(targetX - posX, SPEED);
        posY += step(targetY - posY, SPEED);
        if (posX == targetX && posY == targetY) {
            isWalking = false;
        }
    }
}
