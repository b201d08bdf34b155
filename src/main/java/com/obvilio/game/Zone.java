package com.obvilio.game;

import com.obvilio.script.ScriptReader;
import java.io.IOException;
import java.io.InputStream;

public class Zone {
    static Zone read(InputStream in) throws IOException {
        return null;
    }
    int getId() {
        return 0;
    }
    int getSpriteType() {
        return 0;
    }
    boolean isEnabled() {
        return false;
    }
    void consume() {
    }
    void activate() {
    }
    void reset() {
    }
    void load() {
    }
    void dispose() {
    }
    int[] getEvent() {
        return null;
    }
    ScriptReader[] getScripts() {
        return null;
    }
    public int getIndex() {
        return 0;
    }
    public int getEntry() {
        return 0;
    }
}
