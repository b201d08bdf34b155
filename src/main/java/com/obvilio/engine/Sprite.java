/*
 * Provides a base for frame-based sprites plus a static cache of 310 sprite slots, each with a
 * lock value. Per-frame size tables let the anchored helpers shift x and y before they hand off to
 * a subclass's drawFrame or drawFrameRegion. loadSprite fills a slot from a resource bundle on
 * first use and returns the cached sprite afterwards. getSprite only reads the cache and returns
 * null for a slot not yet loaded.
 */
package com.obvilio.engine;

import com.obvilio.util.ResourceReader;

import java.io.InputStream;

import javax.microedition.lcdui.Graphics;

public abstract class Sprite {

    protected int imageCount;
    protected int imageWidth;
    protected int imageHeight;
    protected short frameCount;
    protected short[] cropX;
    protected short[] cropY;
    /**
     * Indexed by frame number, and read by the anchored helpers with the frame's low 12 bits.
     */
    protected short[] frameWidth;
    protected short[] frameHeight;
    protected static int mirrorBit = 0;
    /**
     * Indexed by sprite id, with locks holding the lock value for the same slot.
     */
    protected static Sprite[] cache = new Sprite[310];
    protected static int[] locks = new int[cache.length];

    protected Sprite() {
    }

    public final int getFrameWidth(int index) {
        return frameWidth[index];
    }

    public final int getFrameHeight(int index) {
        return frameHeight[index];
    }

    /**
     * Only the HCENTER, LEFT and RIGHT bits count. HCENTER moves x left by half the width, and RIGHT by
     * the full width. For example, width 30 centred gives x - 15. Any other combination leaves x
     * unchanged.
     */
    private final int adjustX(int x, int dx, int anchor) {
        switch (anchor & (Graphics.HCENTER | Graphics.LEFT | Graphics.RIGHT)) {
            case Graphics.HCENTER: {
                x -= dx >> 1;
                break;
            }
            case Graphics.RIGHT: {
                x -= dx;
                break;
            }
        }
        return x;
    }

    /**
     * The VCENTER, TOP and BOTTOM bits shift y the same way adjustX shifts x.
     */
    private final int adjustY(int y, int dy, int anchor) {
        switch (anchor & (Graphics.VCENTER | Graphics.TOP | Graphics.BOTTOM)) {
            case Graphics.VCENTER: {
                y -= dy >> 1;
                break;
            }
            case Graphics.BOTTOM: {
                y -= dy;
                break;
            }
        }
        return y;
    }

    public void drawAnchored(Graphics g, int x, int y, int frame, int anchor) {
        // Only the low 12 bits of frame index the size tables. The full value is passed on.
        drawFrame(g, adjustX(x, frameWidth[frame & 0xFFF], anchor), adjustY(y, frameHeight[frame & 0xFFF], anchor), frame, 0, 0, false);
    }

    /**
     * The mirror bits 0x80000000 and 0x40000000 ride in frame.
     */
    public void draw(Graphics g, int x, int y, int frame) {
        drawFrame(g, x, y, frame, 0, 0, false);
    }

    public void drawRegion(Graphics g, int x, int y, int frame, int imageIndex, int extra) {
        drawFrame(g, x, y, frame, imageIndex, extra, false);
    }

    /**
     * Anchors the same way as drawAnchored, then passes the clip rectangle through to
     * drawFrameRegion.
     */
    public void drawAnchoredRegion(Graphics g, int x, int y, int frame, int anchor, int clipX, int clipY, int clipW, int clipH) {
        drawFrameRegion(g, adjustX(x, frameWidth[frame & 0xFFF], anchor), adjustY(y, frameHeight[frame & 0xFFF], anchor), frame, 0, 0, clipX, clipY, clipW, clipH);
    }

    public abstract void drawFrame(Graphics g, int x, int y, int frame, int imageIndex, int extra, boolean extraFlag);

    public abstract void drawFrameRegion(Graphics g, int x, int y, int frame, int imageIndex, int extra, int clipX, int clipY, int clipW, int clipH);

    public abstract void drawFrameAt(Graphics g, int x, int y, int frame, int imageIndex, int scale);

    public abstract void drawClipped(Graphics g, int x, int y, int dirX, int dirY, int frame, int imageIndex, int progress);

    /**
     * A stored lock of 1 is sticky, and later calls cannot change it; loadSprite bypasses this
     * only when it first fills a slot.
     */
    public static final void setLock(int id, int lock) {
        if (locks[id] != 1) {
            locks[id] = lock;
        }
    }

    public static final Sprite getSprite(int id) {
        return cache[id];
    }

    public static Sprite loadSprite(int id, int lock) {
        // Negative ids are shifted up by 256, so a byte id of -56 maps to slot 200.
        if (id < 0) {
            id += 256;
        }
        if (cache[id] != null) {
            setLock(id, lock);
            return cache[id];
        }
        try {
            // The id selects a bundle and an entry within it: id 137 opens singlespt13.bin and
            // reads entry 7.
            int index = id / 10;
            int num = id % 10;
            InputStream stream = ResourceReader.open("/res/singlespt" + index + ".bin", num);
            ResourceReader.readHeader(stream);
            cache[id] = ImageSprite.load(stream, id);
            locks[id] = lock;
            return cache[id];
        } catch (Exception e) {
            return null;
        }
    }
}
