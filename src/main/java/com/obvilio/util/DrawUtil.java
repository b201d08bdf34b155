package com.obvilio.util;

import com.obvilio.engine.AnimationData;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class DrawUtil {
    /**
     * Loads the font and the graphic handles the screens draw with.
     */
    public static void load() {
    }
    public static int ALIGN_LEFT_TOP;
    public static int LINE_HEIGHT;
    public static int bottomBarHeight;
    public static int cellHeight;
    public static int charWidth;
    public static int detailLevel;
    public static int fontHeight;
    public static int fontWidth;
    public static int footerHeight;
    public static int languageId;
    public static int lineGap;
    public static int lineHeight;
    public static int lineSpacing;
    public static int textAnchor;
    public static int textColor;
    public static int textWidth;
    public static Font defaultFont;
    public static int[] gradientColors;
    public static SpriteSheet sprites;
    public static SpriteSheet frameSprite;
    public static SpriteSheet cursorSprite;
    public static SpriteSheet cursorIcon;
    public static SpriteSheet iconSet;
    public static SpriteSheet iconSprite;
    public static SpriteSheet splash;
    public static SpriteSheet images;
    public static AnimationData panelAnimation;
    public static AnimationData panelSprite;
    public static void clearRect(Graphics g, int x, int y, int w, int h) {
    }
    public static void fillRect(Graphics g, int x, int y, int w, int h, int color) {
    }
    public static void fillMask(int color, int alpha) {
    }
    public static void drawPanelBackground(Graphics g, int x, int y, int w, int h) {
    }
    public static void drawFrame(Graphics g, int x, int y, int w, int h) {
    }
    public static void drawFrame(Graphics g, boolean a, boolean b, boolean c, String left, String right) {
    }
    public static void drawHeader(Graphics g, boolean a, boolean b, boolean c, String left, String right) {
    }
    public static void drawTitle(Graphics g, int kind, String[] lines) {
    }
    public static void drawTabs(Graphics g, int selected, String[] tabs) {
    }
    public static void drawMenu(Graphics g, int selected, String[] labels) {
    }
    public static void drawIcon(Graphics g, int id) {
    }
    public static void drawSoftKeys(Graphics g, int kind) {
    }
    public static void drawCursor(Graphics g, int x, int y) {
    }
    public static void drawArrows(Graphics g, int x, int y, int w, int h, boolean left, boolean right) {
    }
    public static void drawCategory(Graphics g, int selected, String[] names, int a, int b, int c, int d) {
    }
    public static void drawString(Graphics g, String s, int x, int y, int anchor) {
    }
    public static void drawText(Graphics g, String s, int x, int y, int anchor) {
    }
    public static void drawText(Graphics g, String s, int x, int y, int anchor, int color, int outline) {
    }
    public static void drawTextColored(Graphics g, String s, int x, int y, int anchor, int color, int outline) {
    }
    public static void drawCenteredText(Graphics g, String s, int x, int y, int anchor) {
    }
    public static void drawBorderedString(Graphics g, String s, int x, int y, int anchor, int color, int border) {
    }
    public static void drawList(Graphics g, int x, int y, String[] rows, int rowHeight, int selected, int anchor) {
    }
    public static void drawList(Graphics g, int x, int y, String[] rows, int rowHeight, int selected, int anchor, int[] colors) {
    }
    public static void drawColoredList(Graphics g, int x, int y, String[] rows, int rowHeight, int selected, int anchor, int[] colors) {
    }
    public static void drawColumn(Graphics g, int x, int y, String[] rows, int rowHeight, int selected, int anchor) {
    }
    public static void drawMenuList(Graphics g, int x, int y, String[] rows, int rowHeight, int selected, int anchor) {
    }
    public static void drawLines(Graphics g, int x, int y, String[] rows, int rowHeight, int selected, int anchor) {
    }
    public static void drawColoredLines(Graphics g, int x, int y, String[] rows, int rowHeight, int selected, int anchor, int[] colors) {
    }
    public static void drawStat(Graphics g, int x, int y, int value, int max, int color, int width, int kind) {
    }
    public static void drawGlyphs(Graphics g, int[] glyphs, int x, int y, int anchor, int count) {
    }
    public static void drawVerticalChars(Graphics g, char[] chars, int x, int y, int count) {
    }
    public static void drawVerticalText(Graphics g, char[] chars, int x, int y) {
    }
    public static String formatText(String s) {
        return null;
    }
    public static String[] wrapText(String s, int maxChars) {
        return null;
    }
    public static StringBuffer getBuffer() {
        return null;
    }
    public static StringBuffer newBuffer() {
        return null;
    }
    public static int getBarValue() {
        return 0;
    }
    public static int getLanguageId() {
        return 0;
    }
    public static int getMargin() {
        return 0;
    }
    public static boolean isSwitchOn() {
        return false;
    }
    public static void toggleSwitch() {
    }
    public static void setOffset(int x, int y) {
    }
    public static void resetTransition() {
    }
    public static void resetScroll() {
    }
    public static void requestRepaint() {
    }
    public static void onCursorMove() {
    }
    public static void onSelectionChanged() {
    }
    public static void release() {
    }
    public static int nextRandom() {
        return 0;
    }
    public static int randomInt(int range, boolean flag) {
        return 0;
    }
    public static int randomPercent() {
        return 0;
    }
    public static int pickIndex(int count, boolean flag) {
        return 0;
    }
    public static void playSound(int id, int loop) {
    }
    public static void playCursor() {
    }
    public static void stopAll() {
    }
    public static void drawWrapped(Graphics g, String s, int x, int y, int lineHeight, int height, int anchor, int color) {
    }
    public static void drawWrappedText(Graphics g, String s, int x, int y, int lineHeight, int height, int width, int color) {
    }
    public static void drawWrappedText(Graphics g, int x, int y, int charW, int lineH, String s, int start, int charsPerLine, int lines, int color) {
    }
    public static boolean drawTypewriterText(Graphics g, int x, int y, int charW, int lineH, String s, int shown, int charsPerLine, int color, int line) {
        return false;
    }
    public static void drawTextBox(Graphics g, String s, int x, int y, int lineHeight, int height, int gap, int color) {
    }
    public static void drawTextArea(Graphics g, String s, int x, int y, int lineHeight, int height, int gap, int color) {
    }
    public static void drawDetail(Graphics g, String s, int x, int y, int lineHeight, int height, int anchor, int color) {
    }
}
