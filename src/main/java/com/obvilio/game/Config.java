package com.obvilio.game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Config {
    static Image[] images;
    public static Image[] backImages;
    static boolean challengeMode;
    static boolean challengeCleared;
    static int[] challengeData;
    static boolean skipIntro;
    static boolean debugMode;
    static int[] startLevels;
    int mode;
    public int drawMode;
    static void load() {
    }
    public Config(InputHandler handler) {
    }
    void draw(Graphics g) {
    }
    void select(int command) {
    }
    void onStart() {
    }
    void onLoad() {
    }
    void onOptions() {
    }
    void onSelectA() {
    }
    void onSelectB() {
    }
}
