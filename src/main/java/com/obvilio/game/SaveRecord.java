package com.obvilio.game;


public class SaveRecord {
    public SaveRecord() {
    }
    void set(int levelId, int difficulty) {
    }
    Object get(int levelId) {
        return null;
    }
}
