package com.obvilio.util;

import com.obvilio.engine.AnimationData;
import com.obvilio.engine.Sprite;
import com.obvilio.game.InputHandler;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;

/**
 * Shared drawing helpers of the 240x320 screens: the font and its metrics, text, lists, screen
 * frames, the graphic handles, random numbers, a shared text buffer and the sound switch.
 */
public class DrawUtil {
    private static final int LEFT_TOP = Graphics.LEFT | Graphics.TOP;
    // Palette of the menu screens: dark text on parchment, light text on the brown bars.
    private static final int TEXT = 0x000000;
    private static final int SCREEN_BG = 0xF2E2B6;
    private static final int PANEL_BG = 0xFBF3DA;
    private static final int BAR_BG = 0x6B4A2B;
    private static final int BAR_TEXT = 0xFDFDFD;
    private static final int SELECTED = 0xFF7200;
    private static final int OUTLINE = 0xFFFFFF;
    private static final String OK_LABEL = "确定";
    private static final String BACK_LABEL = "返回";
    // A text longer than its box moves on one line every SCROLL_FRAMES draws.
    private static final int SCROLL_FRAMES = 15;
    private static final int MASK_ROWS = 16;
    private static final int CURSOR_SOUND = 1;

    public static int ALIGN_LEFT_TOP = LEFT_TOP;
    /** Row height of the menu lists. */
    public static int LINE_HEIGHT;
    /** Height of the soft-key bar at the bottom (and of the title bar at the top). */
    public static int bottomBarHeight;
    public static int cellHeight;
    /** Width of one CJK glyph. */
    public static int charWidth;
    /** Above 50 the second party member's view takes its second state. */
    public static int detailLevel = 100;
    public static int fontHeight;
    public static int fontWidth;
    public static int footerHeight;
    /** Above 50 the primary label set is used. */
    public static int languageId = 100;
    /** Extra pixels between the lines of a text box. */
    public static int lineGap;
    public static int lineHeight;
    /** Row height of the TextPanel menus and tables. */
    public static int lineSpacing;
    public static int textAnchor = LEFT_TOP;
    /**
     * Colour of detail text. ItemUseScreen passes it where drawWrappedText takes the glyph width,
     * and 0 there means the font's glyph width.
     */
    public static int textColor = TEXT;
    /** Glyph width ItemMenuScreen wraps its descriptions with. */
    public static int textWidth;
    public static Font defaultFont;
    /** Lines drawn down the map menu bar. */
    public static int[] gradientColors = new int[22];

    static {
        // Dark to lighter brown down the in-map menu bar, one colour a line.
        for (int i = 0; i < gradientColors.length; i++) {
            gradientColors[i] = 0x402A14 + (i * 4 << 16) + (i * 3 << 8) + i * 2;
        }
    }
    /** Loading bar pieces and tiles, and the item menu panels and popups (animation 22). */
    public static SpriteSheet sprites;
    /** Panel frames of the text panels (animation 20). */
    public static SpriteSheet frameSprite;
    /** Sprite 21: party cursor, menu icons, row icons and the image sizes the panels lay out by. */
    public static SpriteSheet cursorSprite;
    public static SpriteSheet cursorIcon;
    public static SpriteSheet iconSet;
    public static SpriteSheet iconSprite;
    /** Splash animation of the game menu (animation 22). */
    public static SpriteSheet splash;
    public static SpriteSheet images;
    /** Party panels of the item screens (animation 20). */
    public static AnimationData panelAnimation;
    public static AnimationData panelSprite;

    private static final Random random = new Random();
    private static StringBuffer buffer = new StringBuffer();
    // Rows of the translucent colour drawPanelBackground lays over the screen.
    private static final int[] mask = new int[240 * MASK_ROWS];
    private static int scrollTicks;
    private static int offsetX;
    private static int offsetY;
    private static boolean soundOn = true;
    // Sound id of the active looping request, or -1.
    private static int loopId = -1;

    /**
     * Loads the font and the graphic handles the screens draw with.
     */
    public static void load() {
        defaultFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
        fontHeight = defaultFont.getHeight();
        fontWidth = defaultFont.charWidth('\u725b');
        charWidth = fontWidth;
        textWidth = fontWidth;
        lineHeight = fontHeight + 4;
        LINE_HEIGHT = lineHeight;
        lineSpacing = fontHeight + 6;
        lineGap = 2;
        cellHeight = fontHeight + 4;
        footerHeight = cellHeight;
        bottomBarHeight = cellHeight;
        fillMask(0x362B65, 85);

        frameSprite = new SpriteSheet(20);
        panelAnimation = AnimationData.loadAnimation(20, 1);
        panelSprite = panelAnimation;
        iconSet = new SpriteSheet(21);
        cursorSprite = iconSet;
        cursorIcon = iconSet;
        iconSprite = iconSet;
        images = iconSet;
        sprites = new SpriteSheet(22);
        splash = sprites;
    }

    /**
     * Drops the graphic handles and the shared buffer, and stops the sound.
     */
    public static void release() {
        stopAll();
        sprites = null;
        frameSprite = null;
        cursorSprite = null;
        cursorIcon = null;
        iconSet = null;
        iconSprite = null;
        splash = null;
        images = null;
        panelAnimation = null;
        panelSprite = null;
        buffer = new StringBuffer();
    }

    // ---------------------------------------------------------------------------------------
    // Fills
    // ---------------------------------------------------------------------------------------

    /**
     * Clears what earlier drawing left on g: the translation goes back to the origin and the clip
     * becomes the rectangle. Nothing is painted, so the map stays visible behind its menu bar.
     */
    public static void clearRect(Graphics g, int x, int y, int w, int h) {
        g.translate(-g.getTranslateX(), -g.getTranslateY());
        g.setClip(x, y, w, h);
    }

    public static void fillRect(Graphics g, int x, int y, int w, int h, int color) {
        g.setColor(color);
        g.fillRect(x, y, w, h);
    }

    /**
     * Sets the colour and the opacity (in percent) that drawPanelBackground lays over the screen
     * behind a panel.
     */
    public static void fillMask(int color, int alpha) {
        int argb = (alpha * 255 / 100) << 24 | (color & 0xFFFFFF);
        for (int i = 0; i < mask.length; i++) {
            mask[i] = argb;
        }
    }

    /**
     * Darkens the rectangle (at most 240 wide) with the colour of the last fillMask.
     */
    public static void drawPanelBackground(Graphics g, int x, int y, int w, int h) {
        g.setClip(0, 0, 240, 320);
        for (int row = 0; row < h; row += MASK_ROWS) {
            g.drawRGB(mask, 0, w, x, y + row, w, Math.min(MASK_ROWS, h - row), true);
        }
    }

    // ---------------------------------------------------------------------------------------
    // Screen frames, bars and marks
    // ---------------------------------------------------------------------------------------

    /**
     * Frame of the loading screen's newest tile, shifted by the offset of setOffset.
     */
    public static void drawFrame(Graphics g, int x, int y, int w, int h) {
        g.setColor(0xFFEA96);
        g.drawRect(x + offsetX, y + offsetY, w - 1, h - 1);
        g.drawRect(x + offsetX + 1, y + offsetY + 1, w - 3, h - 3);
    }

    /**
     * Background of a menu screen with its title bar. paged draws the right text (the page) with
     * arrows around it, panels draws the list panel (y 46 to 194) and the detail panel (from
     * y 232), and showLeft draws the left text (the money).
     */
    public static void drawFrame(Graphics g, boolean paged, boolean panels, boolean showLeft,
            String left, String right) {
        g.setClip(0, 0, 240, 320);
        fillRect(g, 0, 0, 240, 320, SCREEN_BG);
        fillRect(g, 0, 0, 240, bottomBarHeight, BAR_BG);
        g.drawRect(0, 0, 239, 319);
        if (panels) {
            drawPanel(g, 6, 46, 228, 148);
            drawPanel(g, 6, 232, 228, 320 - 232 - footerHeight - 3);
        }
        int y = bottomBarHeight + 2;
        g.setColor(TEXT);
        if (showLeft) {
            g.drawString(left, 8, y, LEFT_TOP);
        }
        if (paged) {
            g.setColor(TEXT);
            g.drawString(right, 222, y, Graphics.RIGHT | Graphics.TOP);
            int half = defaultFont.stringWidth(right) / 2;
            drawArrows(g, 222 - half, y, half, fontHeight, true, true);
        }
    }

    public static void drawHeader(Graphics g, boolean paged, boolean panels, boolean showLeft,
            String left, String right) {
        drawFrame(g, paged, panels, showLeft, left, right);
    }

    private static void drawPanel(Graphics g, int x, int y, int w, int h) {
        fillRect(g, x, y, w, h, PANEL_BG);
        g.setColor(BAR_BG);
        g.drawRect(x, y, w - 1, h - 1);
    }

    /**
     * Draws a title in the title bar; kind picks the line, and kinds past the end take the last.
     */
    public static void drawTitle(Graphics g, int kind, String[] lines) {
        g.setColor(BAR_TEXT);
        g.drawString(lines[Math.min(kind, lines.length - 1)], 120, 2,
                Graphics.HCENTER | Graphics.TOP);
    }

    /**
     * Splits the title bar among the tabs; the selected one is drawn on a light tab.
     */
    public static void drawTabs(Graphics g, int selected, String[] tabs) {
        int w = 240 / tabs.length;
        for (int i = 0; i < tabs.length; i++) {
            if (i == selected) {
                fillRect(g, i * w + 2, 2, w - 4, bottomBarHeight - 2, SCREEN_BG);
                g.setColor(TEXT);
            } else {
                g.setColor(BAR_TEXT);
            }
            g.drawString(tabs[i], i * w + w / 2, 2, Graphics.HCENTER | Graphics.TOP);
        }
    }

    public static void drawMenu(Graphics g, int selected, String[] labels) {
        drawTabs(g, selected, labels);
    }

    /**
     * Row of category tabs, w wide and step apart from x, standing on y; the selected one is
     * filled.
     */
    public static void drawCategory(Graphics g, int selected, String[] names, int x, int y, int w,
            int step) {
        int h = fontHeight + 4;
        for (int i = 0; i < names.length; i++) {
            int left = x + i * step;
            if (i == selected) {
                fillRect(g, left, y - h, w, h, SELECTED);
                g.setColor(OUTLINE);
            } else {
                g.setColor(TEXT);
                g.drawRect(left, y - h, w - 1, h - 1);
            }
            g.drawString(names[i], left + w / 2, y - h + 2, Graphics.HCENTER | Graphics.TOP);
        }
    }

    /**
     * Soft-key bar: kinds 1 and 21 (nothing to use) only go back, the others also confirm.
     */
    public static void drawSoftKeys(Graphics g, int kind) {
        drawKeyBar(g, kind == 1 || kind == 21 ? "" : OK_LABEL);
    }

    /**
     * Soft-key bar of the screens that do not call drawSoftKeys: 6 the option list, 61 the option
     * text page, 7 the info page, 21 the shop list. The two text pages only go back.
     */
    public static void drawSoftKeyBar(Graphics g, int id) {
        drawKeyBar(g, id == 7 || id == 61 ? "" : OK_LABEL);
    }

    private static void drawKeyBar(Graphics g, String left) {
        g.setClip(0, 0, 240, 320);
        fillRect(g, 0, 320 - footerHeight, 240, footerHeight, BAR_BG);
        g.setColor(BAR_TEXT);
        g.drawString(left, 4, 318, Graphics.LEFT | Graphics.BOTTOM);
        g.drawString(BACK_LABEL, 236, 318, Graphics.RIGHT | Graphics.BOTTOM);
    }

    /**
     * Cursor pointing right at x, centred on y.
     */
    public static void drawCursor(Graphics g, int x, int y) {
        g.setColor(SELECTED);
        g.fillTriangle(x - 10, y - 5, x - 10, y + 5, x - 3, y);
    }

    /**
     * Arrows pointing left and right, w pixels either side of x, centred in the row y to y + h.
     */
    public static void drawArrows(Graphics g, int x, int y, int w, int h, boolean left,
            boolean right) {
        int cy = y + h / 2;
        g.setColor(SELECTED);
        if (left) {
            g.fillTriangle(x - w - 3, cy - 4, x - w - 3, cy + 4, x - w - 8, cy);
        }
        if (right) {
            g.fillTriangle(x + w + 3, cy - 4, x + w + 3, cy + 4, x + w + 8, cy);
        }
    }

    /**
     * A bar of width pixels filled value / max, with "value/max" left of it. A negative value
     * draws max as a gain ("+30") instead. color 10 is the green palette; otherwise kind 2 is red
     * (hit points) and other kinds blue.
     */
    public static void drawStat(Graphics g, int x, int y, int value, int max, int color, int width,
            int kind) {
        int rgb = color >= 10 ? 0x2FA52F : kind == 2 ? 0xD8322A : 0x3A6FE0;
        if (value < 0) {
            drawBorderedString(g, "+" + max, x, y, LEFT_TOP, rgb, OUTLINE);
            return;
        }
        g.setColor(TEXT);
        g.drawString(value + "/" + max, x - 4, y, Graphics.RIGHT | Graphics.TOP);
        int barY = y + (fontHeight - 6) / 2;
        g.drawRect(x, barY, width, 5);
        g.setColor(rgb);
        g.fillRect(x + 1, barY + 1, max > 0 ? (width - 1) * Math.min(value, max) / max : 0, 4);
    }

    // ---------------------------------------------------------------------------------------
    // Text
    // ---------------------------------------------------------------------------------------

    /**
     * Draws s in the current colour.
     */
    public static void drawString(Graphics g, String s, int x, int y, int anchor) {
        g.drawString(s, x, y, anchor);
    }

    public static void drawText(Graphics g, String s, int x, int y, int anchor) {
        g.drawString(s, x, y, anchor);
    }

    public static void drawCenteredText(Graphics g, String s, int x, int y, int anchor) {
        g.drawString(s, x, y, anchor);
    }

    /**
     * Draws s in color with a one-pixel outline in outline.
     */
    public static void drawText(Graphics g, String s, int x, int y, int anchor, int color,
            int outline) {
        drawBorderedString(g, s, x, y, anchor, color, outline);
    }

    public static void drawTextColored(Graphics g, String s, int x, int y, int anchor, int color,
            int outline) {
        drawBorderedString(g, s, x, y, anchor, color, outline);
    }

    public static void drawBorderedString(Graphics g, String s, int x, int y, int anchor,
            int color, int border) {
        g.setColor(border);
        g.drawString(s, x - 1, y, anchor);
        g.drawString(s, x + 1, y, anchor);
        g.drawString(s, x, y - 1, anchor);
        g.drawString(s, x, y + 1, anchor);
        g.setColor(color);
        g.drawString(s, x, y, anchor);
    }

    /**
     * Draws count glyph frames of sprite 127 top-down from x, y (TextPanel's frame text).
     */
    public static void drawGlyphs(Graphics g, int[] glyphs, int x, int y, int anchor, int count) {
        Sprite font = Sprite.getSprite(127);
        for (int i = 0; i < count && i < glyphs.length; i++) {
            font.drawAnchored(g, x, y, glyphs[i], anchor);
            y += font.getFrameHeight(glyphs[i]);
        }
    }

    /**
     * Draws the first count chars in a column centred on x, from y down, in light text.
     */
    public static void drawVerticalChars(Graphics g, char[] chars, int x, int y, int count) {
        g.setColor(BAR_TEXT);
        for (int i = 0; i < count && i < chars.length; i++) {
            g.drawChar(chars[i], x, y + i * fontHeight, Graphics.HCENTER | Graphics.TOP);
        }
    }

    public static void drawVerticalText(Graphics g, char[] chars, int x, int y) {
        drawVerticalChars(g, chars, x, y, chars.length);
    }

    // ---------------------------------------------------------------------------------------
    // Lists
    // ---------------------------------------------------------------------------------------

    /**
     * Draws the rows top-down rowHeight apart in black; the selected row (-1 for none) is orange
     * with a white outline.
     */
    public static void drawList(Graphics g, int x, int y, String[] rows, int rowHeight,
            int selected, int anchor) {
        drawRows(g, x, y, rows, rowHeight, selected, anchor, null);
    }

    /**
     * Like drawList, with colors giving each row's colour.
     */
    public static void drawList(Graphics g, int x, int y, String[] rows, int rowHeight,
            int selected, int anchor, int[] colors) {
        drawRows(g, x, y, rows, rowHeight, selected, anchor, colors);
    }

    public static void drawColoredList(Graphics g, int x, int y, String[] rows, int rowHeight,
            int selected, int anchor, int[] colors) {
        drawRows(g, x, y, rows, rowHeight, selected, anchor, colors);
    }

    public static void drawColoredLines(Graphics g, int x, int y, String[] rows, int rowHeight,
            int selected, int anchor, int[] colors) {
        drawRows(g, x, y, rows, rowHeight, selected, anchor, colors);
    }

    public static void drawColumn(Graphics g, int x, int y, String[] rows, int rowHeight,
            int selected, int anchor) {
        drawRows(g, x, y, rows, rowHeight, selected, anchor, null);
    }

    public static void drawMenuList(Graphics g, int x, int y, String[] rows, int rowHeight,
            int selected, int anchor) {
        drawRows(g, x, y, rows, rowHeight, selected, anchor, null);
    }

    public static void drawLines(Graphics g, int x, int y, String[] rows, int rowHeight,
            int selected, int anchor) {
        drawRows(g, x, y, rows, rowHeight, selected, anchor, null);
    }

    private static void drawRows(Graphics g, int x, int y, String[] rows, int rowHeight,
            int selected, int anchor, int[] colors) {
        for (int i = 0; i < rows.length; i++) {
            if (i == selected) {
                drawBorderedString(g, rows[i], x, y, anchor, SELECTED, OUTLINE);
            } else {
                g.setColor(colors == null ? TEXT : colors[i]);
                g.drawString(rows[i], x, y, anchor);
            }
            y += rowHeight;
        }
    }

    // ---------------------------------------------------------------------------------------
    // Wrapped text
    // ---------------------------------------------------------------------------------------

    /**
     * Removes the line breaks, so TextPanel can cut the text into pages by length.
     */
    public static String formatText(String s) {
        StringBuffer out = new StringBuffer(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c != '\n' && c != '\r') {
                out.append(c);
            }
        }
        return out.toString();
    }

    /**
     * Cuts s into lines of at most maxChars characters, and at every '\n'.
     */
    public static String[] wrapText(String s, int maxChars) {
        maxChars = Math.max(1, maxChars);
        Vector lines = new Vector();
        int start = 0;
        while (start < s.length()) {
            int end = Math.min(start + maxChars, s.length());
            int br = s.indexOf('\n', start);
            if (br >= 0 && br < end) {
                lines.addElement(s.substring(start, br));
                start = br + 1;
            } else {
                lines.addElement(s.substring(start, end));
                start = end;
            }
        }
        String[] out = new String[lines.size()];
        lines.copyInto(out);
        return out;
    }

    /**
     * Text wrapped in a box from x to 240 - x, the lines lineHeight apart and drawn with anchor.
     */
    public static void drawWrapped(Graphics g, String s, int x, int y, int lineHeight, int height,
            int anchor, int color) {
        drawBox(g, s, x, y, lineHeight, height, fontWidth, anchor, color);
    }

    public static void drawDetail(Graphics g, String s, int x, int y, int lineHeight, int height,
            int anchor, int color) {
        drawBox(g, s, x, y, lineHeight, height, fontWidth, anchor, color);
    }

    /**
     * Text wrapped in a box from x to 240 - x, the lines lineHeight + gap apart.
     */
    public static void drawTextBox(Graphics g, String s, int x, int y, int lineHeight, int height,
            int gap, int color) {
        drawBox(g, s, x, y, lineHeight + gap, height, fontWidth, LEFT_TOP, color);
    }

    public static void drawTextArea(Graphics g, String s, int x, int y, int lineHeight, int height,
            int gap, int color) {
        drawBox(g, s, x, y, lineHeight + gap, height, fontWidth, LEFT_TOP, color);
    }

    /**
     * Text wrapped in a box from x to 240 - x, counting charW pixels a character (0 or less: the
     * font's glyph width).
     */
    public static void drawWrappedText(Graphics g, String s, int x, int y, int lineHeight,
            int height, int charW, int color) {
        drawBox(g, s, x, y, lineHeight, height, charW > 0 ? charW : fontWidth, LEFT_TOP, color);
    }

    /**
     * Draws the lines that fit in height. A longer text scrolls a line at a time and starts over;
     * resetScroll brings it back to its first line.
     */
    private static void drawBox(Graphics g, String s, int x, int y, int step, int height,
            int charW, int anchor, int color) {
        String[] lines = wrapText(s, (240 - 2 * x) / charW);
        int visible = Math.max(1, height / step);
        int first = 0;
        if (lines.length > visible) {
            first = scrollTicks++ / SCROLL_FRAMES % (lines.length - visible + 1);
        }
        g.setColor(color);
        for (int i = 0; i < visible && first + i < lines.length; i++) {
            g.drawString(lines[first + i], x, y + i * step, anchor);
        }
    }

    /**
     * Draws rows of charsPerLine characters of s from start, at most lines rows, the characters
     * charW apart and the rows lineH apart.
     */
    public static void drawWrappedText(Graphics g, int x, int y, int charW, int lineH, String s,
            int start, int charsPerLine, int lines, int color) {
        g.setColor(color);
        drawGrid(g, s, start, Math.min(s.length(), start + charsPerLine * lines), x, y, charW,
                lineH, charsPerLine);
    }

    /**
     * Draws the first shown characters of a page laid out like drawWrappedText, and tells whether
     * the whole page is shown. line is the page index; the caller cuts the pages itself.
     */
    public static boolean drawTypewriterText(Graphics g, int x, int y, int charW, int lineH,
            String s, int shown, int charsPerLine, int color, int line) {
        g.setColor(color);
        drawGrid(g, s, 0, Math.min(s.length(), shown), x, y, charW, lineH, charsPerLine);
        return shown >= s.length();
    }

    private static void drawGrid(Graphics g, String s, int start, int end, int x, int y,
            int charW, int lineH, int charsPerLine) {
        for (int i = start; i < end; i++) {
            int k = i - start;
            g.drawChar(s.charAt(i), x + k % charsPerLine * charW, y + k / charsPerLine * lineH,
                    LEFT_TOP);
        }
    }

    // ---------------------------------------------------------------------------------------
    // Values, buffers, offsets and cursor feedback
    // ---------------------------------------------------------------------------------------

    /**
     * The shared buffer, emptied. Take its text before the next call.
     */
    public static StringBuffer getBuffer() {
        buffer.setLength(0);
        return buffer;
    }

    public static StringBuffer newBuffer() {
        return getBuffer();
    }

    /**
     * Fill of the panels' bars out of 80: always full.
     */
    public static int getBarValue() {
        return 80;
    }

    public static int getLanguageId() {
        return languageId;
    }

    /**
     * Padding above and below a TextPanel list.
     */
    public static int getMargin() {
        return 6;
    }

    /**
     * Keeps the offset drawFrame(g, x, y, w, h) shifts by (the loading screen drops its tiles in).
     */
    public static void setOffset(int x, int y) {
        offsetX = x;
        offsetY = y;
    }

    public static void resetTransition() {
        setOffset(0, 0);
    }

    /**
     * Brings the long texts of the wrapped boxes back to their first line.
     */
    public static void resetScroll() {
        scrollTicks = 0;
    }

    public static void onSelectionChanged() {
        resetScroll();
    }

    public static void requestRepaint() {
        resetScroll();
        InputHandler.getInstance().repaint();
    }

    /**
     * A new row was chosen: its text starts from the top, and the cursor sound plays.
     */
    public static void playCursor() {
        resetScroll();
        playSound(CURSOR_SOUND, 0);
    }

    public static void onCursorMove() {
        playCursor();
    }

    // ---------------------------------------------------------------------------------------
    // Random numbers
    // ---------------------------------------------------------------------------------------

    /**
     * Any int, negative ones included.
     */
    public static int nextRandom() {
        return random.nextInt();
    }

    /**
     * An int in [0, range), or 0 when range is 0 or less. Every caller passes true for flag.
     */
    public static int randomInt(int range, boolean flag) {
        return range > 0 ? random.nextInt(range) : 0;
    }

    public static int randomPercent() {
        return random.nextInt(100);
    }

    public static int pickIndex(int count, boolean flag) {
        return randomInt(count, flag);
    }

    // ---------------------------------------------------------------------------------------
    // Sound
    // ---------------------------------------------------------------------------------------

    public static boolean isSwitchOn() {
        return soundOn;
    }

    /**
     * Turns the sound off or on; turning it on plays the active looping request again.
     */
    public static void toggleSwitch() {
        soundOn = !soundOn;
        if (soundOn && loopId >= 0) {
            playSound(loopId, -1);
        }
    }

    /**
     * Plays a short tone for sound id, nothing while the switch is off. A loop of -1 marks a
     * looping request (a scene's music) that stays active until stopAll. Where the device cannot
     * play, the game goes on silently.
     */
    public static void playSound(int id, int loop) {
        if (loop < 0) {
            loopId = id;
        }
        if (!soundOn) {
            return;
        }
        try {
            Manager.playTone(60 + id % 48, loop < 0 ? 400 : 80, 60);
        } catch (Exception e) {
        }
    }

    public static void stopAll() {
        loopId = -1;
    }
}
