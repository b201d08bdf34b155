package com.obvilio.game;


public class GameUnit {
    public void setState(int state) {
    }
}
