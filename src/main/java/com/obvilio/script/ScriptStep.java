/*
 * Interprets one script blob command by command against a ScriptBase, pausing whenever a command
 * needs the base, a unit or a number of frames before going on. execute resumes at the saved
 * position, hands each code byte to run, and saves the position after every command. isWaiting is
 * checked before reading and after each command, and clears a wait once it is met.
 * setFinished(false) rewinds for a replay, update swaps the base, and release drops both
 * references.
 */
package com.obvilio.script;

/**
 * Runs the commands of one script blob on a ScriptBase. A command is one code byte followed by
 * its arguments, ints as 2 bytes and strings as ScriptReader.readString reads them. Text shown,
 * a unit's walk and a frame wait keep the step unfinished until the base reports it ready; the
 * step keeps its own read position, so it resumes where it stopped.
 */
public class ScriptStep {
    private ScriptReader reader;
    private ScriptBase base;
    /**
     * Reading starts at position 1, on the first run and after a rewind.
     */
    private int pos = 1;
    private boolean finished;
    // 0 nothing, 1 until the base is ready, 2 until the unit is ready, 3 for frames.
    private int waitKind;
    /**
     * Unit id that a kind-2 wait polls base.isUnitReady with.
     */
    private int waitUnit;
    /**
     * Frames left in a kind-3 wait; each isWaiting call takes one off.
     */
    private int waitCount;

    public ScriptStep(ScriptReader reader, ScriptBase base) {
        this.reader = reader;
        this.base = base;
    }

    public void execute() {
        // A finished step does nothing; a waiting one returns here, and this check also counts a
        // frame wait down.
        if (finished || isWaiting()) {
            return;
        }
        // Reading resumes from the saved pos, not from wherever the reader was left.
        reader.setPos(pos);
        while (!reader.isEnd()) {
            run(reader.readInt(1) & 0xFF);
            // Saved after each whole command, so a pause resumes at the next command.
            pos = reader.getPos();
            if (isWaiting()) {
                return;
            }
        }
        // Reached only when the blob ends with no wait pending; later calls then return at once.
        finished = true;
    }

    private boolean isWaiting() {
        // Kind 1 holds while the base is not ready, kind 2 while the unit is not ready, kind 3
        // while the count before its decrement was above zero.
        if (waitKind == 1 && !base.isReady() || waitKind == 2 && !base.isUnitReady(waitUnit)
                || waitKind == 3 && waitCount-- > 0) {
            return true;
        }
        // A met wait is cleared so later checks do not test a stale kind.
        waitKind = 0;
        return false;
    }

    /**
     * Every int argument takes 2 bytes.
     */
    private int i() {
        return reader.readInt(2);
    }

    private String s() {
        return reader.readString();
    }

    private void run(int code) {
        ScriptBase b = base;
        switch (code) {
            // Shown text holds the step until the base is ready again.
            case 1: b.showText(s()); waitKind = 1; break;
            case 2: b.playSound(i()); break;
            case 3: b.actUnit(i(), i()); break;
            case 4: b.setUnitState(i(), i(), i()); break;
            case 5: b.setUnitFacing(i(), i()); break;
            case 6: b.placeUnit(i(), i(), i()); break;
            case 7: b.offsetUnit(i(), i(), i()); break;
            case 8: b.selectUnit(i(), i()); break;
            case 9: b.spawnUnitWithFlag(i(), i(), i(), i(), i()); break;
            case 10: b.spawnUnitAt(i(), i(), i(), i(), i()); break;
            case 11: b.setUnitAppearance(i(), i(), i(), i()); break;
            case 12: b.setUnitParams(i(), i(), i(), i()); break;
            // The unit id is read and kept first, then the two move arguments in order; the step
            // then waits on that unit.
            case 13: waitUnit = i(); b.moveUnit(waitUnit, i(), i()); waitKind = 2; break;
            case 14: b.activateUnit(i()); break;
            case 15: b.createUnit(i(), s(), i(), i()); break;
            case 16: b.setPlayerUnit(i()); break;
            case 17: b.enableUnit(i()); break;
            case 18: b.disableUnit(i()); break;
            case 19: b.setUnitPoint(i(), i(), i()); break;
            case 20: b.alignUnitTo(i(), i()); break;
            case 21: b.refresh(); break;
            case 22: b.onTick(i()); break;
            case 23: b.onReset(); break;
            case 24: b.onEvent(i(), s(), i(), i()); break;
            case 25: b.runCommand(i(), i(), i(), i(), i()); break;
            case 26: b.applyEffect(i(), i(), i()); break;
            case 27: b.removeEffect(i(), i(), i()); break;
            case 28: b.advanceTurn(); break;
            case 29: b.onInput(i(), i()); break;
            case 30: b.onInit(); break;
            case 31: b.onStart(); break;
            case 32: b.onEnd(); break;
            case 33: b.onTrigger(i()); break;
            case 34: b.jumpToLabel(s()); break;
            case 35: b.tick(); break;
            case 36: b.processEvent(i(), i()); break;
            case 37: b.finish(); break;
            case 38: b.flushUnits(); break;
            // A count of 3: the check in this call leaves 2, the next two execute calls return
            // early, and the third goes on.
            case 39: waitCount = i(); b.waitFrames(waitCount); waitKind = 3; break;
            case 40: b.initStage(i(), i()); break;
            case 41: b.onPaint(i(), i(), i(), i()); break;
            case 42: b.onRender(i(), i(), i(), i(), i()); break;
            case 43: b.onBegin(); break;
            case 44: b.onResume(i()); break;
            case 45: b.saveProgress(); break;
            case 46: b.onExit(); break;
            case 47: b.onSuspend(); break;
            case 48: b.onStop(); break;
            case 49: b.setDrawColor(i(), i(), i()); break;
            case 50: b.setClipRect(i(), i(), i(), i()); break;
            case 51: b.drawLine(i(), i(), i(), i()); break;
            case 52: b.drawFrame(i(), i(), i(), i()); break;
            case 53: b.fillArea(i(), i(), i(), i()); break;
            case 54: b.drawRoundFrame(i(), i(), i(), i(), i(), i()); break;
            // Java evaluates arguments left to right, so loadImage reads its string and int before
            // the three draw ints are read.
            case 55: b.drawImage(b.loadImage(s(), i()), i(), i(), i()); break;
            case 56: b.drawText(s(), i(), i(), i()); break;
            case 57: b.onLevel(i()); break;
            case 58: b.setCursor(i(), i()); break;
            case 59: b.clearStage(); break;
            case 60: b.runScript(s(), s(), s()); break;
            case 61: b.applyCommand(i(), i(), i()); break;
            case 62: b.onClick(i(), i()); break;
            // Waits on a unit without moving it.
            case 63: waitUnit = i(); waitKind = 2; break;
            // Unknown codes are skipped and read no arguments.
            default: break;
        }
    }

    /**
     * Points the step at another base, as when the scene builds a new one.
     */
    public void update(ScriptBase base) {
        this.base = base;
    }

    public boolean isFinished() {
        return finished;
    }

    /**
     * An unfinished step starts again from its first command.
     */
    public void setFinished(boolean finished) {
        this.finished = finished;
        if (!finished) {
            pos = 1;
            // A pending wait is dropped too, so the replay does not stall on it.
            waitKind = 0;
        }
    }

    public void release() {
        // The reader cannot be set again; update can give only a new base.
        reader = null;
        base = null;
    }
}
