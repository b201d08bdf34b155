/*
 * Runs one map scene: reads a map's header, per-cell tables, spawn ids and zones from the static
 * stream, keeps reusable sprites in per-type pools, registers live ones in the static id table,
 * and moves a 10-bit fixed-point camera over a 240x320 view. The map is cut into cells of cellCols
 * by cellRows pixels; each cell lists zone ids to test and sprite ids to show, and when the
 * camera's top-left corner enters another cell, updateVisibleCells resets sprites that leave and
 * spawns those that arrive. loadHeader must precede loadCells, which uses the cell sizes and map
 * it loads.
 */
package com.obvilio.game;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.obvilio.engine.AnimationData;
import com.obvilio.engine.TileMapLayer;
import com.obvilio.gameUtil.SelectionListener;
import com.obvilio.gameUtil.TextPanel;
import com.obvilio.script.CommandScript;
import com.obvilio.util.DrawUtil;
import com.obvilio.util.ResourceReader;

public class MapScene
        implements SelectionListener {

    public static MapScene instance = null;
    /**
     * Read in turn by loadHeader, loadCells and closeStream; closeStream closes it and sets it
     * back to null, so each map load must set it again first.
     */
    public static InputStream stream = null;
    public static int mapCount = 0;
    /**
     * Static, so every MapScene shares it; keys are the decimal strings of sprite ids, so
     * registering an id again replaces the earlier sprite, and every change made through
     * registerSprite or the remove methods marks the visible list dirty.
     */
    public static Hashtable spritesById = new Hashtable(60);
    /**
     * Last temporary id handed out; isTempId counts this starting value and every id above it as
     * temporary, so removeSprite would not reset the zone of a zone id at or above it.
     */
    public int idCounter = 268435455;
    public AvatarView[][] spritePools;
    public AvatarView[] visibleSprites;
    public int visibleCount;
    /**
     * Scratch list for updateVisibleCells, with room for 40 ids arriving in one cell change.
     */
    public int[] pendingIds;
    /**
     * Rows of {sprite type, pool size} filled by loadCells and consumed by preloadAll; only the
     * first preloadCount rows hold current data.
     */
    public int[][] preloadList;
    /**
     * cellCols and cellRows are a cell's width and height in pixels, read by loadHeader;
     * currentCell is the index of the cell under the camera's top-left corner.
     */
    public int cellCount, cellCols, cellRows, currentCell;
    /**
     * Per cell, the zone ids runCellTriggers tests, or null for a cell with none.
     */
    public int[][] cellTriggers;
    /**
     * Per cell, the sprite ids shown there, or null when empty; updateVisibleCells walks two of
     * these lists like a merge and so relies on each being in ascending order.
     */
    public int[][] cellSprites;
    public int preloadCount = 0;
    /**
     * 81 makes loadCells skip the spawn list, 0 widens isTargetable, and the value is passed to
     * InputHandler.isVisible when deciding which spawned sprites get a starting action.
     */
    public int sceneType = -1;
    /**
     * State served by handleInput in its 0 and 1 cases; the shown code also sets 4, 7 and
     * returnState.
     */
    public int stateId;
    /**
     * Static spawn list filled by loadCells, spawned by enter and scanned linearly by isSpawnId.
     */
    public static int spawnCount;
    public static int spawnIds[];
    public InputHandler input;
    public TileMapLayer renderer;
    public AvatarView player;
    public PlayerInfo currentPlayerInfo;
    /**
     * Null until enter creates a CommandScript; runEventScript passes it to ScriptManager as the
     * runner for zone scripts.
     */
    com.obvilio.script.ScriptBase scriptRunner;
    /**
     * Top-left corner of the view in fixed point with 10 fractional bits: pixel 56 is 57344.
     */
    public int cameraX, cameraY;
    public int viewWidthFixed;
    public int viewHeightFixed;
    /**
     * The step moveCameraTowards applied on its last call, at most 10240 (10 pixels) per axis, or
     * 0 when it landed exactly.
     */
    public int velocityX, velocityY;
    /**
     * Fixed-point camera position that moveCameraTowards heads for instead of the sprite while
     * hasTarget is set; snapCameraTo and clearTarget drop it.
     */
    public int targetX, targetY;
    public boolean hasTarget;
    /**
     * stopFlash sets flashCounter to -1, which stepFlash treats as off; paintOverlay hands
     * flashOffset to the renderer's drawAt.
     */
    public int flashCounter, flashStep, flashOffset;
    /**
     * Set by openDialog; canInput returns false while it is non-null.
     */
    TextPanel dialog;
    public boolean overlayOn;
    public Image overlayImage;
    /**
     * Clip rectangle for the overlay image, set by showOverlay.
     */
    int clipX,  clipY,  clipWidth,  clipHeight;
    /**
     * Zone whose scripts runEventScript last started.
     */
    public Zone activeTrigger;
    /**
     * False means collectVisible must rebuild visibleSprites on its next call.
     */
    public boolean listCurrent;
    /**
     * Zones read by loadZones; findZoneById binary-searches them, so they must be in ascending id
     * order.
     */
    public Zone triggers[];
    /**
     * routeStart and routeEnd are handed to InputHandler by moveAlong; returnState is the state
     * menu item 0 restores.
     */
    public int routeStart,  routeEnd,  returnState;
    public int menuIndex;
    /**
     * Height of the menu bar in paintMenu: the font height plus 6 pixels.
     */
    private static final int fontRowHeight = DrawUtil.fontHeight + 6;

    public MapScene() {
        // spritePools is indexed by sprite type; loadSpriteSet maps types read as negative bytes
        // into 0..255.
        spritePools = new AvatarView[300][];
        // 300 rows, more than the at most 255 entries the single count byte in loadCells can
        // announce.
        preloadList = new int[300][2];
        pendingIds = new int[40];
        // collectVisible fills this and needs one slot per active sprite, 60 in all.
        visibleSprites = new AvatarView[60];
        // 240 << 10 and 320 << 10: the 240x320 screen in camera fixed point, passed to the
        // sprite's getCameraX and getCameraY.
        viewWidthFixed = 245760;
        viewHeightFixed = 327680;
    }

    public void onResume(int sceneType) {
    }

    public int getFrame() {
        return 0;
    }

    public void onTick() {
    }

    public void onPointer(int kind, int state, int value) {
    }

    public void onStart() {
    }

    public void onBack() {
    }

    public void onClose() {
    }

    public void onDestroy() {
    }

    public void onHide() {
    }

    public void onShow() {
    }

    public void onPause() {
    }

    public void onEvent(int value) {
    }

    public void onTimer(int value) {
    }

    public void onText(String text) {
    }

    public void onMessage(int type, String content, int extra1, int extra2) {
    }

    public void onDrag(int x, int y) {
    }

    /**
     * Starts the scene afresh: restarts temporary ids, builds a new CommandScript, frees every
     * pooled sprite, resets all zones, then spawns the map's spawn ids and sets a starting action
     * on those InputHandler reports as visible. Zones must already be loaded, since it reads
     * triggers.length.
     */
    public void enter() {
        resetIdCounter();
        scriptRunner = null;
        InputHandler.resetState();
        scriptRunner = new CommandScript(InputHandler.getGraphics(), this);
        // Marking each pooled sprite unused lets spawnSprite hand it out again; entries already in
        // spritesById are not removed here.
        for (int i = 0; i < spritePools.length; ++i) {
            for (int j = 0; spritePools[i] != null && j < spritePools[i].length; ++j) {
                spritePools[i][j].inUse = false;
            }
        }
        markListDirty();
        int n = triggers.length;
        for (int i = 0; i < n; ++i) {
            triggers[i].reset();
        }
        // Type -1 makes spawnSprite take the sprite type from the id's zone.
        for (int i = 0; i < spawnCount; ++i) {
            spawnSprite(-1, spawnIds[i]);
            if (getInput().isVisible(sceneType, spawnIds[i])) {
                AvatarView avatarView = getSprite(spawnIds[i]);
                // Idle types and mode 5 are reset, modes 2 and 3 get action 4, and the rest get
                // action 1, or -2147483647 (1 | Integer.MIN_VALUE) when mirrored.
                if (AvatarView.isIdleType(avatarView.getTypeId())) {
                    avatarView.reset();
                } else if (avatarView.mode == 2 || avatarView.mode == 3 || (avatarView.mode | Integer.MIN_VALUE) == 2 || (avatarView.mode | Integer.MIN_VALUE) == 3) {
                    avatarView.setAction(4);
                } else if (avatarView.mode == 5) {
                    avatarView.reset();
                } else if (avatarView.mirrored) {
                    avatarView.setAction(-2147483647);
                } else {
                    avatarView.setAction(1);
                }
            }
        }
    }

    /**
     * Jumps the camera straight onto the player and spawns the sprites of the cell it lands in,
     * with the same starting actions as enter except that idle types and mode 5 get no reset;
     * unlike updateVisibleCells it leaves the previous cell's sprites alone.
     */
    public void centerOnPlayer() {
        // getMapWidth and getMapHeight return the map's pixel size, which clampCamera needs
        // as its bounds.
        snapCameraTo(player, getMapWidth(), getMapHeight());
        int cx = cameraX >> 10;
        int cy = cameraY >> 10;
        renderer.setCamera(cx, cy);
        // Cells run row by row: with 120x160 cells on a map 480 wide, camera pixel (130, 200)
        // gives row 200 / 160 = 1 of 480 / 120 = 4 cells, plus column 130 / 120 = 1, so cell 5.
        int cellIndex = cy / cellRows * (renderer.getMapPixelWidth() / cellCols) + cx / cellCols;
        int j = 0;
        while (cellSprites[cellIndex] != null && j < cellSprites[cellIndex].length) {
            spawnSprite(-1, cellSprites[cellIndex][j]);
            if (getInput().isVisible(sceneType,
                    cellSprites[cellIndex][j])) {
                AvatarView avatarView = getSprite(cellSprites[cellIndex][j]);
                if (avatarView.mode == 2 || avatarView.mode == 3 || (avatarView.mode | Integer.MIN_VALUE) == 2 || (avatarView.mode | Integer.MIN_VALUE) == 3) {
                    avatarView.setAction(4);
                } else if (avatarView.mirrored) {
                    avatarView.setAction(-2147483647);
                } else {
                    avatarView.setAction(1);
                }
            }
            ++j;
        }
        currentCell = cellIndex;
    }

    public void onEnter() {
    }

    public void paintLayer(Graphics g) {
    }

    /**
     * 覆盖全屏
     *
     * @param id 图片编号
     * @param x 矩形x
     * @param y 矩形y
     * @param w 矩形w
     * @param h 矩形h
     */
    public void showOverlay(int id, int x, int y, int w, int h) {
        // id + 1 picks the image, so id 3 shows Config.images[4]; release clears Config.images 4
        // to 6.
        overlayImage = Config.images[id + 1];
        this.clipX = x;
        this.clipY = y;
        this.clipWidth = w;
        this.clipHeight = h;
        overlayOn = true;
    }

    public void hideOverlay() {
        overlayOn = false;
        overlayImage = null;
    }

    /**
     * Clears the 240x320 screen to color 0 on every call, then draws either the overlay image,
     * centered and clipped to the showOverlay rectangle, or the map drawn with flashOffset.
     */
    public void paintOverlay(Graphics g) {
        DrawUtil.fillRect(g, 0, 0, 240, 320, 0);
        if (overlayOn) {
            if (overlayImage == null) {
                // With no image set, Config.images[4] is used.
                overlayImage = Config.images[4];
            }
            DrawUtil.fillRect(g, 0, 0, 240, 320, 0);
            g.setClip(clipX, clipY, clipWidth, clipHeight);
            // Subtraction binds before >>, so this centers the image: a 200-wide image starts at
            // (240 - 200) >> 1 = 20.
            g.drawImage(overlayImage,
                    240 - overlayImage.getWidth() >> 1,
                    320 - overlayImage.getHeight() >> 1,
                    Graphics.TOP | Graphics.LEFT);
        } else {
            renderer.drawAt(g, flashOffset);
        }
    }

    /**
     * Only the zones listed for the cell under the camera corner are tested, not those of
     * neighbouring cells.
     */
    public void runCellTriggers() {
        if (cellTriggers[currentCell] == null) {
            return;
        }
        for (int id : cellTriggers[currentCell]) {
            tryTrigger(id);
        }
    }

    /**
     * Each call moves the camera at most 10 pixels per axis toward the player or the set target,
     * then swaps cell sprites if the corner crossed into another cell.
     */
    public void focusPlayer() {
        moveCameraTowards(getPlayer(), getMapWidth(), getMapHeight());
        updateVisibleCells();
    }

    /**
     * Walks the old and new cells' ascending id lists like a merge: ids only in the old cell are
     * reset, ids only in the new cell are collected in pendingIds and spawned after the walk, and
     * ids in both are left alone. Example: old [3, 5, 8] and new [5, 9] reset 3 and 8 and spawn 9.
     */
    public void updateVisibleCells() {
        int cx = cameraX >> 10;
        int cy = cameraY >> 10;
        renderer.setCamera(cx, cy);
        int cellIndex = cy / cellRows * (renderer.getMapPixelWidth() / cellCols) + cx / cellCols;
        // Still the same cell, so there is nothing to swap.
        if (cellIndex == currentCell) {
            return;
        }
        int i = 0;
        int j = 0;
        int pendingCount = 0;
        // Runs while both lists have entries left; a null list skips straight to the tail loops.
        while (cellSprites[currentCell] != null && cellSprites[cellIndex] != null && i < cellSprites[currentCell].length && j < cellSprites[cellIndex].length) {
            int oldId = cellSprites[currentCell][i];
            int newId = cellSprites[cellIndex][j];
            if (oldId < newId) {
                resetSprite(oldId);
                ++i;
                continue;
            }
            if (oldId > newId) {
                this.pendingIds[pendingCount++] = cellSprites[cellIndex][j++];
                continue;
            }
            ++i;
            ++j;
        }
        // Old ids left after the new list runs out are all leaving.
        while (cellSprites[currentCell] != null && i < cellSprites[currentCell].length) {
            resetSprite(cellSprites[currentCell][i]);
            ++i;
        }
        // New ids left over are all arriving; in this tail an id of 0 is skipped.
        while (cellSprites[cellIndex] != null && j < cellSprites[cellIndex].length) {
            if (cellSprites[cellIndex][j] != 0) {
                this.pendingIds[pendingCount++] = cellSprites[cellIndex][j];
            }
            ++j;
        }
        // Spawning starts only after every reset above has run.
        for (i = 0; i < pendingCount; ++i) {
            spawnSprite(-1, this.pendingIds[i]);
        }
        currentCell = cellIndex;
    }

    /**
     * Takes the first unused sprite in the pool for type and initializes it with id. A negative
     * type means the type comes from the id's zone, and a missing zone gives null. An id of 0 or
     * more is bound to that zone, which must be enabled and is consumed; id -1 gets a fresh
     * temporary id; any other negative id, a full pool, or a type with no pool (the lookup throws
     * inside the try) gives null.
     */
    public AvatarView spawnSprite(int type, int id) {
        AvatarView sprite = null;
        Zone zone = null;
        if (type < 0) {
            zone = findZoneById(id);
            if (zone == null) {
                return null;
            }
            type = zone.getSpriteType();
        }
        try {
            AvatarView[] pool = spritePools[type];
            int size = pool.length;
            int i = 0;
            for (; i < size; i++) {
                sprite = pool[i];
                if (sprite.inUse == false) {
                    break;
                }
            }
            // i == size means every sprite in the pool is in use.
            if (i < size) {
                if (id >= 0) {
                    if (zone.isEnabled() == false) {
                        return null;
                    }
                    zone.consume();
                    sprite.init(this, id);
                    sprite.setZone(zone);
                    registerSprite(sprite, id);
                } else if (id == -1) {
                    id = nextId();
                    sprite.init(this, id);
                    sprite.initTemporary();
                    registerSprite(sprite, id);
                } else {
                    return null;
                }
                return sprite;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public boolean isActionKey(int keyCode) {
        switch (keyCode) {
            case 'm':
                return true;
            case 'x':
                return true;
            case 'w':
                return true;
            default:
                return false;
        }
    }

    /**
     * Does nothing while the game is suspended, a dialog is open or a script is playing; in states
     * 0 and 1 the confirm key opens the map menu and any other key is swallowed.
     */
    public void handleInput() {
        if (GameState.isSuspended()) {
            return;
        }
        if (canStep() == false) {
            return;
        }
        switch (stateId) {
            case 0:
            case 1:
                // Confirm releases all keys before opening the map menu; any other key press is dropped.
                if (input.isConfirmKey()) {
                    input.releaseAll();
                    input.openMapMenu();
                    input.clearKey();
                } else if (input.isKeyDown()) {
                    input.releaseAll();
                    input.clearKey();
                }
                break;
        }

    }

    public void onInfo(String attacker, String defender, String terrain) {
    }

    /**
     * The id must name a loaded zone; the zone fires only if enabled and touched by the player.
     */
    public void tryTrigger(int id) {
        Zone zone = findZoneById(id);
        if (zone.isEnabled() && player.touches(zone)) {
            fireEvent(zone);
        }
    }

    /**
     * Only events whose first code is 1 do anything, running the zone's scripts; while the game is
     * halted nothing fires.
     */
    public void fireEvent(Zone current) {
        if (GameState.isHalted()) {
            return;
        }
        switch (current.getEvent()[0]) {
            case 1:
                runEventScript(current);
                break;
            default:
                break;
        }
    }

    /**
     * activeTrigger changes only when the zone has scripts to play.
     */
    public void runEventScript(Zone current) {
        com.obvilio.script.ScriptReader[] scripts = current.getScripts();
        if (scripts == null) {
            return;
        }
        ScriptManager.getInstance().play(scripts, scriptRunner);
        activeTrigger = current;
    }

    /**
     * x and y are fixed-point camera positions like cameraX; moveCameraTowards heads there until
     * clearTarget or snapCameraTo.
     */
    public void setTarget(int x, int y) {
        targetX = x;
        targetY = y;
        hasTarget = true;
    }

    public void clearTarget() {
        hasTarget = false;
    }

    /**
     * Puts the camera exactly where the sprite wants it, dropping any target and velocity, then
     * clamps it to the map.
     */
    public void snapCameraTo(AvatarView sprite, int mapPixelWidth, int mapPixelHeight) {
        hasTarget = false;
        cameraX = sprite.getCameraX(viewWidthFixed);
        cameraY = sprite.getCameraY(viewHeightFixed);
        velocityY = 0;
        velocityX = 0;
        clampCamera(mapPixelWidth, mapPixelHeight);
    }

    /**
     * Moves each axis toward the sprite's camera position, or the target when one is set: farther
     * than 10240 (10 pixels) it steps 10 pixels, otherwise it lands exactly. Example from 0 toward
     * 25600: 10240, then 20480, then 25600. Velocity is cleared first, so it only records this
     * call's step.
     */
    public void moveCameraTowards(AvatarView sprite, int mapPixelWidth, int mapPixelHeight) {
        int newX ,  newY;
        if (hasTarget) {
            newX = targetX;
            newY = targetY;
        } else {
            newX = sprite.getCameraX(viewWidthFixed);
            newY = sprite.getCameraY(viewHeightFixed);
        }
        velocityX = 0;
        velocityY = 0;
        if (cameraX < newX) {
            if (newX - cameraX > 10240) {
                velocityX = 10240;
            } else {
                cameraX = newX;
            }
        } else if (cameraX > newX) {
            if (cameraX - newX > 10240) {
                velocityX = -10240;
            } else {
                cameraX = newX;
            }
        }
        if (cameraY < newY) {
            if (newY - cameraY > 10240) {
                velocityY = 10240;
            } else {
                cameraY = newY;
            }
        } else if (cameraY > newY) {
            if (cameraY - newY > 10240) {
                velocityY = -10240;
            } else {
                cameraY = newY;
            }
        }
        cameraX += velocityX;
        cameraY += velocityY;
        clampCamera(mapPixelWidth, mapPixelHeight);
    }

    /**
     * Sets the raw fixed-point position with no clamping and no cell update.
     */
    public void setCamera(int x, int y) {
        cameraX = x;
        cameraY = y;
    }

    /**
     * Keeps the top-left corner between 0 and the map size minus screen size minus 1 pixel.
     * Example: a map 480 wide allows at most 239 (244736 fixed). A map narrower than the screen
     * pins the camera to 0, as does a halted scene whose getMapWidth is 0.
     */
    public void clampCamera(int mapPixelWidth, int mapPixelHeight) {
        // camera coordinates carry 10 fractional bits
        int cx = cameraX >> 10;
        int cy = cameraY >> 10;
        int clampedX = Math.min(cx, mapPixelWidth - 240 - 1);
        int clampedY = Math.min(cy, mapPixelHeight - 320 - 1);
        clampedX = Math.max(clampedX, 0);
        clampedY = Math.max(clampedY, 0);
        // Shifting back drops the fractional bits, so a camera at 1500 comes out as 1024.
        cameraX = clampedX << 10;
        cameraY = clampedY << 10;
    }

    /**
     * Starting at counter 0 means the first stepFlash uses +step.
     */
    public void setFlash(int step) {
        flashCounter = 0;
        flashStep = step;
    }

    public void stopFlash() {
        flashCounter = -1;
        flashOffset = 0;
    }

    /**
     * Each call flips the sign of flashOffset: with step 3 it goes 3, -3, 3 and so on. Once the
     * counter reaches 1073741823 it turns -1 and later calls change nothing, leaving the last
     * offset in place.
     */
    public void stepFlash() {
        if (flashCounter >= 1073741823) {
            flashCounter = -1;
        }
        if (flashCounter >= 0) {
            if ((flashCounter & 1) == 0) {
                flashOffset = flashStep;
            } else {
                flashOffset = -flashStep;
            }
            ++flashCounter;
        }
    }

    /**
     * Drops the renderer, the shared sprite table, pools, cell tables, spawn ids and Config.images
     * 4 to 6, then asks for garbage collection; the sprite table is cleared only when a renderer
     * was present. loadCells reallocates the visible and cell lists and loadSpriteSet rebuilds
     * pools, so both must run before the scene is used again.
     */
    public void release() {
        if (renderer != null) {
            renderer.clear();
            renderer = null;
            clearSprites();
        }
        int i = 0;
        for (; i < visibleSprites.length; ++i) {
            visibleSprites[i] = null;
        }
        visibleSprites = null;
        i = 0;
        for (; i < spritePools.length; ++i) {
            if (spritePools[i] != null) {
                for (int j = 0; j < spritePools[i].length; ++j) {
                    spritePools[i][j] = null;
                }
                spritePools[i] = null;
            }
        }
        i = 0;
        for (; i < cellTriggers.length; ++i) {
            cellTriggers[i] = null;
        }
        cellTriggers = null;
        i = 0;
        for (; i < cellSprites.length; ++i) {
            cellSprites[i] = null;
        }
        i = 4;
        for (; i < 7; ++i) {
            Config.images[i] = null;
        }
        cellSprites = null;
        spawnIds = null;
        System.gc();
    }

    public int getSceneType() {
        return sceneType;
    }

    /**
     * Returns the player object.
     *
     * @return the player
     */
    public AvatarView getPlayer() {
        return player;
    }

    /**
     * Returns the current player info.
     *
     * @return the player info
     */
    public PlayerInfo getPlayerInfo() {
        return currentPlayerInfo;
    }

    /**
     * Returns the map width in pixels.
     *
     * @return the width
     */
    public int getMapWidth() {
        if (GameState.isHalted()) {
            return 0;
        }
        return renderer.getMapPixelWidth();
    }

    /**
     * Returns the map height in pixels.
     *
     * @return the height
     */
    public int getMapHeight() {
        return renderer.getMapPixelHeight();
    }

    /**
     * Returns the scene's input handler.
     *
     * @return the input handler.
     */
    public InputHandler getInput() {
        return input;
    }

    /**
     * Returns the screen renderer.
     *
     * @return the renderer
     */
    public TileMapLayer getRenderer() {
        return renderer;
    }

    /**
     * Resets the renderer cache.
     */
    public void flushRenderer() {
        renderer.resetCache();
    }

    /**
     * Sets the player object.
     *
     * @param player the new player object
     */
    public void setPlayer(AvatarView player) {
        // While halted the player stays unchanged.
        if (GameState.isHalted()) {
            return;
        }
        this.player = player;
    }

    /**
     * Also tells GameContext which map is current, using the info's map id.
     */
    public void setPlayerInfo(PlayerInfo info) {
        currentPlayerInfo = info;
        GameContext.getInstance().setCurrentMap(info.getMapId());
    }

    /**
     * Resets the id counter used for temporary sprites.
     */
    public void resetIdCounter() {
        this.idCounter = 268435455;
    }

    /**
     * @return the next temporary sprite id
     */
    public int nextId() {
        // Pre-increment: after resetIdCounter the first id handed out is 268435456.
        return ++this.idCounter;
    }

    public boolean isTempId(int id) {
        return id >= 268435455;
    }

    /**
     * Puts the sprite into the table with an identification code.
     *
     * @param sprite the sprite to register
     * @param id the sprite id
     */
    public void registerSprite(AvatarView sprite, int id) {
        markListDirty();
        // The id goes in as a decimal string; removeSprite, getSprite and resetSprite build the
        // same key.
        spritesById.put(String.valueOf(id), sprite);
    }

    /**
     * Flags the sprite list, requesting an update.
     */
    public void markListDirty() {
        listCurrent = false;
    }

    /**
     * Returns the sprite table (identification code -> sprite).
     *
     * @return the sprite table
     */
    public Hashtable getSpriteMap() {
        return spritesById;
    }

    public void updateScripts() {
        ScriptManager.getInstance().update();
    }

    /**
     * Returns true when input is allowed and no script is playing.
     */
    public boolean isIdle() {
        if (canInput() == false) {
            return false;
        }
        return ScriptManager.getInstance().isPlaying() == false;
    }

    public boolean canStep() {
        return isIdle();
    }

    public void updateResult(Graphics g) {
        if (input.isBackPressed()) {
            stateId = 4;
            input.clearKey();
        }
    }

    /**
     * Nothing updates while the overlay is shown; otherwise each listed sprite gets update and
     * then postUpdate.
     */
    public void updateActiveSprites() {
        if (overlayOn) {
            return;
        }
        collectVisible();
        AvatarView[] list = visibleSprites;
        int n = visibleCount;
        for (int i = 0; i < n; ++i) {
            AvatarView sprite = list[i];
            sprite.update();
            sprite.postUpdate();
        }
    }


    /**
     * Rebuilds visibleSprites only when marked dirty, keeping active sprites in Hashtable
     * enumeration order, which is unordered; sortSprites orders them. Activity is checked only at
     * rebuild, so a sprite that turns inactive stays listed until the next registration, removal
     * or markListDirty. Entries past visibleCount keep old references.
     */
    public void collectVisible() {
        if (listCurrent == true) {
            return;
        }
        listCurrent = true;
        AvatarView[] list = visibleSprites;
        int count = 0;
        Enumeration enumeration = spritesById.elements();
        while (enumeration.hasMoreElements()) {
            AvatarView sprite = (AvatarView) enumeration.nextElement();
            if (sprite.isActive()) {
                list[count++] = sprite;
            }
        }
        visibleCount = count;
    }

    /**
     * Removes the registered sprite from the table via identification code
     * and resets its zone unless the id is temporary.
     *
     * @param id the id
     */
    public void removeSprite(int id) {
        markListDirty();
        AvatarView sprite = (AvatarView) spritesById.remove(String.valueOf(id));
        if (sprite != null) {
            // Freeing the sprite lets spawnSprite hand it out again.
            sprite.inUse = false;
        }
        if (!isTempId(id)) {
            findZoneById(id).reset();
        }
    }

    /**
     * Removes the registered sprite from the table via identification code.
     *
     * @param id the id
     */
    public void removeSpriteQuiet(int id) {
        markListDirty();
        AvatarView sprite = (AvatarView) spritesById.remove(String.valueOf(id));
        if (sprite != null) {
            sprite.inUse = false;
        }
    }

    /**
     * Returns the sprite that is registered in the table via identification
     * code; ids from 1000 up are looked up by type.
     *
     * @param id the id
     *
     * @return the sprite
     */
    public AvatarView getSprite(int id) {
        AvatarView sprite;
        // Example: id 1005 asks findSpriteByType for an active sprite of type 5.
        if (id >= 1000) {
            sprite = findSpriteByType(id);
        } else {
            sprite = (AvatarView) spritesById.get(String.valueOf(id));
        }
        return sprite;
    }

    /**
     * Returns the first active sprite found with the class id (1000+type).
     *
     * @param type the sprite type
     *
     * @return null if there is no sprite found with the type
     */
    public AvatarView findSpriteByType(int type) {
        // Hashtable enumeration order is unspecified, so with several active sprites of one type
        // which one comes back is not fixed.
        type -= 1000;
        Enumeration enumeration = spritesById.elements();
        while (enumeration.hasMoreElements()) {
            AvatarView sprite = (AvatarView) enumeration.nextElement();
            if (sprite.isActive()
                    && sprite.getTypeId() == type) {
                return sprite;
            }
        }
        return null;
    }

    /**
     * Returns the visible sprites and stores their count in table[0].
     *
     * @param table the table to store values
     *
     * @return the array of sprites
     */
    public AvatarView[] getVisibleSprites(int[] table) {
        // This is the live array collectVisible rebuilds in place; only the first table[0] entries
        // are current.
        table[0] = visibleCount;
        return visibleSprites;
    }

    /**
     * Resets the sprite with the identification code.
     *
     * @param id the id
     */
    public void resetSprite(int id) {
        AvatarView sprite = (AvatarView) spritesById.get(String.valueOf(id));
        if (sprite != null) {
            sprite.reset();
        }
    }

    /**
     * Clears the sprites table.
     */
    public void clearSprites() {
        spritesById.clear();
    }

    /**
     * @param type the sprite type
     * @param id the sprite id
     */
    public boolean isTargetable(int type, int id) {
        // In an uncleared challenge only spawn ids whose type equals challengeData[2] % 3 qualify,
        // so challengeData[2] = 7 needs type 1. Otherwise scene type 0 accepts any spawn id, and
        // other scene types accept a spawn id only before a player is set and only for the active
        // character's sprite type.
        if (Config.challengeMode && !Config.challengeCleared) {
            if (type == (Config.challengeData[2] % 3) && isSpawnId(id)) {
                return true;
            }
        } else {
            switch (sceneType) {
                case 0:
                    if (isSpawnId(id)) {
                        return true;
                    }
                    break;
                default:
                    GameContext context = GameContext.getInstance();
                    if (getPlayer() == null && isSpawnId(id)) {
                        if (type == context.getCharacter(context.getActiveIndex()).getSpriteType()) {
                            return true;
                        }
                    }
                    break;
            }
        }
        return false;
    }

    /**
     * Reads cell width and height, discards a word and two bytes, then reads the signed map id
     * byte and has the renderer load the map resolveMapIndex picks; loadCells continues from where
     * this stops.
     */
    public void loadHeader() throws IOException {
        cellCols = ResourceReader.readShort(stream);
        cellRows = ResourceReader.readShort(stream);
        ResourceReader.readWord(stream);
        stream.read();
        ResourceReader.readByte(stream);
        final byte mapId = ResourceReader.readByte(stream);

        int mapIndex = resolveMapIndex(sceneType, mapId);

        renderer.loadMap(mapIndex);
    }

    /**
     * Reads, in stream order, the preload table, each cell's zone ids, the spawn list and each
     * cell's sprite ids. It needs loadHeader's cell sizes and the map already loaded into the
     * renderer, because the cell count comes from the map's pixel size.
     */
    public void loadCells() throws IOException {
        /**
         * 预加载动画
         */
        preloadCount = stream.read();
        // stream.read gives 0 to 255 here, or -1 at end of stream, which skips the loop.
        for (int i = 0; i < preloadCount; ++i) {
            preloadList[i][0] = ResourceReader.readByte(stream);
            // Sprite types are stored as signed bytes; a negative one is moved into 128..255, so
            // -56 becomes 200.
            if (preloadList[i][0] < 0) {
                preloadList[i][0] += 256;
            }
            byte firstCount = ResourceReader.readByte(stream);
            // Pool size is the sum of two signed bytes, so 2 and 3 give 5.
            preloadList[i][1] = ResourceReader.readByte(stream) + firstCount;
        }
        // Reallocated here because release sets visibleSprites to null.
        visibleSprites = new AvatarView[60];
        /**
         * 获取地图各个方格的信息表
         */
        int pixelW = renderer.getMapPixelWidth();
        int pixelH = renderer.getMapPixelHeight();
        // Same grid as the camera's cell index: a 480x640 map with 120x160 cells has 640 / 160 *
        // (480 / 120) = 16 cells.
        cellCount = pixelH / cellRows
                * (pixelW / cellCols);
        cellTriggers = new int[cellCount][];
        for (int i = 0; i < cellCount; ++i) {
            // A count of 0 or less leaves the cell null, which runCellTriggers treats as no zones.
            int n = ResourceReader.readByte(stream);
            if (n > 0) {
                cellTriggers[i] = new int[n];
                for (int j = 0; j < n; ++j) {
                    cellTriggers[i][j]
                            = ResourceReader.readInt(stream);
                }
            }
        }
        // For scene type 81 the count and ids are only consumed; the static spawnCount and
        // spawnIds keep their previous values.
        if (this.sceneType != 81) {
            spawnCount = ResourceReader.readByte(stream);
            spawnIds = new int[spawnCount];
            for (int i = 0; i < spawnCount; ++i) {
                spawnIds[i] = ResourceReader.readInt(stream);
            }
        } else {
            for (int i = ResourceReader.readByte(stream); i > 0; --i) {
                ResourceReader.readInt(stream);
            }
        }
        cellSprites = new int[cellCount][];
        for (int i = 0; i < cellCount; ++i) {
            // This count is read unsigned with stream.read.
            int n = stream.read();
            if (n > 0) {
                cellSprites[i] = new int[n];
                for (int j = 0; j < n; ++j) {
                    cellSprites[i][j] = ResourceReader.readInt(stream);
                }
            }
        }
    }

    /**
     * Reads the zone list that follows the cell data, then closes and drops the shared stream.
     */
    public void closeStream() throws IOException {
        loadZones(stream);
        stream.close();
        stream = null;
    }

    /**
     * Ids 50 to 90 map to 0 to 40, so 62 gives 12, and leave the renderer's decode setting
     * untouched; any other id is used as is after turning decode-on-load off. A halted game always
     * gets 0.
     */
    public int resolveMapIndex(int sceneKind, int mapId) {
        if (GameState.isHalted()) {
            return 0;
        }
        if (mapId >= 50 && mapId <= 90) {
            return mapId - 50;
        } else {
            renderer.setDecodeOnLoad(false);
        }
        return mapId;
    }

    /**
     * Loads each preload row's animation, then builds that type's pool from it.
     */
    public void preloadAll() {
        for (int i = 0; i < preloadCount; ++i) {
            AnimationData.loadAnimation(preloadList[i][0], 2);
            loadSpriteSet(preloadList[i][0], preloadList[i][1]);
        }
    }

    /**
     * Builds a pool only once per type: a later call for the same type keeps the first pool and
     * its size, whatever count it passes. Negative types are folded into 0..255 first.
     */
    public void loadSpriteSet(int spriteIndex, int count) {
        if (GameState.isHalted()) {
            return;
        }
        if (spriteIndex < 0) {
            spriteIndex += 256;
        }
        if (spritePools[spriteIndex] != null) {
            return;
        }
        spritePools[spriteIndex] = new AvatarView[count];
        for (int j = 0; j < count; ++j) {
            spritePools[spriteIndex][j]
                    = AvatarView.create(spriteIndex,
                    AnimationData.getAnimation(spriteIndex));
        }
    }

    /**
     * Load level objects from a stream with count.
     *
     * @param stream
     */
    public void loadZones(InputStream stream) {
        try {
            // The count is a signed byte, so at most 127 zones. Any exception is swallowed: a
            // failed entry leaves the rest of the new array null, and a failed or negative count
            // leaves the previous triggers in place.
            final byte n = ResourceReader.readByte(stream);
            triggers = new Zone[n];
            for (int i = 0; i < n; i++) {
                triggers[i] = Zone.read(stream);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Finds the level with the identification code.
     *
     * @param id
     * @return
     */
    public Zone findZoneById(int id) {
        // Binary search over triggers, giving null when the id is absent. Example: ids [2, 5, 9]
        // searching for 9 probe 5, then 9.
        Zone[] zones = triggers;
        int index = 0;
        int lastIndex = zones.length - 1;
        while (index <= lastIndex) {
            // Parses as (index + lastIndex) >> 1.
            int i = index + lastIndex >> 1;
            int j = zones[i].getId();
            if (j == id) {
                return zones[i];
            }
            if (j < id) {
                index = i + 1;
            } else {
                lastIndex = i - 1;
            }
        }
        return null;
    }

    /**
     * Does nothing while suspended; otherwise disposes every loaded zone.
     */
    public void disposeZones() {
        if (GameState.isSuspended()) {
            return;
        }
        Zone[] zones = triggers;
        for (int i = 0; i < zones.length; i++) {
            zones[i].dispose();
        }
    }

    public Zone getPendingZone() {
        return null;
    }

    /**
     * Returns true when no dialog is open.
     *
     * @return true allow screen processing
     */
    public boolean canInput() {
        if (GameState.isHalted()) {
            return false;
        }
        return dialog == null;
    }

    public boolean isBusy() {
        if (GameState.isHalted()) {
            return false;
        }
        return false;
    }

    public void onCommand(int id, int column, int row) {
        if (GameState.isSuspended()) {
            return;
        }
        switch (id) {
            case 0x5a:
            case 0x5b:
            case 0x5c:
                // Ids 0x5a to 0x5c pick slots 0 to 2, so 0x5b selects slot 1.
                InputHandler.getInstance().selectSlot(id - 0x5a);
                return;
            default:
                GameContext context = GameContext.getInstance();
                // Other ids teleport to the center of tile (column, row): with tileWidth 16,
                // column 3 gives 3 * 16 + 8 = 56.
                context.teleport(id, column * renderer.tileWidth + (renderer.tileWidth >> 1), row * renderer.tileHeight + (renderer.tileHeight >> 1));
                // The current map is recorded as previous before the player info prepares its exit
                // and GameContext gets the exit point; input then switches to state 7.
                context.setPreviousMap(getPlayerInfo().getMapId());
                stateId = 1;
                getPlayerInfo().prepareExit();
                context.setExitPoint(getPlayerInfo().exitPoint);
                input.changeState(7);
        }
    }

    /**
     * True once the playing ScriptPlayer's index has reached its last step; with 4 steps that
     * means index 3 or more.
     */
    public boolean isRouteDone() {
            ScriptManager screenScript = ScriptManager.getInstance();
            if (screenScript.getPlayer().getIndex() >= screenScript.getPlayer().steps.length - 1) {
                return true;
            }
        return false;
    }

    /**
     * Stores the route ends, hands the path to SceneManager, then starts the walk in the given
     * direction.
     */
    public void startRoute(int[] path, int origin, int target, boolean forward) {
        routeStart = origin;
        routeEnd = target;
        SceneManager.getInstance().setPath(path);
        moveAlong(forward);
    }

    /**
     * Like startRoute, but the direction flag is whether SceneManager reports the path reachable.
     */
    public void startRouteNoWait(int[] path, int origin, int target) {
        routeStart = origin;
        routeEnd = target;
        SceneManager manager = SceneManager.getInstance();
        manager.setPath(path);
        moveAlong(manager.isReachable(path));
    }

    public void moveAlong(boolean forward) {
        input.startRoute(routeStart, routeEnd, forward);
    }

    public boolean isMoving() {
        return false;
    }

    /**
     * Selection sort over the first count entries, bringing forward whichever isCloser ranks
     * closer: lower layer first, then smaller depth. Example: (layer 1, depth 5), (0, 9), (1, 2)
     * sort to (0, 9), (1, 2), (1, 5). A null entry never wins a comparison.
     */
    public void sortSprites(AvatarView[] table, int count) {
        int index = 0;
        for (int i = 0; i < count - 1; ++i) {
            index = i;
            for (int j = i + 1; j < count; ++j) {
                if (isCloser(table[j], table[index])) {
                    index = j;
                }
            }
            if (i != index) {
                AvatarView sprite = table[i];
                table[i] = table[index];
                table[index] = sprite;
            }
        }
    }

    public boolean isCloser(AvatarView sprite1, AvatarView sprite2) {
        if ((sprite1 != null) && (sprite2 != null)) {
            if (sprite1.getLayer() < sprite2.getLayer()) {
                return true;
            }
            if (sprite1.getLayer() > sprite2.getLayer()) {
                return false;
            }
            return sprite1.depth < sprite2.depth;
        }
        return false;
    }

    /**
     * Checks whether the id is one of the map's spawn ids.
     *
     * @param id
     *
     * @return false if the id is not a spawn id
     */
    public static boolean isSpawnId(int id) {
        for (int i = 0; i < spawnCount; i++) {
            if (id == spawnIds[i]) {
                return true;
            }
        }
        return false;
    }

    /**
     * Draws one menu item at a time on a bar at the bottom of the screen and handles its keys in
     * the same call: select runs the item, directions 1 and 3 step back and 5 and 7 step forward,
     * stopping at both ends without wrapping. Each call clears the key, so one press moves one
     * item.
     */
    public void paintMenu(Graphics g) {
        int w = 240;
        int h = fontRowHeight;
        int barY = 320 - h;
        int y = 120 - (5 + 2) * DrawUtil.charWidth / 2;
        int midY = barY + h / 2;
        DrawUtil.clearRect(g, 0, 0, 240, 320);
        DrawUtil.fillRect(g, 0, barY, 240, h, 0xFEFEC6);
        g.setClip(0, 0, 240, 320);
        // This clip replaces the full-screen one just set.
        g.setClip(0, barY, 240, h);
        int[] colors = DrawUtil.gradientColors;
        // One gradient color per line, from the bar's top edge downward.
        int ly = barY;
        for (int i = 0; i < colors.length; i++) {
            g.setColor(colors[i]);
            g.drawLine(0, ly, w, ly);
            ly++;
        }
        // Item 2 shows the current switch state after its label.
        String label = GameText.menuItems[this.menuIndex];
        if (this.menuIndex == 2) {
            label += DrawUtil.isSwitchOn() ? GameText.onLabel : GameText.offLabel;
        }
        g.setColor(0xFDFDFD);
        DrawUtil.drawString(g, label, 120, 300, Graphics.TOP | Graphics.HCENTER);
        if (input.isSelectPressed()) {
            runMenuAction(this.menuIndex);
            input.clearKey();
            return;
        }
        int count = GameText.menuItems.length;
        int keyState = input.getDirection();
        input.clearKey();
        switch (keyState) {
            case 1:
            case 3:
                this.menuIndex--;
                if (menuIndex < 0) {
                    this.menuIndex = 0;
                }
                break;
            case 5:
            case 7:
                this.menuIndex++;
                if (menuIndex >= count) {
                    this.menuIndex = count - 1;
                }
                break;
        }
    }

    public void runMenuItem(int menuId) {
        input.releaseAll();
        input.clearKey();
        com.obvilio.other.SceneManager.getInstance().switchScene(menuId);
    }

    /**
     * Item 0 returns to returnState, 1 opens the dialog, 2 flips the DrawUtil switch that
     * paintMenu labels, and 3 to 5 switch input to states 10, 11 and 2; other indexes and a halted
     * game do nothing.
     */
    public void runMenuAction(int index) {
        if (GameState.isHalted()) {
            return;
        }
        switch (index) {
            case 0:
                stateId = returnState;
                return;
            case 1:
                openDialog();
                return;
            case 2:
                DrawUtil.toggleSwitch();
                return;
            case 3:
                input.changeState(10);
                return;
            case 4:
                input.changeState(11);
                return;
            case 5:
                input.changeState(2);
                return;
            default:
                return;

        }
    }

    /**
     * Same back-key handling as updateResult: back moves to state 4.
     */
    public void paintResult(Graphics g) {
        if (input.isBackPressed()) {
            stateId = 4;
            input.clearKey();
        }
    }

    /**
     * Sets state 7 and opens the shared text panel with dialog text 4; while dialog is set,
     * canInput, and so isIdle and handleInput, refuse input.
     */
    public void openDialog() {
        stateId = 7;
        dialog = TextPanel.getInstance(this);
        dialog.showBubble(GameText.dialogTexts[4]);
    }

    /**
     * @param option the selected option
     */
    public void onIndexSelected(int option) {
    }

    /**
     * Places the player, the active party member's sprite, where GameContext points; it is
     * registered with id 0, which no zone-spawned sprite takes.
     */
    public void prepare() {
        GameContext context = GameContext.getInstance();
        int type = context.getCharacter(context.getActiveIndex()).getSpriteType();
        PlayerInfo hero = new PlayerInfo(type, AnimationData.getAnimation(type));
        int[] position = context.getPosition();
        hero.attach(this, 0);
        // Position entries 1 and 2 are whole pixels; << 10 turns them into camera fixed point, so
        // 56 becomes 57344.
        hero.setPosition(position[1] << 10, position[2] << 10, 0);
        setPlayer(hero);
        setPlayerInfo(hero);
        registerSprite(hero, 0);
    }

    /**
     * Redraws the whole map and gathers the sprites again.
     */
    public void refresh() {
        flushRenderer();
        markListDirty();
    }

    /**
     * A script waits the frames; keys pressed meanwhile are dropped.
     */
    public void onKeyRelease(int frames) {
        input.releaseAll();
    }

    /**
     * Stops the player's walk and sets state 1, which handleInput still serves.
     */
    public void stopScene() {
        stateId = 1;
        player.stopWalking();
    }

    public void beginScene() {
        stateId = 0;
    }
}
