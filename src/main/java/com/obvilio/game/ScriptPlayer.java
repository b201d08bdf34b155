/*
 * Plays a list of script steps built from readers: run executes steps from index onward, returns
 * at the first step not yet finished so the next call resumes there, and once all are finished
 * releases them and tells ScriptManager. jumpTo sets index to target - 1, which run's loop
 * increment turns into target when the jump happens inside a step's execute.
 */
package com.obvilio.game;

import com.obvilio.script.ScriptBase;
import com.obvilio.script.ScriptReader;
import com.obvilio.script.ScriptStep;

class ScriptPlayer {
    ScriptStep[] steps;
    int index = 0 ,  lastIndex;
    boolean rewinding = false;

    public int getIndex() {
        return index;
    }

    public ScriptPlayer(ScriptReader[] readers, ScriptBase base) {
        steps = new ScriptStep[readers.length];
        for (int i = 0; i < steps.length; i++) {
            steps[i] = new ScriptStep(readers[i], base);
            steps[i].setFinished(false);
        }
    }
    public final void updateAll(ScriptBase base) {
        for (int i = 0; i < steps.length; i++) {
            if (steps[i] != null) {
                steps[i].update(base);
            }
        }
    }
    private final void finish() {
        int length = steps.length;
        for (int i = 0; i < length; i++) {
            steps[i].release();
            steps[i] = null;
        }
        steps = null;
        ScriptManager.getInstance().onPlayerFinished();
    }
    /**
     * Steps from target on are marked unfinished so they run again; after the jumping step
     * finishes, run marks it unfinished too.
     */
    public final void jumpTo(int target) {
        rewinding = true;
        lastIndex = index;
        index = target - 1;
        ScriptStep[] list = steps;
        int numberScripts = list.length;
        for (int i = target; i < numberScripts; i++) {
            if (list[i].isFinished()) {
                list[i].setFinished(false);
            }
        }
    }
    public final void run() {
        try {
            for (; index < steps.length; index++) {
                ScriptStep s = steps[index];
                s.execute();
                if (!s.isFinished()) {
                    return;
                }
                if (rewinding) {
                    steps[lastIndex].setFinished(false);
                    rewinding = false;
                }
            }
            finish();
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }
}
