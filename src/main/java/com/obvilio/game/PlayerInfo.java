package com.obvilio.game;

import com.obvilio.engine.AnimationData;

public class PlayerInfo extends AvatarView {
    int exitPoint;
    int linkX;
    int linkY;
    boolean showSoftKeys;
    public int levelIndex;
    public PlayerInfo(int type, AnimationData data) {
        super(type, data);
    }
    int getMapId() {
        return 0;
    }
    void prepareExit() {
    }
    public int clampX(int viewWidthFixed) {
        return 0;
    }
    public int clampY(int viewHeightFixed) {
        return 0;
    }
    public void setEntry(int entry) {
    }
}
