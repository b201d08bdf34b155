package com.obvilio.game;

import com.obvilio.engine.AnimationData;
import com.obvilio.engine.TileMapLayer;

/**
 * A sprite that moves by its own velocity (fixed point per frame) around a home position, stopped
 * by blocking tiles and by the player.
 */
public abstract class MovingSprite extends AvatarView {
    // The sprite comes no nearer to the player than a tile (16 pixels, fixed point).
    private static final int KEEP_RANGE = 16384;
    // An encounter begins within a tile and a half of the player.
    private static final int MEET_RANGE = 24576;
    // Frames the roamers stand still after an encounter.
    private static final int FREEZE_FRAMES = 50;

    int velocityX;
    int velocityY;
    int savedVelX;
    int savedVelY;
    int homeX;
    int homeY;

    MovingSprite(int type, AnimationData data) {
        super(type, data);
    }

    abstract void updateAi();

    abstract void updatePosition();

    void update() {
        GameContext context = GameContext.getInstance();
        if (context.freezeTicks > 0) {
            context.freezeTicks--;
        }
        updateAi();
        updatePosition();
    }

    /**
     * Where the sprite is placed becomes its home.
     */
    public void setPosition(int x, int y, int action) {
        super.setPosition(x, y, action);
        homeX = x;
        homeY = y;
    }

    void beginMove() {
        isWalking = velocityX != 0 || velocityY != 0;
    }

    /**
     * A step that would come nearer to the player than a tile is not taken.
     */
    void checkCollision() {
        AvatarView player = scene.getPlayer();
        if (Math.abs(posX + savedVelX - player.posX) < KEEP_RANGE
                && Math.abs(posY + savedVelY - player.posY) < KEEP_RANGE) {
            savedVelX = 0;
            savedVelY = 0;
        }
    }

    /**
     * Each axis whose step lands on a blocking tile is not taken.
     */
    void checkBlocked() {
        TileMapLayer map = scene.getRenderer();
        int x = posX >> 10;
        int y = (posY >> 10) - 1;
        if (!map.isWalkable((x + (savedVelX >> 10)) / map.tileWidth, y / map.tileHeight)) {
            savedVelX = 0;
        }
        if (!map.isWalkable(x / map.tileWidth, (y + (savedVelY >> 10)) / map.tileHeight)) {
            savedVelY = 0;
        }
    }

    /**
     * Faces the axis it moves most along: actions 0 down, 1 up, 2 left, 3 right.
     */
    void updateDirection() {
        int facing = action;
        if (Math.abs(savedVelX) > Math.abs(savedVelY)) {
            facing = savedVelX < 0 ? 2 : 3;
        } else if (savedVelY != 0) {
            facing = savedVelY < 0 ? 1 : 0;
        }
        if (facing != action) {
            setAction(facing);
        }
    }

    void updateFrame() {
        if (savedVelX != 0 || savedVelY != 0) {
            nextFrame();
        }
    }

    /**
     * The player is within reach, and no repelling item (GameContext.itemTimer) is at work.
     */
    boolean isEncounterReady() {
        AvatarView player = scene.getPlayer();
        return GameContext.getInstance().itemTimer <= 0 && Math.abs(posX - player.posX) <= MEET_RANGE
                && Math.abs(posY - player.posY) <= MEET_RANGE;
    }

    /**
     * After an encounter the sprite goes back home and every roamer stands still for a while.
     */
    void onEncounter() {
        posX = homeX;
        posY = homeY;
        velocityX = 0;
        velocityY = 0;
        GameContext.getInstance().freezeTicks = FREEZE_FRAMES;
    }
}
