package com.obvilio.game;

import com.obvilio.engine.AnimationData;

public class MovingSprite extends AvatarView {
    int velocityX;
    int velocityY;
    int savedVelX;
    int savedVelY;
    int homeX;
    int homeY;
    public MovingSprite(int type, AnimationData data) {
        super(type, data);
    }
    void beginMove() {
    }
    void checkCollision() {
    }
    void checkBlocked() {
    }
    void updateDirection() {
    }
    void updateFrame() {
    }
    boolean isEncounterReady() {
        return false;
    }
    void onEncounter() {
    }
}
