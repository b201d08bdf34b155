package com.obvilio.game;


public class Saver {
    static Saver getInstance() {
        return null;
    }
    void flush() {
    }
}
