package com.obvilio.game;

import com.obvilio.util.DrawUtil;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The main menu and its pages, drawn on screen 0. The mode is the command that selected it:
 * 2 the menu, 7 loading a scene, 8 a hint, 11 load game without a save, 24 options, 25 help and
 * 26 about.
 */
public class Config {
    // The commands of GameText.mainMenuItems; -1 exits.
    private static final int[] MENU_COMMANDS = { 10, 11, 24, 25, 26, -1 };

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
    private InputHandler handler;
    private int cursor;
    private String[] page;
    private boolean fromGame;

    /**
     * The overlay and background pictures are blank placeholders of screen size.
     */
    static void load() {
        Image blank = Image.createImage(240, 320);
        images = new Image[7];
        backImages = new Image[5];
        for (int i = 0; i < images.length; i++) {
            images[i] = blank;
        }
        for (int i = 0; i < backImages.length; i++) {
            backImages[i] = blank;
        }
    }

    public Config(InputHandler handler) {
        this.handler = handler;
        mode = 2;
    }

    void draw(Graphics g) {
        if (mode == 7) {
            // The loader may paint the scene underneath; the loading screen covers it.
            handler.updateStage(g);
            g.setClip(0, 0, 240, 320);
            handler.drawHint(g);
            return;
        }
        DrawUtil.fillRect(g, 0, 0, 240, 320, 0xE8DCB8);
        g.setColor(0xFFFFFF);
        if (mode == 2) {
            DrawUtil.drawList(g, 120, 100, GameText.mainMenuItems, DrawUtil.lineHeight + 8, cursor,
                    Graphics.TOP | Graphics.HCENTER);
            updateMenu();
            return;
        }
        DrawUtil.drawLines(g, 120, 60, page, DrawUtil.lineHeight + 4, -1, Graphics.TOP | Graphics.HCENTER);
        updatePage();
    }

    private void updateMenu() {
        int key = handler.getDirection();
        if (handler.isConfirmPressed()) {
            handler.clearKeys();
            if (MENU_COMMANDS[cursor] < 0) {
                handler.exitApp();
            } else {
                handler.handleCommand(MENU_COMMANDS[cursor]);
            }
        } else if (key == 1 || key == 7) {
            handler.clearKeys();
            cursor = (cursor + (key == 1 ? MENU_COMMANDS.length - 1 : 1)) % MENU_COMMANDS.length;
            DrawUtil.playCursor();
        }
    }

    /**
     * Confirm switches the sound on the options page; back leaves a page for where it was opened
     * from: the game menu, the map for a hint, otherwise the main menu.
     */
    private void updatePage() {
        if (mode == 24 && handler.isConfirmPressed()) {
            handler.clearKeys();
            DrawUtil.toggleSwitch();
            onOptions();
        } else if (handler.isBackPressed() || mode != 24 && handler.isConfirmPressed()) {
            handler.clearKeys();
            if (mode == 8) {
                handler.openScene();
            } else if (fromGame) {
                handler.openDialog();
            } else {
                select(2);
            }
        }
    }

    /**
     * Sets up the page of the mode first, so a frame never draws a mode whose page is not ready.
     */
    void select(int command) {
        fromGame = handler.lastScreenId == 3;
        switch (command) {
            case 7:
                handler.initLoading();
                break;
            case 8:
                handler.showHint = false;
                page = new String[] { GameText.hintGroups[handler.hintId % GameText.hintGroups.length] };
                break;
            case 11:
                page = new String[] { GameText.noSaveText };
                break;
            case 26:
                page = GameText.aboutText;
                break;
        }
        mode = command;
    }

    /**
     * A new game starts from the new-game state in the first scene, with no play time.
     */
    void onStart() {
        GameContext.getInstance().newGame();
        handler.restoreTime(new int[] { 0, 0 });
        select(7);
    }

    /**
     * Loads the saved scene; without a save the page says so.
     */
    void onLoad() {
        if (GameState.current.load()) {
            select(7);
        }
    }

    /**
     * The options page: the sound switch, which confirm turns on or off.
     */
    void onOptions() {
        page = new String[] { GameText.soundLabel + (DrawUtil.isSwitchOn() ? GameText.onLabel : GameText.offLabel) };
    }

    void onHelp() {
        page = GameText.helpText;
    }

    void onAbout() {
        page = GameText.aboutText;
    }
}
