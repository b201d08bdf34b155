package com.obvilio.game;

import com.obvilio.script.ScriptBase;
import com.obvilio.script.ScriptReader;

public class ScriptManager {
    static ScriptManager getInstance() {
        return null;
    }
    void play(ScriptReader[] scripts, ScriptBase runner) {
    }
    void stop() {
    }
    boolean isPlaying() {
        return false;
    }
    ScriptPlayer getPlayer() {
        return null;
    }
    void onPlayerFinished() {
    }
}
