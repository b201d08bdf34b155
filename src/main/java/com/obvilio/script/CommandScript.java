/*
 * Turns script calls into actions on the MapScene given to the constructor and on the GameContext
 * and InputHandler singletons. Most unit commands look a sprite up by id through getSprite and
 * forward a single call to it. The getters turn fixed-point positions into whole units with a
 * shift by 10. runCommand, applyEffect and removeEffect pick an action by a numeric type, and
 * types they do not list change nothing. Money, decks and the per-side values live in GameContext,
 * so effects applied here are seen by every other user of that singleton. Several hooks are
 * overridden with empty bodies.
 */
package com.obvilio.script;

import com.obvilio.game.AvatarView;
import com.obvilio.game.Deck;
import com.obvilio.game.GameContext;
import com.obvilio.game.GameState;
import com.obvilio.game.InputHandler;
import com.obvilio.game.MapScene;

import java.util.Enumeration;

import javax.microedition.lcdui.Graphics;

public class CommandScript extends ScriptBase {
    /**
     * Three-slot array reused by onRender on every call to pass page, page size and unit id to
     * startRoute, so it holds only the latest call's values.
     */
    private int[] argBuffer = new int[3];
    private MapScene stage;

    public CommandScript(Graphics g, MapScene mapView) {
        super(g);
        this.stage = mapView;
    }

    public AvatarView getUnit(int unitId) {
        return this.stage.getSprite(unitId);
    }

    public void actUnit(int unitId, int anim) {
        AvatarView unit = this.stage.getSprite(unitId);
        // Anim 0 stops the current action and then starts the idle loop, but only for types that
        // AvatarView.isMovable accepts; any other anim value plays the unit's action.
        switch (anim) {
            case 0:
                unit.resetAction();
                if (AvatarView.isMovable(unit.getType())) {
                    unit.startIdle();
                    return;
                }
                return;
            default:
                unit.playAction();
                return;
        }
    }

    public void setUnitState(int unitId, int state, int value) {
        // A nonzero value sets the sign bit on top of the state: state 3 with value 1 passes
        // 0x80000003 to setAnimation, while value 0 passes 3 unchanged.
        int flag = value == 0 ? 0 : Integer.MIN_VALUE;
        this.stage.getSprite(unitId).setAnimation(state | flag);
    }

    public boolean isAutoSave() {
        return true;
    }

    public void moveUnit(int unitId, int x, int y) {
        this.stage.getSprite(unitId).moveTo(x, y);
    }

    public void activateUnit(int unitId) {
        this.stage.getSprite(unitId).activate();
    }

    public void createUnit(int type, String param, int x, int y) {
        // Type -1 goes to onTimer with x as its only argument, leaving param and y unused; every
        // other type goes to onMessage with all four arguments.
        if (type == -1) {
            this.stage.onTimer(x);
        } else {
            this.stage.onMessage(type, param, x, y);
        }
    }

    public boolean canSkip() {
        return true;
    }

    public void refresh() {
        this.stage.refresh();
    }

    public void processEvent(int type, int data) {
        GameContext.getInstance().setEvent(type, data);
        InputHandler.getWorldView().refresh();
        // The two data checks are independent. The event is always stored and the world view
        // refreshed first; after that, 91 also switches the main stage to 9 and 1000 runs one
        // onTick.
        if (data == 91) {
            InputHandler.getMain().setStage(9);
        }
        if (data == 1000) {
            this.stage.onTick();
        }
    }

    // Positions are fixed-point with 10 fractional bits.
    public int getUnitX(int unitId) {
        // The arithmetic shift rounds toward negative infinity, so posX 5120 gives 5 and posX -1
        // gives -1.
        return this.stage.getSprite(unitId).posX >> 10;
    }

    public int getUnitY(int unitId) {
        return this.stage.getSprite(unitId).posY >> 10;
    }

    public int getUnitValue(int unitId) {
        return this.stage.getSprite(unitId).value;
    }

    public void setPlayerUnit(int unitId) {
        this.stage.setPlayer(this.stage.getSprite(unitId));
    }

    // Id 100 addresses every sprite of type 0 or 1.
    public void enableUnit(int unitId) {
        if (unitId == 100) {
            Enumeration objects = this.stage.getSpriteMap().elements();
            while (objects.hasMoreElements()) {
                AvatarView unit = (AvatarView) objects.nextElement();
                // Sprites of any other type keep their current enabled flag.
                switch (unit.getType()) {
                    case 0:
                    case 1:
                        unit.setEnabled(true);
                        break;
                    default:
                        break;
                }
            }
            return;
        }
        this.stage.getSprite(unitId).setEnabled(true);
    }

    public void disableUnit(int unitId) {
        // Same id-100 rule as enableUnit, except that the type 0 and 1 sprites are switched off.
        if (unitId == 100) {
            Enumeration objects = this.stage.getSpriteMap().elements();
            while (objects.hasMoreElements()) {
                AvatarView unit = (AvatarView) objects.nextElement();
                switch (unit.getType()) {
                    case 0:
                    case 1:
                        unit.setEnabled(false);
                        break;
                    default:
                        break;
                }
            }
            return;
        }
        this.stage.getSprite(unitId).setEnabled(false);
    }

    public void setUnitPoint(int unitId, int x, int y) {
        this.stage.getSprite(unitId).setPoint(x, y);
    }

    public void setUnitFacing(int unitId, int dir) {
        // Only dir 1 passes true; 0 and every other value pass false.
        this.stage.getSprite(unitId).setFacing(dir == 1);
    }

    public boolean collidesWith(int unitId, int targetId) {
        // Any exception thrown while looking up or testing either sprite is caught and reported as
        // no collision.
        try {
            return this.stage.getSprite(unitId).collidesWith(this.stage.getSprite(targetId));
        } catch (Exception e) {
            return false;
        }
    }

    public void placeUnit(int unitId, int x, int y) {
        // Makes the same call as moveUnit, so both entry points behave alike.
        this.stage.getSprite(unitId).moveTo(x, y);
    }

    public void selectUnit(int unitId, int mode) {
        this.stage.getSprite(unitId);
    }

    public void offsetUnit(int unitId, int dx, int dy) {
        AvatarView player = this.stage.getPlayerInfo();
        // dx and dy are relative to the player's tile position.
        this.stage.getSprite(unitId).moveTo(player.getTileX() + dx, player.getTileY() + dy);
    }

    public void spawnUnitWithFlag(int id, int x, int y, int frame, int flip) {
        AvatarView sprite = this.stage.spawnSprite(id, -1);
        // Grid coordinates become fixed-point pixels: with x 3 and a cellWidth of 16, (3 << 10) *
        // 16 is 49152, which getUnitX reads back as 48.
        sprite.place((x << 10) * this.stage.getRenderer().cellWidth, (y << 10) * this.stage.getRenderer().cellHeight, frame);
        // Only flip 1 sets the animation again, this time with the sign bit over the frame, just
        // as setUnitState does for a nonzero value.
        if (flip == 1) {
            sprite.setAnimation(Integer.MIN_VALUE | frame);
        }
    }

    public void spawnUnitAt(int id, int x, int y, int frame, int mode) {
        // Places the sprite the same way as spawnUnitWithFlag but has no flip step; mode is not
        // read.
        this.stage.spawnSprite(id, -1).place((x << 10) * this.stage.getRenderer().cellWidth, (y << 10) * this.stage.getRenderer().cellHeight, frame);
    }

    public void setUnitAppearance(int id, int sceneId, int animId, int loop) {
        this.stage.getSprite(id).setAppearance(sceneId, animId, loop);
    }

    public void setUnitParams(int id, int param0, int param1, int param2) {
        this.stage.getSprite(id).setParams(param0, param1, param2);
    }

    public boolean isUnitReady(int id) {
        return this.stage.getSprite(id).isReady();
    }

    public void alignUnitTo(int unitId, int refId) {
        AvatarView sprite = this.stage.getSprite(unitId);
        AvatarView ref = this.stage.getSprite(refId);
        // Only the anchor is copied; the reference sprite itself is left alone.
        sprite.setAnchor(ref.getAnchorX(), ref.getAnchorY());
    }

    public boolean isUnitAlive(int unitId) {
        return this.stage.getSprite(unitId).isAlive();
    }

    // Types above 9 also show (ending in 1) or hide an overlay.
    public void runCommand(int type, int arg0, int arg1, int arg2, int arg3) {
        switch (type) {
            case -1:
                this.stage.onDrag(arg0, arg1);
                break;
            case 0:
                this.stage.onTimer(arg0);
                break;
            case 1:
                // Money is spent and the stage hidden only when the money covers arg0: holding 100
                // with arg0 80 leaves 20, while holding 50 spends nothing and plays sound arg2
                // instead.
                if (GameContext.getInstance().getMoney() >= arg0) {
                    GameContext.getInstance().spendMoney(arg0);
                    this.stage.onHide();
                    break;
                }
                playSound(arg2);
                break;
            case 2:
                // An arg1 of 1 starts a flash with arg0; any other arg1 stops it.
                if (arg1 == 1) {
                    this.stage.setFlash(arg0);
                    break;
                }
                this.stage.stopFlash();
                break;
            case 4:
                this.stage.getSprite(arg0).setStatus(2);
                break;
            case 5:
                // The animation flag is applied first, and only after that is the sprite given
                // status 1.
                setUnitState(arg0, arg1, arg2);
                this.stage.getSprite(arg0).setStatus(1);
                break;
            case 6:
                this.stage.getSprite(arg0).setOffset(arg1, arg2);
                break;
            case 7:
                // When both arguments are zero, the camera targets the player's position clamped
                // by the view size fields. Otherwise arg0 and arg1 are scaled by 16, offset and
                // turned into fixed point.
                if (arg0 == 0 && arg1 == 0) {
                    this.stage.setTarget(this.stage.getPlayerInfo().clampX(this.stage.viewWidthFixed), this.stage.getPlayerInfo().clampY(this.stage.viewHeightFixed));
                } else {
                    // Shift binds more loosely than minus, so this is ((arg0 << 4) - 120) << 10;
                    // arg0 10 gives (160 - 120) << 10 = 40960.
                    this.stage.setTarget((arg0 << 4) - 120 << 10, (arg1 << 4) - 160 << 10);
                }
                // The camera moves straight to the target just set, which is read back from the
                // stage's targetX and targetY fields.
                this.stage.setCamera(this.stage.targetX, this.stage.targetY);
                break;
            case 8:
                this.stage.onPointer(arg0, arg1, arg2);
                break;
            default:
                break;
        }
        // Types 3, 9 and everything above 9 do nothing inside the switch. Among the larger types,
        // 21 shows overlay 2 with all four args and 20 hides the overlay.
        if (type > 9) {
            if (type % 10 == 1) {
                this.stage.showOverlay(type / 10, arg0, arg1, arg2, arg3);
            } else {
                this.stage.hideOverlay();
            }
        }
    }

    public boolean advanceTurn() {
        GameContext ctx = GameContext.getInstance();
        int firstCount = ctx.getDeck(0).getCount();
        int secondCount = ctx.getDeck(1).getCount();
        // Both decks are refilled once either side is down to one card or none. Counts 3 and 1
        // reset and refill both decks and return true, while counts 3 and 2 change nothing and
        // return false.
        if (firstCount > 1 && secondCount > 1) {
            return false;
        }
        for (int i = 0; i < 2; i++) {
            ctx.getDeck(i).reset();
            ctx.getDeck(i).refill();
        }
        return true;
    }

    public void waitFrames(int frames) {
        this.stage.onKeyRelease(frames);
    }

    public void applyEffect(int type, int value, int country) {
        GameContext ctx = GameContext.getInstance();
        switch (type) {
            // country picks which side's deck or value changes; turns, range and money take no
            // side.
            case 2:
                ctx.addAttack(value, country);
                break;
            case 3:
                ctx.addDefense(value, country);
                break;
            case 4:
                Deck hand = ctx.getDeck(country);
                hand.addCard(value);
                // The hand is sorted again after each added card, whereas removeEffect removes a
                // card without sorting.
                hand.sort();
                break;
            case 5:
                ctx.addMorale(value, country);
                break;
            case 7:
                ctx.addTurns(value);
                break;
            case 8:
                ctx.addRange(value);
                break;
            case 9:
                // Money is scaled by 100, so value 5 adds 500, and removeEffect spends the same
                // 500 for the same value.
                ctx.addMoney(value * 100);
                break;
            default:
                break;
        }
    }

    public void removeEffect(int type, int value, int country) {
        GameContext ctx = GameContext.getInstance();
        // Mirrors applyEffect case by case, using the matching remove or spend call on the same
        // context.
        switch (type) {
            case 2:
                ctx.removeAttack(value, country);
                break;
            case 3:
                ctx.removeDefense(value, country);
                break;
            case 4:
                ctx.getDeck(country).removeCard(value);
                break;
            case 5:
                ctx.removeMorale(value, country);
                break;
            case 7:
                ctx.removeTurns(value);
                break;
            case 8:
                ctx.removeRange(value);
                break;
            case 9:
                ctx.spendMoney(value * 100);
                break;
            default:
                break;
        }
    }

    public void showText(String text) {
        this.stage.onText(text);
    }

    public void tick() {
        this.stage.onStart();
    }

    public void onPaint(int x, int y, int width, int height) {
    }

    public void onStop() {
        this.stage.stopScene();
    }

    public void onBegin() {
        this.stage.beginScene();
    }

    public boolean isReady() {
        // A paused game reports not ready, whatever the stage would say.
        if (GameState.isPaused()) {
            return false;
        }
        return this.stage.canInput();
    }

    public int getRound() {
        return this.stage.getFrame();
    }

    public void runScript(String attacker, String defender, String terrain) {
        this.stage.onInfo(attacker, defender, terrain);
    }

    public boolean isPlaying() {
        return this.stage.isBusy();
    }

    public void jumpToLabel(String label) {
    }

    public void applyCommand(int type, int param0, int param1) {
        // While paused the command is dropped entirely, so neither the deck limits nor the stage
        // see it.
        if (GameState.isPaused()) {
            return;
        }
        // For type 1, when the first stats entry is 3 or less, both decks get a limit of 1 before
        // the stage handles the command.
        if (type == 1 && GameContext.getInstance().getStats()[0] <= 3) {
            for (int i = 0; i < 2; i++) {
                GameContext.getInstance().getDeck(i).setLimit(1);
            }
        }
        this.stage.onCommand(type, param0, param1);
    }

    public int getCameraX() {
        // The camera fields are fixed point with 10 fractional bits, and the shift gives whole
        // units.
        return this.stage.cameraX >> 10;
    }

    public int getCameraY() {
        return this.stage.cameraY >> 10;
    }

    public int getCursorX() {
        // The cursor getters read the stage's view size fields and shift them down to whole units
        // in the same way.
        return this.stage.viewWidthFixed >> 10;
    }

    public int getCursorY() {
        return this.stage.viewHeightFixed >> 10;
    }

    public void setCursor(int x, int y) {
        // Uses the same conversion as runCommand type 7 but only sets the target, leaving the
        // camera where it is.
        this.stage.setTarget((x << 4) - 120 << 10, (y << 4) - 160 << 10);
    }

    public void clearStage() {
        this.stage.clearTarget();
    }

    public boolean hasWon() {
        return this.stage.isMoving();
    }

    public void onRender(int page, int pageSize, int unitId, int x, int y) {
        this.argBuffer[0] = page;
        this.argBuffer[1] = pageSize;
        this.argBuffer[2] = unitId;
        this.stage.startRoute(this.argBuffer, x, y, false);
        // If the route is already done right after startRoute, the pending zone's index and entry
        // are copied into the player held by InputHandler.
        if (this.stage.isRouteDone()) {
            this.stage.getInput();
            InputHandler.getPlayer().levelIndex = this.stage.getPendingZone().getIndex();
            this.stage.getInput();
            InputHandler.getPlayer().setEntry(this.stage.getPendingZone().getEntry());
        }
    }

    public void onTick(int delta) {
    }

    public void onReset() {
    }

    public void onEvent(int type, String param, int x, int y) {
    }

    public void onInput(int action, int key) {
    }

    public void onInit() {
    }

    public void onStart() {
    }

    public void onEnd() {
    }

    public void onTrigger(int data) {
    }
}
