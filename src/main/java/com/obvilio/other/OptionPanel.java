/*
 * Options menu. Mode 0 draws GameText.optionItems as a centred list, and keys 1 and 7 move the
 * highlight, wrapping at both ends. Confirm either resumes the game or opens another screen by
 * number through InputHandler, and back returns through owner.returnToFirst(). Mode 1 paints two
 * texts as a header and a body. Construction computes the layout once: wide values first, then the
 * narrow base values over them.
 */
package com.obvilio.other;

import com.obvilio.engine.AnimationData;
import com.obvilio.game.AvatarView;
import com.obvilio.game.GameContext;
import com.obvilio.game.GameText;
import com.obvilio.game.InputHandler;
import com.obvilio.gameUtil.SceneCallback;
import com.obvilio.util.DrawUtil;

import javax.microedition.lcdui.Graphics;

public class OptionPanel implements Screen, SceneCallback
{
    private SceneManager owner;
    private InputHandler engine;

    private final static String[] buttonLabels = { GameText.optionTitle };
    private int mode;
    private int selectedIndex;
    private int labelCount;
    private boolean active = false;
    private boolean confirmed = false;
    private int dirtyFlag;

    com.obvilio.gameUtil.ItemMenuScreen scrollBar;
    GameContext gameEngine;
    private boolean visible = false;

    private int rowHeight;
    private int columnX;
    private int columnWidth;
    private int startY;
    private int textWidth;
    private int barValue;
    private int spacing;
    private int padding;
    private int gapY;
    private int dividerY;

    private String[] texts;


    private AvatarView[] buttons;
    private AnimationData[] dialogs;

    private static final int[] choiceIds = {3, 4, 7, 8, 9, 15, 16, 17, 18, 25, 26, 27, 30, 35, 36, 40, 42, 43, 50, 51, 52, 53,
            54, 55, 60, 61, 62, 63, 64, 65, 66, 70, 71, 72, 73, 74, 75, 80, 81, 82, 83, 84, 85};
    private int lineHeight;
    private int centerY;
    private int bottomY;
    private int endY;
    private int textY;
    private int midX;
    private int tallY;


    public OptionPanel(SceneManager owner)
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
                // The list is centred on x 120 starting at y 64, with selectedIndex highlighted.
                DrawUtil.drawList(g, 120, 64, GameText.optionItems, DrawUtil.fontHeight, selectedIndex, Graphics.TOP | Graphics.HCENTER);
                DrawUtil.drawSoftKeyBar(g, 6);
                break;
            case 1:
                DrawUtil.drawFrame(g, false, false, false, "", "");
                DrawUtil.drawTextBox(g, texts[0], 20, 50, DrawUtil.fontHeight, DrawUtil.fontHeight + 5, DrawUtil.lineGap, 0);
                DrawUtil.drawTextArea(g, texts[1], 20, 50 + DrawUtil.fontHeight + 5, DrawUtil.fontHeight, 320 - 2 * DrawUtil.fontHeight + 5, DrawUtil.lineGap, 0);
                DrawUtil.drawSoftKeyBar(g, 61);
                break;
        }
        // The title is drawn after the body, so it paints over it.
        DrawUtil.drawTitle(g, mode, buttonLabels);
    }


    private void applyWideLayout()
    {
        // Both arrays get two empty slots here and are not filled in this class.
        dialogs = new AnimationData[2];
        buttons = new AvatarView[2];

        spacing = 24;
        gapY = 16;
        padding = 60;
        dividerY = 80 - gapY;

        // The derived values use the wide padding of 60. With spacing 24 and dividerY 64:
        // lineHeight 29, centerY 92, bottomY 216, endY 124, textY 109 and tallY 192.
        lineHeight = spacing + 5;
        centerY = padding + (dividerY / 2);
        bottomY = 240 - spacing;
        endY = padding + dividerY;
        textY = padding + dividerY - 15;
        midX = 160;
        tallY = 240 - spacing * 2;
    }

    public void update()
    {
        InputHandler key = InputHandler.getInstance();
        // Confirm acts only in mode 0; in any other mode it just clears keys.
        if (key.isConfirmPressed())
        {
            switch (mode)
            {
                case 0:
                    // Index 0 resumes the game, and indices 1 to 4 open screens 10, 24, 2 and 26;
                    // any other index does nothing.
                    switch (selectedIndex)
                    {
                        case 0:
                            engine.resumeGame();
                            break;
                        case 1:
                            engine.openScreen(10);
                            break;
                        case 2:
                            engine.openScreen(24);
                            break;
                        case 3:
                            engine.openScreen(2);
                            break;
                        case 4:
                            engine.openScreen(26);
                            break;
                    }
                    break;
            }
            // Keys are cleared after the action so the same press is not handled again on the next
            // update.
            key.clearKeys();
            return;
        }
        else if (key.isBackPressed())
        {
            switch (mode)
            {
                default:
                    closeDialog();
                    key.clearKeys();
                    return;
            }
        }


        // The key code is read before clearing: 1 moves the highlight up and 7 moves it down.
        // Other codes are dropped.
        int keyCode = key.getKeyCode();
        key.clearKeys();

        switch (keyCode)
        {
            case 1:
                switch (mode)
                {
                    case 0:
                        selectedIndex--;
                        // Moving up from the first item wraps to the last.
                        if (selectedIndex < 0)
                        {
                            selectedIndex = GameText.optionItems.length - 1;
                        }
                        break;
                }
                break;
            case 7:
                switch (mode)
                {
                    case 0:
                        selectedIndex++;
                        // Moving down past the last item wraps to 0.
                        if (selectedIndex > GameText.optionItems.length - 1)
                        {
                            selectedIndex = 0;
                        }
                        break;
                }
                break;
        }
    }

    private void applyNarrowLayout()
    {
        spacing = 24;
        gapY = 16;
        // Only the four base values change here. The derived lines (lineHeight, centerY and so on)
        // keep the values computed from the wide padding of 60.
        padding = 53;
        dividerY = 80 - gapY;
    }

    private final void closeDialog()
    {

        // Back ignores mode and always leaves through the owner.
        owner.returnToFirst();
    }

    public void enter()
    {
        mode = 0;
        barValue = DrawUtil.getBarValue();
        // This is the same formula as in InfoPanel: the width of image 41 scaled by barValue / 80.
        textWidth = DrawUtil.images.getWidth(41) * barValue / 80;
        applyNarrowLayout();
    }

    private void initLayout()
    {
        mode = 0;
        rowHeight = 24;
        columnX = 320 - DrawUtil.images.getHeight(2) - 26 + 13;
        columnWidth = 320 - columnX - 5;

        this.applyWideLayout();
        gameEngine = GameContext.getInstance();
        labelCount = buttonLabels.length;
        startY = 120 - DrawUtil.images.getWidth(41) / 2;
        texts = new String[] { GameText.defaultText, GameText.defaultText};

        // Narrow is applied last, so padding ends at 53 while the derived fields reflect 60.
        applyNarrowLayout();
    }


    public void onComplete()
    {
        scrollBar = null;
        // Both callbacks drop the scroll bar reference and reset dirtyFlag.
        dirtyFlag = 0;
    }

    public void onProgress(int option)
    {
        this.scrollBar = null;
        switch (mode)
        {
            default:
                dirtyFlag = 0;
                return;
        }
    }

}
