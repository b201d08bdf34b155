package com.obvilio.game;

import com.obvilio.engine.AnimationData;
import javax.microedition.lcdui.Graphics;

public class AvatarView {
    public int posX;
    public int posY;
    public int fixedX;
    public int fixedY;
    public int id;
    int spriteId;
    public int frame;
    public int mode;
    public int state;
    public int value;
    int depth;
    boolean inUse;
    boolean active;
    public boolean visible;
    boolean mirrored;
    boolean isWalking;
    MapScene scene;
    public AvatarView(int type, AnimationData data) {
    }
    static AvatarView create(int type, AnimationData data) {
        return null;
    }
    static boolean isIdleType(int typeId) {
        return false;
    }
    public static boolean isMovable(int type) {
        return false;
    }
    void init(MapScene scene, int id) {
    }
    void initTemporary() {
    }
    void attach(MapScene scene, int id) {
    }
    void setZone(Zone zone) {
    }
    void placeAt(Zone zone, int x, int y) {
    }
    void reset() {
    }
    boolean isActive() {
        return false;
    }
    boolean isOnScreen() {
        return false;
    }
    public boolean isReady() {
        return false;
    }
    public boolean isAlive() {
        return false;
    }
    int getTypeId() {
        return 0;
    }
    public int getType() {
        return 0;
    }
    int getLayer() {
        return 0;
    }
    void update() {
    }
    void postUpdate() {
    }
    public void nextFrame() {
    }
    public void advance() {
    }
    public void draw(Graphics g, int camX, int camY, int offset) {
    }
    public void paint(Graphics g, int camX, int camY, int offset) {
    }
    public void drawClipped(Graphics g, int x, int y, int nx, int ny, int clipX, int clipY, int clipW, int clipH) {
    }
    public AnimationData getFrameSet() {
        return null;
    }
    public void setPosition(int x, int y, int action) {
    }
    public void setTransform(int x, int y, int action) {
    }
    public void place(int x, int y, int action) {
    }
    public void moveTo(int x, int y) {
    }
    public void setPoint(int x, int y) {
    }
    public void setOffset(int dx, int dy) {
    }
    public void setAnchor(int x, int y) {
    }
    public int getAnchorX() {
        return 0;
    }
    public int getAnchorY() {
        return 0;
    }
    public int getTileX() {
        return 0;
    }
    public int getTileY() {
        return 0;
    }
    int getCameraX(int viewWidthFixed) {
        return 0;
    }
    int getCameraY(int viewHeightFixed) {
        return 0;
    }
    boolean touches(Zone zone) {
        return false;
    }
    public boolean collidesWith(AvatarView other) {
        return false;
    }
    void stopWalking() {
    }
    void setAction(int action) {
    }
    public void setAnimation(int action) {
    }
    public void resetAction() {
    }
    public void playAction() {
    }
    public void startIdle() {
    }
    public void activate() {
    }
    public void setEnabled(boolean enabled) {
    }
    public void setFacing(boolean right) {
    }
    public void setStatus(int status) {
    }
    public void setAppearance(int sceneId, int animId, int loop) {
    }
    public void setParams(int a, int b, int c) {
    }
}
