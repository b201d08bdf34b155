/*
 * Runs the MIDlet lifecycle and a render thread for the game canvas. The first startApp hands off
 * to GameState.launch, and initialize creates the canvas and starts the loop thread once. Later
 * startApp and resume calls just show the canvas again. The loop repaints at most about every 100
 * ms and refreshes the static fps every five frames.
 */
package com.obvilio.engine;

import com.obvilio.game.GameState;
import com.obvilio.game.InputHandler;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GameMIDlet extends MIDlet
        implements Runnable {
    private InputHandler gameCanvas;
    protected Display display;
    public static int frameCount = 0;
    public static int fps = 0;
    public static int startCount = 0;

    protected void pauseApp() {
        gameCanvas.hideNotify();
    }

    protected void startApp() {
        if (startCount == 0) {
            GameState startThread = new GameState(this);
            startThread.launch();
            ++startCount;
        } else {
            showGame();
        }
    }

    public void destroyApp(boolean unconditional) {
        display.setCurrent(null);
        notifyDestroyed();
    }

    /**
     * While there is no canvas or it is inactive, the loop spins without sleeping. If the last
     * repaint was under 100 ms ago, it sleeps four fifths of the remainder: 40 ms elapsed gives 60
     * * 4 / 5 = 48 ms.
     */
    public void run() {
        try {
            long currentTime = System.currentTimeMillis();
            frameCount = 0;
            fps = 12;
            long beginTime = System.currentTimeMillis();
            while (true) {
                if (gameCanvas == null) continue;
                if (!gameCanvas.isActive()) continue;
                long duration = System.currentTimeMillis() - currentTime;
                if (duration < 100) {
                    Thread.sleep((100 - duration) * 4 / 5);
                }
                gameCanvas.repaint();
                currentTime = System.currentTimeMillis();
                ++frameCount;
                // Every fifth frame, fps becomes 5000 over the elapsed milliseconds, so 500 ms
                // gives 10, and the window restarts.
                if (frameCount != 5) continue;
                fps = (int) (frameCount * 1000 / (currentTime - beginTime));
                frameCount = 0;
                beginTime = currentTime;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The first call starts the loop thread; restart calls it again for a new canvas, which the
     * running loop then repaints.
     */
    public void initialize() {
        boolean first = gameCanvas == null;
        gameCanvas = InputHandler.create(this);
        display = Display.getDisplay(this);
        if (first) {
            new Thread(this).start();
        }
    }

    public void showGame() {
        display.setCurrent(gameCanvas);
    }

    public void restart() {
        initialize();
    }

    public void resume() {
        showGame();
    }

}
