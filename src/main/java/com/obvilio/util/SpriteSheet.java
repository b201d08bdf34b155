package com.obvilio.util;

import com.obvilio.engine.AnimationData;
import com.obvilio.engine.Sprite;

import javax.microedition.lcdui.Graphics;

/**
 * A graphic handle of DrawUtil: one animation and the sprite that renders it. Poses are drawn
 * through the animation, single frames straight through the sprite.
 */
public class SpriteSheet {
    private final AnimationData anim;
    private final Sprite sprite;

    /**
     * Loads the animation with level 1, so it stays for the whole game.
     */
    public SpriteSheet(int animationId) {
        anim = AnimationData.loadAnimation(animationId, 1);
        // Without its data file the animation is null, and so is its sprite.
        sprite = anim == null ? null : anim.getRenderer();
    }

    /**
     * Draws entry pose of action row frame; flags go to the sprite as its image index.
     */
    public void drawPose(Graphics g, int x, int y, int frame, int pose, int flags) {
        anim.drawPose(g, x, y, frame, pose, flags);
    }

    public void drawFrame(Graphics g, int x, int y, int frame, int pose, int flags) {
        anim.drawPose(g, x, y, frame, pose, flags);
    }

    /**
     * Draws one sprite frame placed by the Graphics anchor bits.
     */
    public void drawFrame(Graphics g, int x, int y, int frame, int anchor) {
        sprite.drawAnchored(g, x, y, frame, anchor);
    }

    /**
     * Number of poses in action row action.
     */
    public short frameCount(int action) {
        return anim.getPoseSize(action);
    }

    /**
     * Draws one sprite frame with its top-left corner at x, y.
     */
    public void drawSprite(Graphics g, int x, int y, int frame) {
        sprite.draw(g, x, y, frame);
    }

    public void drawSprite(Graphics g, int x, int y, int frame, int anchor) {
        sprite.drawAnchored(g, x, y, frame, anchor);
    }

    public void drawAt(Graphics g, int x, int y, int frame) {
        sprite.draw(g, x, y, frame);
    }

    public void drawIcon(Graphics g, int x, int y, int id, int anchor) {
        sprite.drawAnchored(g, x, y, id, anchor);
    }

    /**
     * A random int in [0, n), or 0 when n is 0 or less.
     */
    public int nextInt(int n) {
        return DrawUtil.randomInt(n, true);
    }

    /**
     * Width of sprite frame id.
     */
    public int getWidth(int id) {
        return sprite.getFrameWidth(id);
    }

    /**
     * Height of sprite frame id.
     */
    public int getHeight(int id) {
        return sprite.getFrameHeight(id);
    }
}
