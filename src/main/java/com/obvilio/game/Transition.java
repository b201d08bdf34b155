package com.obvilio.game;


public class Transition {
    static boolean isActive() {
        return false;
    }
}
