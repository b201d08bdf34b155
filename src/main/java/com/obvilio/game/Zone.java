package com.obvilio.game;

import com.obvilio.script.ScriptReader;
import com.obvilio.util.ResourceReader;

import java.io.IOException;
import java.io.InputStream;

/**
 * A rectangle of a scene, in map pixels, with the sprite type it spawns and the scripts its event
 * runs. Record: s16 id, u8 sprite type, s16 x, y, width, height, s8 enabled, s8 event kind,
 * s8 index, s8 entry, u8 script count and that many script blobs.
 */
public class Zone {
    private int id;
    private int spriteType;
    int x;
    int y;
    int width;
    int height;
    private boolean startEnabled;
    private boolean enabled;
    private int[] event;
    private int index;
    private int entry;
    private ScriptReader[] scripts;
    /**
     * Set while the player is outside, so stepping in counts once per visit.
     */
    boolean armed;

    private Zone() {
    }

    /**
     * An enabled zone that runs the scripts as its event.
     */
    Zone(ScriptReader[] scripts) {
        this.scripts = scripts;
        event = new int[] { 1 };
        startEnabled = true;
        reset();
    }

    static Zone read(InputStream in) throws IOException {
        Zone zone = new Zone();
        zone.id = ResourceReader.readShort(in);
        zone.spriteType = ResourceReader.readByte(in) & 0xFF;
        zone.x = ResourceReader.readShort(in);
        zone.y = ResourceReader.readShort(in);
        zone.width = ResourceReader.readShort(in);
        zone.height = ResourceReader.readShort(in);
        zone.startEnabled = ResourceReader.readByte(in) != 0;
        zone.event = new int[] { ResourceReader.readByte(in) };
        zone.index = ResourceReader.readByte(in);
        zone.entry = ResourceReader.readByte(in);
        int n = ResourceReader.readByte(in) & 0xFF;
        if (n > 0) {
            zone.scripts = new ScriptReader[n];
            for (int i = 0; i < n; i++) {
                zone.scripts[i] = ScriptReader.fromStream(in);
            }
        }
        zone.reset();
        return zone;
    }

    int getId() {
        return id;
    }

    int getSpriteType() {
        return spriteType;
    }

    boolean isEnabled() {
        return enabled;
    }

    /**
     * A zone that has spawned its sprite spawns no second one until it is reset.
     */
    void consume() {
        enabled = false;
    }

    void activate() {
        enabled = true;
    }

    void reset() {
        enabled = startEnabled;
        armed = false;
    }

    /**
     * Rewinds the scripts so the event plays from its start.
     */
    void load() {
        for (int i = 0; scripts != null && i < scripts.length; i++) {
            scripts[i].reset();
        }
    }

    void dispose() {
        scripts = null;
    }

    int[] getEvent() {
        return event;
    }

    ScriptReader[] getScripts() {
        return scripts;
    }

    public int getIndex() {
        return index;
    }

    public int getEntry() {
        return entry;
    }
}
