/*
 * Abstract base for script targets that draw on one Graphics and reach game state through
 * singletons. Most methods are hooks with empty bodies or neutral answers such as zero, null,
 * false or true, and subclasses override what they need; seven are abstract and must be supplied.
 * The concrete helpers load text, images, animations and sprites, play sounds and save through the
 * main handler. They also set up decks through initStage, map the main stage number to a map
 * index, and draw with the stored Graphics.
 */
package com.obvilio.script;

import com.obvilio.engine.AnimationData;
import com.obvilio.engine.Sprite;
import com.obvilio.game.AvatarView;
import com.obvilio.game.GameContext;
import com.obvilio.game.InputHandler;
import com.obvilio.game.SoundPlayer;
import com.obvilio.util.ResourceReader;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class ScriptBase {
    /**
     * Set only by the constructor and used by every draw helper below.
     */
    private Graphics graphics;

    public ScriptBase(Graphics g) {
        this.graphics = g;
    }

    public String loadText(String name, int length) {
        return ResourceReader.loadText(name, length);
    }

    public void playSound(int id) {
        SoundPlayer.getInstance().play(id);
    }

    public void onClick(int x, int y) {
    }

    public Image loadImage(String name, int mode) {
        return ResourceReader.loadImage(name, mode);
    }

    public AnimationData loadAnimation(int id) {
        return AnimationData.loadAnimation(id, 2);
    }

    public Sprite loadSprite(int id) {
        return Sprite.loadSprite(id, 2);
    }

    public AvatarView getUnit(int id) {
        return null;
    }

    public void actUnit(int id, int act) {
    }

    public abstract void setUnitState(int id, int state, int value);

    public void setUnitFacing(int id, int dir) {
    }

    public void placeUnit(int id, int x, int y) {
    }

    public void offsetUnit(int id, int x, int y) {
    }

    public void selectUnit(int id, int mode) {
    }

    public void spawnUnitWithFlag(int id, int x, int y, int frame, int flip) {
    }

    public void spawnUnitAt(int id, int x, int y, int frame, int mode) {
    }

    public void setUnitAppearance(int id, int scene, int ani, int action) {
    }

    public void setUnitParams(int id, int x, int y, int action) {
    }

    /**
     * By default a unit counts as ready and alive and play counts as ongoing, until a subclass
     * says otherwise.
     */
    public boolean isUnitReady(int id) {
        return true;
    }

    public void moveUnit(int id, int x, int y) {
    }

    public void activateUnit(int id) {
    }

    public abstract void createUnit(int type, String name, int x, int y);

    public abstract boolean canSkip();

    public int getUnitX(int id) {
        return 0;
    }

    public int getUnitY(int id) {
        return 0;
    }

    public int getUnitValue(int id) {
        return 0;
    }

    public void setPlayerUnit(int id) {
    }

    public void enableUnit(int id) {
    }

    public void disableUnit(int id) {
    }

    public void setUnitPoint(int id, int x, int y) {
    }

    public void alignUnitTo(int id, int refId) {
    }

    public boolean collidesWith(int id, int targetId) {
        return false;
    }

    public boolean isUnitAlive(int id) {
        return true;
    }

    public abstract boolean isReady();

    public void refresh() {
    }

    public void onTick(int delta) {
    }

    public void onReset() {
    }

    public void onEvent(int type, String param, int x, int y) {
    }

    public void runCommand(int type, int arg0, int arg1, int arg2, int arg3) {
    }

    public void applyEffect(int type, int value, int country) {
    }

    public void removeEffect(int type, int value, int country) {
    }

    public boolean advanceTurn() {
        return false;
    }

    public void onInput(int key, int action) {
    }

    public void onInit() {
    }

    public void onStart() {
    }

    public void onEnd() {
    }

    public boolean isPlaying() {
        return true;
    }

    public void onTrigger(int id) {
    }

    public void jumpToLabel(String label) {
    }

    public boolean isAutoSave() {
        return true;
    }

    public void tick() {
    }

    public void processEvent(int type, int data) {
    }

    public void finish() {
    }

    public void flushUnits() {
    }

    public void waitFrames(int frames) {
    }

    public abstract void showText(String text);

    public void initStage(int mode, int initial) {
        GameContext ctx = GameContext.getInstance();
        // Mode 0 sets up a single game with initial and returns; any other mode sets up a multi
        // game first.
        if (mode == 0) {
            ctx.setupSingle(initial);
            return;
        }
        ctx.setupMulti(initial);
        switch (initial) {
            case 1:
                // Only initial 1 gets extra work: deck 1 takes deck 0's limit, and that limit is
                // passed as the first argument of each findCard call.
                ctx.getDeck(initial).setLimit(ctx.getDeck(0).getLimit());
                int availableCards = ctx.getDeck(0).getLimit();
                // Ids 4 to 8 fill slots 0 to 4, and a found index of 0 or less leaves the slot as
                // it is; for example, id 6 found at 3 calls setCard(2, 3).
                for (int id = 4; id <= 8; id++) {
                    int idx = ctx.getDeck(initial).findCard(availableCards, id);
                    if (idx > 0) {
                        ctx.getDeck(initial).setCard(id - 4, idx);
                    }
                }
            // Case 1 falls through into default, which does nothing.
            default:
        }
    }

    public void onPaint(int x, int y, int width, int height) {
    }

    public void onRender(int type, int data, int unitId, int x, int y) {
    }

    public int getMapIndex() {
        // Only main stages 1, 3, 4, 5 and 7 have a map index, each fixed, so stage 3 gives 4; any
        // other stage gives -1.
        switch (InputHandler.getMain().getStage()) {
            case 1:
                return 2;
            case 3:
                return 4;
            case 4:
                return 5;
            case 5:
                return 6;
            case 7:
                return 8;
            default:
                return -1;
        }
    }

    public void onBegin() {
    }

    public void onResume(int unitId) {
    }

    public void saveProgress() {
        InputHandler.getMain().save();
    }

    public void onExit() {
    }

    public void onSuspend() {
    }

    public void onStop() {
    }

    public void setDrawColor(int red, int green, int blue) {
        // MIDP Graphics keeps this colour for all later draw and fill calls on the same object
        // until it is set again.
        this.graphics.setColor(red, green, blue);
    }

    public void setClipRect(int x, int y, int width, int height) {
        // The clip stays in force for all later drawing through this Graphics until it is set
        // again.
        this.graphics.setClip(x, y, width, height);
    }

    public void drawLine(int x0, int y0, int x1, int y1) {
        this.graphics.drawLine(x0, y0, x1, y1);
    }

    public void drawFrame(int x, int y, int width, int height) {
        this.graphics.drawRect(x, y, width, height);
    }

    public void fillArea(int x, int y, int width, int height) {
        this.graphics.fillRect(x, y, width, height);
    }

    public void drawRoundFrame(int x, int y, int width, int height, int arcWidth, int arcHeight) {
        this.graphics.drawRoundRect(x, y, width, height, arcWidth, arcHeight);
    }

    public void drawImage(Image image, int x, int y, int anchor) {
        this.graphics.drawImage(image, x, y, anchor);
    }

    public void drawText(String text, int x, int y, int anchor) {
        // anchor uses the MIDP Graphics anchor constants, and a value of 0 is treated as TOP|LEFT.
        this.graphics.drawString(text, x, y, anchor);
    }

    public void onLevel(int level) {
    }

    public int getCameraX() {
        return 0;
    }

    public int getCameraY() {
        return 0;
    }

    public int getCursorX() {
        return 0;
    }

    public int getCursorY() {
        return 0;
    }

    public void setCursor(int x, int y) {
    }

    public void clearStage() {
    }

    public boolean hasWon() {
        // The default counts as a win, unless a subclass overrides it.
        return true;
    }

    public abstract int getRound();

    public abstract void runScript(String script, String callback, String extra);

    public void applyCommand(int type, int arg0, int arg1) {
    }
}
