package com.obvilio.game;


public class RecordTable {
    public RecordTable() {
    }
    Object get(int key) {
        return null;
    }
    void put(int key, Object record) {
    }
}
