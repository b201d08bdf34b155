package com.obvilio.game;

import com.obvilio.engine.AnimationData;
import com.obvilio.engine.TileMapLayer;
import com.obvilio.gameUtil.PathFinder;

import javax.microedition.lcdui.Graphics;

/**
 * A character or object on the map, drawn through its AnimationData. Positions are fixed point
 * with 10 fractional bits and mark the feet; an action selects a pose row of the animation and
 * its top bit mirrors it.
 */
public class AvatarView {
    /**
     * The sprite type that roams around its home and starts random encounters.
     */
    static final int ROAMER_TYPE = 3;
    // Scripted walks move 2 pixels a frame.
    private static final int WALK_SPEED = 2048;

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
    protected int type;
    protected AnimationData data;
    protected int action;
    private boolean playing;
    private int offsetX;
    private int offsetY;
    private byte[][] path;
    private int pathIndex;
    Zone zone;

    public AvatarView(int type, AnimationData data) {
        this.type = type;
        this.data = data;
    }

    static AvatarView create(int type, AnimationData data) {
        if (type == ROAMER_TYPE) {
            return new EnemyRoamer(type, data);
        }
        return new AvatarView(type, data);
    }

    /**
     * Types from 10 up are still objects; the lower ones are characters.
     */
    static boolean isIdleType(int typeId) {
        return !isMovable(typeId);
    }

    public static boolean isMovable(int type) {
        return type < 10;
    }

    void init(MapScene scene, int id) {
        inUse = true;
        attach(scene, id);
    }

    void initTemporary() {
        zone = null;
        reset();
    }

    void attach(MapScene scene, int id) {
        this.scene = scene;
        this.id = id;
        spriteId = id;
        active = true;
        visible = true;
        state = 0;
    }

    void setZone(Zone zone) {
        placeAt(zone, 0, 0);
    }

    /**
     * Stands at the middle of the zone's bottom edge, shifted by the origin of its cell.
     */
    void placeAt(Zone zone, int x, int y) {
        this.zone = zone;
        reset();
        setPosition(zone.x + (zone.width >> 1) + x << 10, zone.y + zone.height + y << 10, 0);
    }

    void reset() {
        isWalking = false;
        path = null;
        playing = isMovable(type);
        setAction(0);
    }

    boolean isActive() {
        return active;
    }

    boolean isOnScreen() {
        int x = (posX - scene.cameraX >> 10);
        int y = (posY - scene.cameraY >> 10);
        return x > -48 && x < 288 && y > -16 && y < 368;
    }

    public boolean isReady() {
        return path == null;
    }

    public boolean isAlive() {
        return active && state != 2;
    }

    int getTypeId() {
        return type;
    }

    public int getType() {
        return type;
    }

    /**
     * Still objects lie under the characters.
     */
    int getLayer() {
        return isMovable(type) ? 1 : 0;
    }

    /**
     * Walks a scripted route one step at a time and plays the animation.
     */
    void update() {
        if (path != null) {
            TileMapLayer map = scene.getRenderer();
            int tx = (path[pathIndex][0] * map.tileWidth + (map.tileWidth >> 1)) << 10;
            int ty = (path[pathIndex][1] * map.tileHeight + map.tileHeight) << 10;
            posX += step(tx - posX, WALK_SPEED);
            posY += step(ty - posY, WALK_SPEED);
            if (posX == tx && posY == ty && ++pathIndex >= path.length) {
                path = null;
            }
        }
        if (playing) {
            nextFrame();
        }
    }

    /**
     * The part of the distance d covered in one frame at the speed.
     */
    static int step(int d, int speed) {
        return d > speed ? speed : d < -speed ? -speed : d;
    }

    /**
     * Sprites nearer the bottom of the screen are drawn later.
     */
    void postUpdate() {
        depth = posY;
    }

    public void nextFrame() {
        int size = data.getPoseSize(action);
        frame = size > 0 ? (frame + 1) % size : 0;
    }

    public void advance() {
        nextFrame();
    }

    public void draw(Graphics g, int camX, int camY, int offset) {
        if (!visible) {
            return;
        }
        data.drawPose(g, (posX >> 10) - camX + offset + offsetX, (posY >> 10) - camY + offset + offsetY,
                mirrored ? action | 0x80000000 : action, frame, 0);
    }

    public void paint(Graphics g, int camX, int camY, int offset) {
        draw(g, camX, camY, offset);
    }

    public void drawClipped(Graphics g, int x, int y, int nx, int ny, int clipX, int clipY, int clipW, int clipH) {
        data.drawPoseClipped(g, (posX >> 10) + x + nx, (posY >> 10) + y + ny,
                mirrored ? action | 0x80000000 : action, frame, 0, clipX, clipY, clipW, clipH);
    }

    public AnimationData getFrameSet() {
        return data;
    }

    public void setPosition(int x, int y, int action) {
        posX = x;
        posY = y;
        setAction(action);
    }

    public void setTransform(int x, int y, int action) {
        setPosition(x, y, action);
    }

    public void place(int x, int y, int action) {
        activate();
        setPosition(x, y, action);
    }

    /**
     * Walks to the tile along the shortest route over the walkable tiles; with no route it stays.
     */
    public void moveTo(int x, int y) {
        path = PathFinder.getInstance().findPath(getTileX(), getTileY(), x, y, scene.getRenderer());
        pathIndex = 0;
    }

    /**
     * Stands on the tile at once.
     */
    public void setPoint(int x, int y) {
        TileMapLayer map = scene.getRenderer();
        path = null;
        posX = x * map.tileWidth + (map.tileWidth >> 1) << 10;
        posY = y * map.tileHeight + map.tileHeight << 10;
    }

    public void setOffset(int dx, int dy) {
        offsetX = dx;
        offsetY = dy;
    }

    public void setAnchor(int x, int y) {
        posX = x << 10;
        posY = y << 10;
    }

    public int getAnchorX() {
        return posX >> 10;
    }

    public int getAnchorY() {
        return posY >> 10;
    }

    public int getTileX() {
        return (posX >> 10) / scene.getRenderer().tileWidth;
    }

    /**
     * The feet stand on the bottom edge of their tile.
     */
    public int getTileY() {
        return ((posY >> 10) - 1) / scene.getRenderer().tileHeight;
    }

    /**
     * The camera corner that centres this sprite in a view of the given fixed-point size.
     */
    int getCameraX(int viewWidthFixed) {
        return posX - (viewWidthFixed >> 1);
    }

    int getCameraY(int viewHeightFixed) {
        return posY - (viewHeightFixed >> 1);
    }

    /**
     * True on the frame the feet step into the zone; it must be left again before it counts anew.
     */
    boolean touches(Zone zone) {
        int x = posX >> 10;
        int y = (posY >> 10) - 1;
        boolean inside = x >= zone.x && x < zone.x + zone.width && y >= zone.y && y < zone.y + zone.height;
        boolean entered = inside && zone.armed;
        zone.armed = !inside;
        return entered;
    }

    /**
     * The pose rectangles of the two current frames overlap.
     */
    public boolean collidesWith(AvatarView other) {
        int x1 = (posX >> 10) + data.getPoseX(action);
        int y1 = (posY >> 10) + data.getPoseY(action);
        int x2 = (other.posX >> 10) + other.data.getPoseX(other.action);
        int y2 = (other.posY >> 10) + other.data.getPoseY(other.action);
        return x1 < x2 + other.data.getPoseWidth(other.action) && x2 < x1 + data.getPoseWidth(action)
                && y1 < y2 + other.data.getPoseHeight(other.action) && y2 < y1 + data.getPoseHeight(action);
    }

    void stopWalking() {
        isWalking = false;
    }

    void setAction(int action) {
        mirrored = action < 0;
        this.action = action & 0xFFFF;
        frame = 0;
    }

    public void setAnimation(int action) {
        setAction(action);
    }

    public void resetAction() {
        setAction(0);
        playing = false;
    }

    public void playAction() {
        playing = true;
    }

    public void startIdle() {
        setAction(0);
        playing = true;
    }

    public void activate() {
        active = true;
        visible = true;
    }

    public void setEnabled(boolean enabled) {
        visible = enabled;
    }

    public void setFacing(boolean right) {
        mirrored = right;
    }

    public void setStatus(int status) {
        state = status;
    }

    public void setAppearance(int sceneId, int animId, int action) {
        data = AnimationData.loadAnimation(animId, 2);
        setAction(action);
    }

    public void setParams(int x, int y, int action) {
        setPosition(x << 10, y << 10, action);
    }
}
