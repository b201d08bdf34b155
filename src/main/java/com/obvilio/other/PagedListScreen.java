/*
 * Two-column paged list over a MenuModel, with an amount picker and a result dialog. The
 * constructor calls setModel, which lays out the list and runs reload. reload refreshes the model,
 * copies each row's name, value and description, clamps the cursor, rebuilds the page and sets
 * state 0. paint both draws and drives input. State 0 navigates the list, state 1 overlays the
 * amount picker and reads amount keys, and state 2 shows the dialog. Confirming an amount calls
 * model.useItem: a null result returns to the list, while text reloads and shows the dialog, whose
 * onIndexSelected callback reloads again and returns to state 0.
 */
package com.obvilio.other;

import com.obvilio.game.GameContext;
import com.obvilio.game.GameState;
import com.obvilio.game.GameText;
import com.obvilio.game.InputHandler;
import com.obvilio.gameUtil.SceneCallback;
import com.obvilio.gameUtil.SelectionListener;
import com.obvilio.util.DrawUtil;

import javax.microedition.lcdui.Graphics;

public class PagedListScreen implements SelectionListener, SceneCallback
{
    private int lineHeight;
    private int columnX;
    private int stage = 0;

    /**
     * The view state is 0 for the list, 1 for the amount picker and 2 for the result dialog.
     */
    private int state;

    GameContext engine;

    private MenuModel model;
    private String[] leftColumn;
    /**
     * cursor indexes the full item list; cursorRow is its row within the current page and is the
     * one highlighted.
     */
    private int cursor;
    private int cursorRow;

    private int detailY;
    private int detailHeight;

    private int listRows;
    private int detailX;

    private int pageIndex;
    private int pageSize;

    private int scrollPos;

    private String[] pageParts;

    private String[] rightColumn;
    private int maxListHeight;
    private String[] names;
    private String[] values;

    private int startY;
    private int itemTotal;
    private String moneyText;
    private int pageCount;
    private int pageNo;
    private int visibleCount;

    protected int itemCount;

    private String pageText;
    private String[] hintLines;
    private int hintKind;

    private String priceText;
    /**
     * These are the per-item descriptions, shown in the text box under the list for the cursor's
     * item.
     */
    String[] extras;
    private int screenWidth;
    private int scrollX;
    /**
     * The chosen amount, kept between minAmount and maxAmount by handleInput.
     */
    protected int amount;
    private int minAmount;
    private int maxAmount;

    private int topY;

    com.obvilio.gameUtil.ItemMenuScreen subScreen;
    com.obvilio.gameUtil.TextPanel dialog;

    private int selectedRow = 0;

    private int lastRow = 0;
    private int gridWidth;
    private int headerY;

    private int itemsPerPage;

    private int cellSize;

    private int rowLimit;

    private int listBottom;

    private int boxX;

    private int boxY;

    private int boxWidth;

    private int boxHeight;
    private int firstRowY;

    private int secondRowY;

    private int thirdRowY;
    private int selectedY;

    InputHandler input;

    private void initLayout()
    {
        columnX = 12;
        lineHeight = DrawUtil.fontHeight;

        startY = 50;
        maxListHeight = 140;
        // The number of rows fits in 140 pixels: a font height of 20 gives 7 rows.
        listRows = maxListHeight / lineHeight;

        leftColumn = new String[listRows];

        detailX = 24;
        detailY = 236;
        // A cell height of 20 gives 320 - 236 - 5 - 20 = 59.
        detailHeight = 320 - detailY - 5 - DrawUtil.cellHeight;
    }

    private void rebuildPage()
    {
        // pageNo holds the 1-based page of the cursor, and pageCount holds the number of pages.
        // With 17 items, 7 rows and cursor 15, the display is "3/3" and the last page has 3 rows.
        pageNo = cursor / listRows + 1;


        int len = 0;
        // On an exact multiple the last page is full. An empty list still reports one page, so the
        // page text reads "1/1".
        if (itemTotal % listRows == 0)
        {
            pageCount = itemTotal / listRows;
            if (itemTotal <= 0)
            {
                pageCount = 1;
            }
            len = listRows;
        }
        else
        {
            // The remainder becomes the row count of the last, partial page.
            pageCount = itemTotal / listRows + 1;
            len = itemTotal % listRows;
        }

        pageText = new StringBuffer().append(pageNo).append("/").append(pageCount).toString();

        if (pageNo == pageCount)
        {
            visibleCount = len;
        }
        else
        {
            visibleCount = listRows;
        }

        // With no items only the page text is updated, and the column arrays keep their earlier
        // contents.
        if (itemTotal <= 0)
            return;

        leftColumn = new String[visibleCount];
        rightColumn = new String[visibleCount];

        // Page 2 with 7 rows copies indices 7 to 13 into rows 0 to 6.
        int from = (pageNo - 1) * listRows;
        int to = from + this.visibleCount;
        for (int i = from, j = 0; i < to; i++, j++)
        {
            leftColumn[j] = names[i];
            rightColumn[j] = values[i];
        }
    }

    private final void initView()
    {
        // While GameState is locked, none of these fields is set, so right after construction they
        // stay 0.
        if (GameState.isLocked())
        {
            return;
        }

        topY = 24;

        gridWidth = 192;

        int rowY = 24 + DrawUtil.cellHeight;
        int contentY = rowY + DrawUtil.cellHeight;
        headerY = rowY;

        rowLimit = 5;

        listBottom = 234 - DrawUtil.lineGap * 4;
        cellSize = DrawUtil.cellHeight;

        // This is 1 for any nonzero cell height, so itemsPerPage becomes 1.
        int rows = cellSize / cellSize;

        selectedY = contentY + ((rows * cellSize) >> 1);
        itemsPerPage = rows;


        boxWidth = 120;
        boxHeight = DrawUtil.cellHeight * 5;
        // The box is centred on a 240×320 area: boxX = (240 - 120) / 2 = 60.
        boxX = (240 - boxWidth) >> 1;
        boxY = (320 - boxHeight) >> 1;

        int lineStep = DrawUtil.fontHeight;
        // The preview's three lines start at y 94 and are one font height apart.
        firstRowY = 94;
        secondRowY = firstRowY + lineStep;
        thirdRowY = secondRowY + lineStep;
        stage = 0;
    }


    public final void paint(Graphics g)
    {
        // The list is drawn first so the picker or dialog paints over it.
        this.paintList(g);

        g.setClip(0, 0, 240, 320);
        switch (state)
        {
            case 0:
                // Input is handled after the list is drawn, so a change shows on the next frame.
                this.handleNavigation();
                DrawUtil.drawSoftKeyBar(g, 21);
                break;
            case 1:
                subScreen.paint(g);
                this.paintDetails(g);
                this.handleInput();
                DrawUtil.drawSoftKeyBar(g, 21);
                break;
            case 2:
                this.paintDialog(g);
                break;
        }
    }

    private final void closeView()
    {
        InputHandler key = InputHandler.getInstance();
        key.closeScreen();
    }

    public void onIndexSelected(int flag)
    {
        this.dialog = null;
        // The dialog has closed: the list data is reloaded to show the trade, then the view
        // returns to state 0.
        this.reload();

        switch (state)
        {
            case 2:
                this.resetState();
                break;
        }
    }

    private final int getCursor()
    {
        return this.cursor;
    }

    private final void setModel(MenuModel model)
    {
        this.model = model;
        this.initLayout();
        this.reload();
        this.initView();
        input = InputHandler.getInstance();
        cursor = 0;
        cursorRow = 0;
    }

    private final void reload()
    {
        this.loadModel();

        names = new String[itemCount];
        values = new String[itemCount];
        extras = new String[itemCount];

        for (int i = 0; i < itemCount; i++)
        {
            // getDetails returns the shared buffer, so both entries are copied out before the next
            // call overwrites them.
            pageParts = this.model.getDetails(i);
            names[i] = pageParts[0];
            values[i] = pageParts[1];
            extras[i] = model.getName(i);
        }

        itemTotal = names.length;

        // The cursor is clamped in case the list shrank, for example after selling the last of an
        // item. With no items it becomes -1, and the painting code returns before it indexes
        // anything.
        cursor = Math.min(cursor, itemTotal - 1);
        cursorRow = cursor % listRows;
        engine = GameContext.getInstance();
        moneyText = Integer.toString(engine.getMoney());

        // The order matters: rebuildPage needs names, values, itemTotal and the clamped cursor,
        // and updatePrice reads the cursor.
        this.rebuildPage();
        this.updatePrice();
        this.resetState();
    }

    private final void loadModel()
    {
        model.refresh();
        itemCount = model.getCount();
    }

    private final void resetState()
    {
        this.state = 0;
    }

    private final boolean isEmpty()
    {
        return itemCount == 0;
    }

    private final void openSubScreen()
    {
        // With no items the view stays in the list.
        if (isEmpty())
            return;

        this.state = 1;

        int cursor = this.getCursor();
        this.minAmount = model.getMinAmount(cursor);
        this.maxAmount = model.getMaxBuyable(cursor);
        // The amount starts at the model's minimum: 1 for ItemMenuModel, 0 for ShopMenuModel.
        amount = minAmount;

        subScreen = com.obvilio.gameUtil.ItemMenuScreen.getInstance(this);

        String[] options = { "", "", ""};

        this.subScreen.openMenu(options, false);
    }

    private final void openDialog(String message)
    {
        // reload ends with resetState, which sets state 0, so state 2 must be set after it.
        this.reload();
        this.state = 2;

        this.dialog = com.obvilio.gameUtil.TextPanel.getInstance(this);
        this.dialog.showBubble(message);
    }

    private final void updatePrice()
    {
        if (this.isEmpty())
        {
            this.priceText = GameText.listTexts[3];
            return;
        }

        int cursor = this.getCursor();
        this.priceText = model.getName(cursor);
        // scrollX starts at the negative pixel width of the text, and screenWidth at 240.
        scrollX = -InputHandler.getInstance().getFont().stringWidth(priceText);
        screenWidth = 240;
    }

    private final void recomputePage()
    {
        scrollPos = 0;
        // itemTotal becomes the row count of page pageIndex: with 10 items and 4 per page, page 2
        // gives 10 - 8 = 2.
        int beforeCount = pageIndex * itemsPerPage;
        if (beforeCount + itemsPerPage > itemCount)
        {
            itemTotal = itemCount - beforeCount;
        }
        else
        {
            itemTotal = itemsPerPage;
        }
    }

    private final void handleInput()
    {
        InputHandler key = InputHandler.getInstance();
        if (key.isConfirmPressed())
        {
            // Applies the chosen amount through the model; a trade's result dialog reloads, so
            // names, counts and money reflect it.
            this.confirmSelection();
            // After a trade the picker overlay reference is dropped.
            this.onComplete();
            key.clearKeys();
            return;
        }
        else if (key.isBackPressed())
        {
            // Back leaves the picker without calling the model, so nothing is traded.
            this.resetState();
            this.onComplete();
            key.clearKeys();
            return;
        }

        int keyCode = key.getKeyCode();
        key.clearKeys();

        switch (keyCode)
        {
            case 1:
                // Key 1 adds 10, capped at the maximum: with a maximum of 25, an amount of 20
                // becomes 25.
                this.amount = Math.min(this.amount + 10, this.maxAmount);
                break;
            case 3:
                // Key 3 lowers the amount by one, but never below the minimum.
                this.amount = Math.max(--this.amount, this.minAmount);
                break;
            case 5:
                // Key 5 raises the amount by one, but never above the maximum.
                this.amount = Math.min(++this.amount, this.maxAmount);
                break;
        }
    }

    private final void confirmSelection()
    {
        String desc = model.useItem(this.getCursor(), this.amount);
        // Both models shown return null only for a zero amount; the view then goes straight back
        // to the list.
        if (desc == null)
        {
            this.resetState();
        }
        else
        {
            this.openDialog(desc);
        }
    }

    private final void handleNavigation()
    {
        InputHandler key = InputHandler.getInstance();
        if (key.isConfirmPressed())
        {
            // With an empty list, confirm returns before the keys are cleared.
            if (itemTotal <= 0)
                return;

            this.openSubScreen();
            key.clearKeys();
            return;
        }

        if (key.isBackPressed())
        {
            this.closeView();
            key.clearKeys();
            return;
        }

        // With no items, the page and arrow keys are neither read nor cleared.
        if (itemTotal <= 0)
            return;

        if (key.isPageUpPressed())
        {
            // Page up jumps back one page of rows. Going past the start lands on the last item: 17
            // items, 7 rows, cursor 3 gives 16.
            cursor -= listRows;
            if (cursor < 0)
            {
                cursor = itemTotal - 1;
            }
            cursorRow = cursor % listRows;
            this.rebuildPage();
            // The scroll is reset after every cursor move.
            DrawUtil.resetScroll();
            key.clearKeys();
            return;
        }

        if (key.isPageDownPressed())
        {
            // Going past the end wraps to 0: cursor 12 plus 7 is 19, which is past 16, so the
            // cursor becomes 0.
            cursor += listRows;
            if (cursor > itemTotal - 1)
            {
                cursor = 0;
            }
            cursorRow = cursor % listRows;
            this.rebuildPage();
            DrawUtil.resetScroll();
            key.clearKeys();
            return;
        }

        int keyCode = key.getKeyCode();
        key.clearKeys();

        switch (keyCode)
        {
            case 1:
                if (itemTotal <= 0)
                    return;

                this.cursorUp();
                this.rebuildPage();
                DrawUtil.resetScroll();
                break;
            case 3:
                this.pageLeft();
                DrawUtil.resetScroll();
                break;
            case 5:
                this.pageRight();
                DrawUtil.resetScroll();
                break;
            case 7:
                if (itemTotal <= 0)
                    return;

                this.cursorDown();
                this.rebuildPage();
                DrawUtil.resetScroll();
                break;
        }
    }

    private final void pageLeft()
    {
        if (this.canPageLeft())
        {
            pageIndex--;
            this.recomputePage();
            this.updatePrice();
        }
    }

    private final boolean canPageLeft()
    {
        return pageIndex > 0;
    }

    private final void pageRight()
    {
        if (this.canPageRight())
        {
            pageIndex++;
            this.recomputePage();
            this.updatePrice();
        }
    }

    private final boolean canPageRight()
    {
        return pageIndex < pageSize - 1;
    }

    public void cursorUp()
    {
        cursor--;
        if (cursor < 0)
        {
            // Moving up from 0 wraps to the last item.
            cursor = itemTotal - 1;
        }
        cursorRow = cursor % listRows;
    }

    public void cursorDown()
    {
        cursor++;
        if (cursor >= itemTotal)
        {
            // Moving down past the last item wraps to 0.
            cursor = 0;
        }
        cursorRow = cursor % listRows;
    }


    private final void paintList(Graphics g)
    {
        g.setClip(0, 0, 240, 320);

        boolean showU = true;
        boolean showD = true;

        // The frame shows the player's money and the "page/pages" text.
        DrawUtil.drawFrame(g, true, showU, showD, moneyText, pageText);

        DrawUtil.drawTitle(g, hintKind, hintLines);

        g.setClip(0, 0, 240, 320);
        // An empty list shows a centred message instead of the columns and the description.
        if (itemTotal <= 0)
        {
            g.setColor(0x0);
            DrawUtil.drawString(g, GameText.emptyListText, 120, 160, Graphics.BOTTOM | Graphics.HCENTER);
            return;
        }

        DrawUtil.drawList(g, columnX, startY, leftColumn, lineHeight, cursorRow, Graphics.LEFT | Graphics.TOP);
        // The right column is right-aligned at x 228, mirroring the left margin of 12.
        DrawUtil.drawList(g, 240 - columnX, startY, rightColumn, lineHeight, cursorRow, Graphics.RIGHT | Graphics.TOP);

        DrawUtil.drawTextBox(g, extras[cursor], detailX, detailY, lineHeight, detailHeight, DrawUtil.lineGap, 0);
    }

    private final void paintDetails(Graphics g)
    {
        g.setClip(0, 0, 240, 320);

        g.setColor(0x0);

        int midX = 120;

        // The three preview lines come from the shared buffer and are drawn straight away. The
        // arrows beside the amount row show that the amount can change.
        String[] details = model.getPreview(this.getCursor(), amount);
        DrawUtil.drawString(g, details[0], midX, firstRowY, Graphics.TOP | Graphics.HCENTER);
        DrawUtil.drawString(g, details[1], midX, secondRowY, Graphics.TOP | Graphics.HCENTER);
        DrawUtil.drawString(g, details[2], midX, thirdRowY, Graphics.TOP | Graphics.HCENTER);

        DrawUtil.drawArrows(g, midX, thirdRowY, 20, DrawUtil.cellHeight, true, true);
    }

    private final void paintDialog(Graphics g)
    {
        // paintDialog is reached only in state 2, which openDialog sets after creating the dialog.
        this.dialog.draw(g);
    }

    public PagedListScreen(MenuModel model)
    {
        this.setModel(model);
    }

    public void onComplete()
    {
        subScreen = null;
    }

    public void onProgress(int fromMode)
    {
    }

    public void setHints(int kind)
    {
        // Kinds 0 to 4 pick the matching screen title; any other kind leaves hintLines unchanged.
        switch (kind)
        {
            case 0:
                this.hintLines = new String[]{GameText.screenTitles[0]};
                break;
            case 1:
                this.hintLines = new String[]{GameText.screenTitles[1]};
                break;
            case 2:
                this.hintLines = new String[]{GameText.screenTitles[2]};
                break;
            case 3:
                this.hintLines = new String[]{GameText.screenTitles[3]};
                break;
            case 4:
                this.hintLines = new String[]{GameText.screenTitles[4]};
                break;
        }

    }
}
