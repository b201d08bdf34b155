package com.obvilio.game;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Keeps the saved game in one record of the MIDP record store "progress".
 */
public class Saver {
    private static Saver instance;
    private RecordStore store;

    static Saver getInstance() {
        if (instance == null) {
            instance = new Saver();
        }
        return instance;
    }

    void write(byte[] data) throws RecordStoreException {
        RecordStore rs = open();
        if (rs.getNumRecords() == 0) {
            rs.addRecord(data, 0, data.length);
        } else {
            rs.setRecord(firstId(rs), data, 0, data.length);
        }
    }

    /**
     * The saved game, or null when there is none.
     */
    byte[] read() throws RecordStoreException {
        RecordStore rs = open();
        return rs.getNumRecords() == 0 ? null : rs.getRecord(firstId(rs));
    }

    /**
     * Closes the store, so what was written is kept before the game moves on.
     */
    void flush() {
        if (store != null) {
            try {
                store.closeRecordStore();
            } catch (RecordStoreException e) {
                e.printStackTrace();
            }
            store = null;
        }
    }

    private RecordStore open() throws RecordStoreException {
        if (store == null) {
            store = RecordStore.openRecordStore("progress", true);
        }
        return store;
    }

    private static int firstId(RecordStore rs) throws RecordStoreException {
        return rs.enumerateRecords(null, null, false).nextRecordId();
    }
}
