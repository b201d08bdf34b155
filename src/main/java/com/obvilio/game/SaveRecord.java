/*
 * Maps level ids to boxed difficulties; get returns the Integer set for a level, or null for one
 * never set.
 */
package com.obvilio.game;

import java.util.Hashtable;

/**
 * The difficulty each level was completed at.
 */
public class SaveRecord {
    private Hashtable levels = new Hashtable();

    void set(int levelId, int difficulty) {
        levels.put(new Integer(levelId), new Integer(difficulty));
    }

    Object get(int levelId) {
        return levels.get(new Integer(levelId));
    }
}
