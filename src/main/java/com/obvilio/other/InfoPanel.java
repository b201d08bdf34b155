/*
 * Shows the description for the player's current position. On enter, the panel resets to mode 0,
 * scales a width from the bar value and applies the narrow layout. It then asks GameContext for
 * the position id and fetches that id's title and body texts. paint draws a frame, the first text
 * as a header box and the second as a wrapped area below it, then the title and the soft key bar.
 * update only clears keys on confirm, and on back it closes the screen through InputHandler.
 */
package com.obvilio.other;

import com.obvilio.game.GameContext;
import com.obvilio.game.GameText;
import com.obvilio.game.InputHandler;
import com.obvilio.gameUtil.SceneCallback;
import com.obvilio.util.DrawUtil;

import javax.microedition.lcdui.Graphics;

public class InfoPanel implements Screen, SceneCallback
{
    private SceneManager owner;
    private InputHandler engine;
    /**
     * mode is set to 0 in every path shown, and labels holds the single title that drawTitle gets
     * alongside it.
     */
    private final static String[] labels = { GameText.infoTitle };

    private int mode;
    private int selected;
    private int startY;
    private int textWidth;
    private int barValue;
    private int labelCount;
    private boolean visible = false;
    private boolean pending = false;

    private int rowHeight;
    private int columnX;
    private int columnWidth;
    private int lastIndex;
    private String[] texts;

    private int spacing;
    private int padding;
    private int contentTop;
    private int bottomY;

    private boolean dirty = false;

    com.obvilio.gameUtil.ItemMenuScreen scrollBar;
    com.obvilio.game.GameContext gameState;

    // Position ids; the matching index selects the entry of GameText.placeTexts.
    private static final int[] placeIds = {3, 4, 7, 8, 9, 15, 16, 17, 18, 25, 26, 27, 30, 35, 36, 40, 42, 43, 50, 51, 52, 53,
            54, 55, 60, 61, 62, 63, 64, 65, 66, 70, 71, 72, 73, 74, 75, 80, 81, 82, 83, 84, 85};


    public InfoPanel(SceneManager owner)
    {
        this.owner = owner;
        engine = InputHandler.getInstance();
        this.initLayout();
    }

    public void paint(Graphics g, int xShift, int yShift)
    {
        switch (mode)
        {
            case 0:
                DrawUtil.drawFrame(g, false, false, false, "", "");
                // The header box starts at y 50, and the body area starts one font height plus 5
                // pixels below it so the two never overlap.
                DrawUtil.drawTextBox(g, texts[0], 20, 50, DrawUtil.fontHeight, DrawUtil.fontHeight + 5, DrawUtil.lineGap, 0);
                DrawUtil.drawTextArea(g, texts[1], 20, 50 + DrawUtil.fontHeight + 5, DrawUtil.fontHeight, 320 - 2 * DrawUtil.fontHeight + 5, DrawUtil.lineGap, 0);
                break;
        }
        DrawUtil.drawTitle(g, mode, labels);
        DrawUtil.drawSoftKeyBar(g, 7);
    }

    private void refreshSelection()
    {
        gameState = GameContext.getInstance();
        int[] pos = gameState.getPosition();

        // The texts are re-fetched only when the position id changes. lastIndex starts at 0, and 0
        // is not in placeIds, so the default texts set in initLayout already match that case.
        if (lastIndex != pos[0])
        {
            lastIndex = pos[0];
            texts = this.getTextsFor(lastIndex);
        }
    }

    /**
     * j indexes GameText.placeTexts directly, so placeIds and placeTexts must keep the same length
     * and order. An unknown id gets a new pair of default texts.
     */
    private final String[] getTextsFor(int key)
    {
        // A linear search where the first matching id wins.
        for (int j = 0; j < placeIds.length; j++)
        {
            if (key == placeIds[j])
            {
                return GameText.placeTexts[j];
            }
        }
        return new String[] { GameText.defaultText, GameText.defaultText};
    }

    private void applyWideLayout()
    {
        this.spacing = 24;
        this.padding = 16;
        this.contentTop = 60;
        // bottomY = 80 - 16 = 64.
        this.bottomY = 80 - this.padding;
    }

    private void resetLayout()
    {
    }

    public void update()
    {
        InputHandler key = InputHandler.getInstance();
        // Confirm has no action on this panel; clearing keeps the press from being read again.
        if (key.isConfirmPressed())
        {
            key.clearKeys();
            return;
        }
        else if (key.isBackPressed())
        {
            // The screen is closed before the keys are cleared.
            closeDialog();
            key.clearKeys();
            return;
        }
    }

    private void applyNarrowLayout()
    {
        spacing = 24;
        padding = 16;
        contentTop = 53;
        // The narrow layout differs from the wide one only in contentTop (53 instead of 60);
        // bottomY is again 64.
        bottomY = 80 - padding;
    }

    private final void closeDialog()
    {
        InputHandler key = InputHandler.getInstance();
        key.closeScreen();
    }

    public void enter()
    {
        mode = 0;
        barValue = DrawUtil.getBarValue();
        // Multiplying before dividing keeps integer precision: image width 160 with a bar value of
        // 40 gives 80.
        textWidth = DrawUtil.images.getWidth(41) * barValue / 80;
        // The narrow layout is re-applied on every entry, and the texts are then refreshed for the
        // current position.
        applyNarrowLayout();
        this.resetLayout();
        this.refreshSelection();
    }

    public void onComplete()
    {
        this.scrollBar = null;
        this.selected = 0;
    }

    public void onProgress(int option)
    {
        this.scrollBar = null;
        switch (mode)
        {
            default:
                selected = 0;
                return;
        }
    }

    private void initLayout()
    {
        mode = 0;
        rowHeight = 24;
        // For an image-2 height of 40, columnX = 320 - 40 - 26 + 13 = 267 and columnWidth = 320 -
        // 267 - 5 = 48.
        columnX = 320 - DrawUtil.images.getHeight(2) - 26 + 13;
        columnWidth = 320 - columnX - 5;
        applyWideLayout();
        gameState = GameContext.getInstance();
        labelCount = labels.length;
        // startY places image 41 centred on y 120, using its width as the extent.
        startY = 120 - DrawUtil.images.getWidth(41) / 2;
        texts = new String[] { GameText.defaultText, GameText.defaultText};

        // Wide is applied first and narrow last, so after construction the narrow values are in
        // effect.
        applyNarrowLayout();
    }

}
