/*
 * Maps int record types to save records in a Hashtable, boxing each key so get and put match.
 */
package com.obvilio.game;

import java.util.Hashtable;

/**
 * Save records by record type.
 */
public class RecordTable {
    private Hashtable records = new Hashtable();

    Object get(int key) {
        return records.get(new Integer(key));
    }

    void put(int key, Object record) {
        records.put(new Integer(key), record);
    }
}
