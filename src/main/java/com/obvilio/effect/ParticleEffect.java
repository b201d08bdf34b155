/*
 * Animates twenty drifting 2x2 dots over a rectangle through one shared instance. getInstance
 * builds and seeds the particles only on its first call, and later calls return that instance and
 * ignore their arguments. Each update moves particles by the signs of two countdown timers per
 * particle, ages them and wraps their y into a band below offsetY. render draws them clipped to
 * the area. The same timer sum picks a particle's colour and decides whether an expired particle
 * may respawn.
 */
package com.obvilio.effect;

import com.obvilio.util.DrawUtil;

import javax.microedition.lcdui.Graphics;

public class ParticleEffect {
    int width;
    int height;
    int[] xs;
    int[] ys;
    int[] ttl;
    int[] driftTimers;
    int[] swayTimers;
    private static ParticleEffect instance;
    private int offsetX;
    private int offsetY;

    private ParticleEffect(int width, int height) {
        this.width = width;
        this.height = height;
        xs = new int[20];
        ys = new int[20];
        ttl = new int[20];
        driftTimers = new int[20];
        swayTimers = new int[20];
    }

    /**
     * Math.abs keeps x within 0..width-1. y is offsetY plus the remainder of nextRandom() by
     * height. Lifetime is 40 plus randomInt(20, true).
     */
    private void resetParticle(int index) {
        xs[index] = 0 + Math.abs(DrawUtil.nextRandom()) % width;
        ys[index] = offsetY + DrawUtil.nextRandom() % height;
        ttl[index] = 40 + DrawUtil.randomInt(20, true);
    }

    public static final ParticleEffect getInstance(int width, int height, int offsetX, int offsetY) {
        if (instance == null) {
            instance = new ParticleEffect(width, height);
            instance.width = width;
            instance.height = height;
            instance.offsetX = offsetX;
            instance.offsetY = offsetY;
            for (int i = 0; i < 20; i++) {
                instance.resetParticle(i);
            }
        }
        return instance;
    }

    /**
     * Steps are taken before the timers tick, so a timer still at 0 (as all are after
     * construction) means no movement on that axis this frame.
     */
    public final void update(int x, int y) {
        offsetX = x;
        offsetY = y;
        for (int i = 0; i < 20; i++) {
            xs[i] += horizontalDrift(3, i);
            ys[i] += verticalDrift(3, i);
            ttl[i]--;
            // Each timer counts toward zero from either side and at zero is refilled from
            // nextRandom() % 22, whose sign sets the next direction.
            if (swayTimers[i] > 0) {
                swayTimers[i]--;
            } else if (swayTimers[i] < 0) {
                swayTimers[i]++;
            } else {
                swayTimers[i] = DrawUtil.nextRandom() % 22;
            }
            // Expiry alone is not enough: sway 5 and drift 2 give 7 % 8 = 7, so the particle
            // resets, but sway 1 and drift 2 give 3, so it keeps going.
            if (ttl[i] <= 0 && (Math.abs(swayTimers[i]) + Math.abs(driftTimers[i])) % 8 >= 4) {
                resetParticle(i);
            }
            if (driftTimers[i] > 0) {
                driftTimers[i]--;
            } else if (driftTimers[i] < 0) {
                driftTimers[i]++;
            } else {
                driftTimers[i] = DrawUtil.nextRandom() % 22;
            }
            // The band is a fixed 320 pixels from offsetY, not height, and x is never wrapped.
            if (ys[i] < offsetY) {
                ys[i] = offsetY + 320;
            } else if (ys[i] > offsetY + 320) {
                ys[i] = offsetY;
            }
        }
    }

    /**
     * A randomInt(range, true) step, negated while the drift timer is negative and zero while it
     * is zero.
     */
    private final int horizontalDrift(int range, int index) {
        int step = DrawUtil.randomInt(range, true);
        if (driftTimers[index] < 0) {
            step = -step;
        } else if (driftTimers[index] == 0) {
            step = 0;
        }
        return step;
    }

    /**
     * The result is 1, -1 or 0 by the sway timer's sign alone, whatever randomInt returned.
     */
    private final int verticalDrift(int range, int index) {
        int step = DrawUtil.randomInt(range, true);
        step = 1;
        if (swayTimers[index] < 0) {
            step = -1;
        } else if (swayTimers[index] == 0) {
            step = 0;
        }
        return step;
    }

    /**
     * ys already include offsetY, so only x is shifted by offsetX, and the -1 centres each square
     * on its point.
     */
    public final void render(Graphics g) {
        g.setClip(0, offsetY, width, height);
        for (int i = 0; i < 20; i++) {
            if ((Math.abs(swayTimers[i]) + Math.abs(driftTimers[i])) % 8 < 4) {
                g.setColor(9687502);
                g.fillRect(xs[i] - 1 + offsetX, ys[i] - 1, 2, 2);
            } else {
                g.setColor(13237744);
                g.fillRect(xs[i] - 1 + offsetX, ys[i] - 1, 2, 2);
            }
        }
    }

}
