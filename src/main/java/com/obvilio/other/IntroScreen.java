/*
 * Plays a splash animation once, then shows a title frame with six columns of two icons and a
 * marker at the cursor column. paint drives the progress: in state 0 each call draws the next
 * frame and moves to state 1 after the last one, so the animation speed follows the paint rate.
 * update reads InputHandler once per call. Confirm passes the cursor to the host's switchScene,
 * cancel clears input, and mapped keys 3 and 5 move the cursor with wraparound. enter resets the
 * state, frame and cursor, so the animation plays again.
 */
package com.obvilio.other;

import com.obvilio.game.InputHandler;
import com.obvilio.util.DrawUtil;

import javax.microedition.lcdui.Graphics;

public class IntroScreen implements Screen {
    private SceneManager host;
    private int state;
    private int frame;
    private int startX;
    private int startY;
    private static final int[][] grid = {
            {
                    43, 44
            },
            {
                    45, 46
            },
            {
                    47, 48
            },
            {
                    49, 50
            },
            {
                    51, 52
            },
            {
                    53, 54
            }
    };
    private int gridX;
    private int colStep;
    private int rowPad;
    private int rowStep;
    private int markerX;
    private int markerY;
    private int cursor;
    private int columnCount;

    /**
     * Fixed layout for the 6-column grid, using integer division: gridX = 74 - 41 = 33, colStep =
     * (180 - 6*22)/5 + 22 = 9 + 22 = 31, and rowStep = 74 - 36 - 34 + 20 - 3 + 2 = 23. Icons
     * therefore sit at x 33, 64, ... 188 and y 18 and 41. The division needs at least two columns.
     */
    private final void initLayout() {
        this.columnCount = grid.length;
        this.startX = 120;
        this.startY = 74;
        this.gridX = startY - 41;
        this.colStep = (180 - 22 * this.columnCount) / (this.columnCount - 1)
                + 22;
        this.rowPad = 18;
        this.rowStep = startY - this.rowPad * 2 - 34
                + 20 - 3 + 2;
        // The marker sits 10 pixels left of each column and 4 below the top row, at (23 +
        // cursor*31, 22).
        this.markerX = this.gridX - 10;
        this.markerY = this.rowPad + 4;
    }

    private final void resetState() {
        this.state = 0;
        this.frame = 0;
        this.cursor = 0;
    }

    public final void paint(Graphics g, int x, int y) {
        switch (this.state) {
            case 0:
                drawIntro(g);
                break;
            case 1:
                drawTitle(g);
                drawMarker(g);
                drawGrid(g);
                break;
        }
    }

    /**
     * Confirm is checked before cancel, and both return after consuming the input, so at most one
     * action runs per call.
     */
    public final void update() {
        InputHandler keys = InputHandler.getInstance();
        if (keys.isConfirm()) {
            submit();
            keys.consume();
            return;
        }
        if (keys.isCancel()) {
            clearInput();
            keys.consume();
            return;
        }
        int mapped = keys.takeKey();
        keys.consume();
        switch (mapped) {
            case 3:
                moveLeft();
                break;
            case 5:
                moveRight();
                break;
        }
    }

    private final void clearInput() {
        InputHandler keys = InputHandler.getInstance();
        keys.reset();
        keys.clearKey();
    }

    private final void moveRight() {
        this.cursor++;
        if (this.cursor >= this.columnCount)
            this.cursor = 0;
    }

    private final void moveLeft() {
        (this.cursor)--;
        if (this.cursor < 0)
            this.cursor = this.columnCount - 1;
    }

    private final void submit() {
        this.host.switchScene(this.cursor);
    }

    public final void enter() {
        resetState();
    }

    public IntroScreen(SceneManager host) {
        this.host = host;
        initLayout();
    }

    private void drawTitle(Graphics g) {
        DrawUtil.splash.drawFrame(g, this.startX, this.startY, 1, 0, 0);
    }

    /**
     * The frame is drawn before the counter advances, so frames 0 to frameCount(0)-1 each show
     * once. The state change takes effect on the next paint.
     */
    private void drawIntro(Graphics g) {
        short frames = DrawUtil.splash.frameCount(0);
        DrawUtil.splash.drawFrame(g, this.startX, this.startY, 0, this.frame, 0);
        this.frame++;
        if (this.frame >= frames)
            this.state = 1;
    }

    private void drawGrid(Graphics g) {
        for (int col = 0; col < grid.length; col++) {
            for (int row = 0; row < grid[col].length; row++) {
                DrawUtil.iconSet.drawIcon(
                        g, this.gridX + col * this.colStep,
                        this.rowPad + row * this.rowStep,
                        grid[col][row], Graphics.TOP | Graphics.LEFT);
            }
        }
    }

    private void drawMarker(Graphics g) {
        DrawUtil.cursorIcon.drawIcon(g, this.markerX + this.cursor * this.colStep,
                this.markerY, 25, Graphics.TOP | Graphics.LEFT);
    }
}
