/*
 * Forwards script calls to the GameView given at construction, and keeps ScriptBase's no-op
 * defaults for every unit command it does not override. canSkip always answers false.
 */
package com.obvilio.script;

import com.obvilio.game.GameUnit;
import com.obvilio.game.GameView;

import javax.microedition.lcdui.Graphics;

public class GameScript extends ScriptBase {
    private GameView game;

    public GameScript(Graphics g, GameView game) {
        super(g);
        this.game = game;
    }

    public void createUnit(int unitId, String name, int x, int y) {
        this.game.addUnit(unitId, name, x, y);
    }

    public boolean canSkip() {
        return false;
    }

    public boolean isReady() {
        return this.game.isReady();
    }

    public void setUnitState(int unitId, int state, int value) {
        // Units that findUnit cannot find are skipped, and value is ignored, so only state reaches
        // the unit.
        GameUnit unit = this.game.findUnit(unitId);
        if (unit != null) {
            unit.setState(state);
        }
    }

    public void showText(String text) {
        this.game.showText(text);
    }

    public int getRound() {
        return this.game.getRound();
    }

    public void runScript(String script, String callback, String extra) {
        this.game.runScript(script, callback, extra);
    }
}
