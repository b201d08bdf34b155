/*
 * Equipment screen for the party's decks, run as a three-mode state machine held in the static
 * mode field. Mode 0 lists the slots of the deck under the option cursor, and confirm opens an
 * ItemMenuScreen (mode 2) whose choice comes back through onProgress. The first menu option
 * switches to mode 1, a paged list of GameContext records whose item category fits the focused
 * slot. Confirm there checks the deck's gold, fills statPair and colorDiffs and shows a TextPanel,
 * and onIndexSelected then equips the pending record. update and paint branch on mode, and mode,
 * popup and purchasePending are static, so resetMode can change them without an instance.
 */
package com.obvilio.other;

import com.obvilio.db.DataStore;
import com.obvilio.db.Item;
import com.obvilio.game.Deck;
import com.obvilio.game.GameContext;
import com.obvilio.game.GameState;
import com.obvilio.game.GameText;
import com.obvilio.game.InputHandler;
import com.obvilio.gameUtil.ItemMenuScreen;
import com.obvilio.gameUtil.SceneCallback;
import com.obvilio.gameUtil.SelectionListener;
import com.obvilio.gameUtil.TextPanel;
import com.obvilio.util.DrawUtil;

import javax.microedition.lcdui.Graphics;

/**
 * onProgress and onComplete react to the menu opened in mode 2, and onIndexSelected reacts to the
 * panel opened by tryPurchase.
 */
public class ListScreen implements Screen, SceneCallback, SelectionListener {
    private SceneManager host;
    DataStore database;
    GameContext gameState;
    /**
     * 0 is the slot view, 1 the item list and 2 the open menu. Any other value makes update and
     * paint do nothing.
     */
    private static int mode;
    private Deck[] slots;
    boolean[] slotFlags;
    /**
     * Filled by loadOptions: entry i is the deck index behind option i. Every deck lookup in this
     * class goes through it, with cursor as the index.
     */
    private int[] slotIndexes;
    private ItemMenuScreen menu;
    private static final String[] altLabels = {
            GameText.heroName, GameText.companionName
    };
    private static final String[] labels = {
            GameText.heroName, GameText.companionAltName
    };
    private static final String[] singleLabel = {
            GameText.changeLabel
    };
    /**
     * Records from GameContext: element [0] is the item id looked up in DataStore, and element [1]
     * is the text shown in the right column of the item list.
     */
    private byte[][] records;
    private int[] equippedIds;
    private int weaponCategory, helmetCategory, clothesCategory, shoesCategory, accessoryCategory;
    /**
     * Category codes matched against the item category: the first deck uses 0 to 3, the second 4
     * to 7, and both share 8. setCategories copies one set into the instance fields.
     */
    private static int firstWeapon = 0, firstHelmet = 2,
            firstClothes = 1, firstShoes = 3,
            secondWeapon = 4, secondHelmet = 6,
            secondClothes = 5, secondShoes = 7,
            accessory = 8;
    private int labelX;
    private int labelY;
    private int detailX;
    private int detailY;
    private int detailOffset;
    private String[] pageLeft;
    private String[] pageRight;
    private String[] allLeft;
    private String[] allRight;
    private int lineHeight;
    /**
     * selected is the index into the full list and rowInPage its row on the visible page. focus is
     * the slot row chosen in mode 0, which later picks the category kind in mode 1.
     */
    private int selected;
    private int rowInPage;
    private int listWidth;
    private int perPage;
    private int total;
    private int pageCount;
    private int page;
    private int pageSize;
    private String pageText;
    private String[] options;
    private int cursor;
    String[] details;
    private static TextPanel popup;
    private int repeatDelay = 1;
    private int lastKey = 0;
    private int pendingCount = 0;
    private int menuIndex = 0;
    private int yOffset = 23;
    private int focus;
    private InputHandler input;
    /**
     * Row 0 holds seven stats before the trial equip and row 1 the same stats after; colorDiffs
     * holds one code per stat.
     */
    private int[][] statPair = new int[2][7];
    private int pendingRecord;
    private static boolean purchasePending = false;
    private int[] colorDiffs = new int[7];

    /**
     * perPage is how many rows fit in 140 pixels, e.g. 7 with a 20-pixel font. detailOffset is 320
     * - 236 - 5 - footerHeight, e.g. 59 with a 20-pixel footer.
     */
    private void initFields() {
        labelX = 48;
        lineHeight = DrawUtil.fontHeight;
        labelY = 50;
        listWidth = 140;
        perPage = listWidth / lineHeight;
        pageLeft = new String[perPage];
        database = DataStore.getInstance();
        detailX = 24;
        detailY = 236;
        detailOffset = 320 - detailY - 5 - DrawUtil.footerHeight;
        slotFlags = new boolean[2];
        slots = new Deck[2];
        slotIndexes = new int[2];
    }

    /**
     * Does nothing while GameState.isBlocked(). In mode 0 the page is the whole slot list. In mode
     * 1 the page is the one that holds selected: with 15 items and 7 per page, pageCount is 3 and
     * the last page has 1 row, so selected 14 gives page 3, text "3/3" and row 14 only. An exact
     * multiple, e.g. 14 items, gives 2 full pages.
     */
    private void refreshPage() {
        if (GameState.isBlocked())
            return;
        switch (mode) {
            case 0:
                this.pageLeft = new String[GameText.slotNames.length];
                this.pageRight = new String[GameText.slotNames.length];
                this.pageLeft = this.allLeft;
                this.pageRight = this.allRight;
                break;
            case 1:
                int row = 0;
                this.page = this.selected / this.perPage + 1;
                int lastPageSize;
                if (this.total % this.perPage == 0) {
                    this.pageCount = this.total / this.perPage;
                    // An empty list still reports one page. The return below then keeps the old
                    // page arrays, which paint does not draw because it shows the empty message
                    // instead.
                    if (this.total <= 0)
                        this.pageCount = 1;
                    lastPageSize = this.perPage;
                } else {
                    this.pageCount = this.total / this.perPage + 1;
                    lastPageSize = this.total % this.perPage;
                }
                this.pageText = new StringBuffer().append(this.page).append("/")
                        .append(this.pageCount).toString();
                if (this.page == this.pageCount)
                    this.pageSize = lastPageSize;
                else
                    this.pageSize = this.perPage;
                if (this.total <= 0)
                    return;
                this.pageLeft = new String[this.pageSize];
                this.pageRight = new String[this.pageSize];
                int start = (this.page - 1) * this.perPage;
                int end = start + this.pageSize;
                for (int index = start; index < end; index++) {
                    this.pageLeft[row] = this.allLeft[index];
                    this.pageRight[row] = this.allRight[index];
                    row++;
                }
        }
    }

    /**
     * Mode 0 rebuilds the rows from the deck under the cursor and resets selection and focus to
     * the first slot. Mode 1 only resets the selection, since loadFilteredItems fills the lists.
     * equippedIds needs at least as many entries as slotNames.
     */
    private void loadRecords() {
        switch (mode) {
            case 0:
                this.selected = 0;
                this.rowInPage = 0;
                this.focus = this.selected;
                // slotIndexes maps the option under the cursor to a deck index.
                this.equippedIds = this.slots[this.slotIndexes[this.cursor]]
                        .getItems();
                this.allLeft = new String[GameText.slotNames.length];
                this.allRight = new String[GameText.slotNames.length];
                this.details = new String[GameText.slotNames.length];
                for (int index = 0; index < GameText.slotNames.length; index++) {
                    // An id of 0 or -1 marks an empty position and has no database item; it
                    // shows the unknown name and an empty detail.
                    if (this.equippedIds[index] == 0 || this.equippedIds[index] == -1) {
                        this.allRight[index] = GameText.unknownName;
                        this.details[index] = "";
                    } else {
                        this.allRight[index] = this.database.getItem(this.equippedIds[index]).getName();
                        this.details[index] = this.database.getItem(this.equippedIds[index]).getDescription();
                    }
                }
                // The left column is the slotNames array itself, so total equals the slot count.
                this.allLeft = GameText.slotNames;
                this.total = this.allLeft.length;
                break;
            case 1:
                this.selected = 0;
                this.rowInPage = 0;
                break;
        }
    }

    /**
     * Mode 0 makes one option per deck whose slot flag is set and records its deck index in
     * slotIndexes: flags {false, true} give one option with slotIndexes[0] = 1. With no flag set,
     * one null option is kept and slotIndexes[0] keeps its previous value. Each label is picked at
     * random from labels or altLabels, which differ only at index 1. Mode 1 uses the single change
     * label.
     */
    private void loadOptions() {
        switch (mode) {
            case 0:
                boolean[] flags = this.gameState.getSlotFlags();
                int count = 0;
                for (int index = 0; index < this.slots.length; index++) {
                    if (flags[index])
                        count++;
                }
                if (count <= 0)
                    count = 1;
                this.options = new String[count];
                int next = 0;
                for (int index = 0; index < this.slots.length; index++) {
                    if (flags[index]) {
                        if (DrawUtil.randomPercent() > 50) {
                            this.options[next] = labels[index];
                        } else {
                            this.options[next] = altLabels[index];
                        }
                        this.slotIndexes[next++] = index;
                    }
                }
                break;
            case 1:
                this.options = new String[singleLabel.length];
                this.options = singleLabel;
                break;
        }
    }

    /**
     * Sets every category code to -1 so that no item category matches. This matters when
     * setCategories() finds a deck index other than 0 or 1.
     */
    private void resetCategories() {
        if (GameState.isBlocked())
            return;
        this.weaponCategory = -1;
        this.helmetCategory = -1;
        this.clothesCategory = -1;
        this.shoesCategory = -1;
        this.accessoryCategory = -1;
    }

    /**
     * Deck 1 gives weapon 4, helmet 6, clothes 5 and shoes 7; deck 0 gives 0, 2, 1 and 3; both
     * keep accessory 8.
     */
    private void setCategories() {
        switch (this.slotIndexes[this.cursor]) {
            case 0:
                this.weaponCategory = firstWeapon;
                this.helmetCategory = firstHelmet;
                this.clothesCategory = firstClothes;
                this.shoesCategory = firstShoes;
                this.accessoryCategory = accessory;
                break;
            case 1:
                this.weaponCategory = secondWeapon;
                this.helmetCategory = secondHelmet;
                this.clothesCategory = secondClothes;
                this.shoesCategory = secondShoes;
                this.accessoryCategory = accessory;
                break;
        }
    }

    /**
     * Nothing is drawn while paused. Each mode draws the header, the option row, and then either
     * the empty message or the two columns, the right one anchored at 240 - labelX = 192.
     * details[selected] must exist, so selected has to stay below the details length. Mode 1 shows
     * the popup in place of the soft keys, and mode 2 paints the menu over the list.
     */
    public final void paint(Graphics g, int x, int y) {
        if (GameState.isPaused())
            return;
        g.setClip(0, 0, 240, 320);
        switch (mode) {
            case 0:
                DrawUtil.drawHeader(g, false, true, false, "", this.pageText);
                DrawUtil.drawMenu(g, this.cursor, this.options);
                if (this.total <= 0) {
                    g.setColor(0);
                    DrawUtil.drawText(g, GameText.emptyMessage, 120, 160, Graphics.BOTTOM | Graphics.HCENTER);
                    DrawUtil.drawSoftKeys(g, 31);
                } else {
                    DrawUtil.drawColumn(g, this.labelX, this.labelY, this.pageLeft,
                            this.lineHeight, this.rowInPage, Graphics.LEFT | Graphics.TOP);
                    DrawUtil.drawColumn(g, 240 - this.labelX, this.labelY, this.pageRight,
                            this.lineHeight, this.rowInPage, Graphics.RIGHT | Graphics.TOP);
                    DrawUtil.drawSoftKeys(g, 3);
                    if (this.details != null) {
                        DrawUtil.drawWrapped(g, this.details[this.selected],
                                this.detailX, this.detailY, this.lineHeight,
                                this.detailOffset, DrawUtil.textAnchor, 0);
                    }
                }
                break;
            case 1:
                DrawUtil.drawHeader(g, true, true, false, "", this.pageText);
                DrawUtil.drawMenu(g, this.cursor, this.options);
                if (this.total <= 0) {
                    g.setColor(0);
                    DrawUtil.drawText(g, GameText.emptyMessage, 120, 160, Graphics.BOTTOM | Graphics.HCENTER);
                    DrawUtil.drawSoftKeys(g, 31);
                } else {
                    DrawUtil.drawColumn(g, this.labelX, this.labelY, this.pageLeft,
                            this.lineHeight, this.rowInPage, Graphics.LEFT | Graphics.TOP);
                    DrawUtil.drawColumn(g, 240 - this.labelX, this.labelY, this.pageRight,
                            this.lineHeight, this.rowInPage, Graphics.RIGHT | Graphics.TOP);
                    if (this.details != null) {
                        DrawUtil.drawWrapped(g, this.details[this.selected],
                                this.detailX, this.detailY, this.lineHeight,
                                this.detailOffset, DrawUtil.textAnchor, 0);
                    }
                    if (popup != null)
                        popup.draw(g);
                    else
                        DrawUtil.drawSoftKeys(g, 31);
                }
                break;
            case 2:
                DrawUtil.drawHeader(g, false, true, false, "", this.pageText);
                DrawUtil.drawMenu(g, this.cursor, this.options);
                if (this.total <= 0) {
                    g.setColor(0);
                    DrawUtil.drawText(g, GameText.emptyMessage, 120, 160, Graphics.BOTTOM | Graphics.HCENTER);
                    DrawUtil.drawSoftKeys(g, 31);
                } else {
                    DrawUtil.drawColumn(g, this.labelX, this.labelY, this.pageLeft,
                            this.lineHeight, this.rowInPage, Graphics.LEFT | Graphics.TOP);
                    DrawUtil.drawColumn(g, 240 - this.labelX, this.labelY, this.pageRight,
                            this.lineHeight, this.rowInPage, Graphics.RIGHT | Graphics.TOP);
                    if (this.details != null) {
                        DrawUtil.drawWrapped(g, this.details[this.selected],
                                this.detailX, this.detailY, this.lineHeight,
                                this.detailOffset, DrawUtil.textAnchor, 0);
                    }
                    this.menu.paint(g);
                }
                break;
        }
    }

    /**
     * Dispatches by mode; only these three modes read input.
     */
    public final void update() {
        switch (mode) {
            case 0:
                handleInput();
                break;
            case 1:
                handleListInput();
                break;
            case 2:
                handleMenuInput();
                break;
        }
    }

    /**
     * Mode 1 input. Confirm starts tryPurchase on the selected entry only when the list is
     * non-empty, and cancel goes back to the slot view. Other keys are ignored on an empty list.
     */
    private void handleListInput() {
        InputHandler keys = InputHandler.getInstance();
        if (keys.isConfirm()) {
            if (this.total != 0)
                tryPurchase(this.selected);
            keys.consume();
            return;
        }
        if (keys.isCancel()) {
            reopen();
            keys.consume();
            return;
        }
        if (this.total == 0)
            return;
        // Up and down jump a whole page and wrap to the other end instead of keeping the row: with
        // 15 items and 7 per page, up from 3 gives -4 and wraps to 14, and down from 10 gives 17
        // and wraps to 0.
        if (keys.isUp()) {
            this.selected -= this.perPage;
            if (this.selected < 0)
                this.selected = this.total - 1;
            this.rowInPage = this.selected % this.perPage;
            refreshPage();
            DrawUtil.requestRepaint();
            keys.consume();
            return;
        }
        if (keys.isDown()) {
            this.selected += this.perPage;
            if (this.selected > this.total - 1)
                this.selected = 0;
            this.rowInPage = this.selected % this.perPage;
            refreshPage();
            DrawUtil.requestRepaint();
            keys.consume();
            return;
        }
        // Mapped keys 1 and 7 step one entry with wraparound; refreshPage then moves to the page
        // that holds it.
        int mapped = keys.takeKey();
        keys.consume();
        switch (mapped) {
            case 1:
                previousListItem();
                DrawUtil.requestRepaint();
                refreshPage();
                break;
            case 7:
                nextListItem();
                DrawUtil.requestRepaint();
                refreshPage();
                break;
        }
    }

    /**
     * Edits the menu's selectedIndex directly, wrapping between 0 and itemCount - 1. Confirm hands
     * the index to applySelection, and cancel closes the menu.
     */
    private void handleMenuInput() {
        if (GameState.isPaused())
            return;
        InputHandler keys = InputHandler.getInstance();
        if (keys.isConfirm()) {
            this.menu.applySelection(this.menu.getSelectedIndex());
            keys.consume();
            return;
        }
        if (keys.isCancel()) {
            this.menu.close();
            keys.consume();
            return;
        }
        int mapped = keys.takeKey();
        keys.consume();
        switch (mapped) {
            case 1:
                this.menu.selectedIndex--;
                if (this.menu.selectedIndex < 0)
                    this.menu.selectedIndex = this.menu.itemCount - 1;
                break;
            case 7:
                this.menu.selectedIndex++;
                if (this.menu.selectedIndex > this.menu.itemCount - 1)
                    this.menu.selectedIndex = 0;
                break;
        }
    }

    private final void closeScreen() {
        this.host.returnToFirst();
    }

    /**
     * Order matters here. gameState must be set before loadOptions reads the slot flags,
     * loadOptions fills slotIndexes before loadRecords reads the deck under cursor, and
     * refreshPage needs the rows that loadRecords built.
     */
    public final void enter() {
        this.cursor = 0;
        mode = 0;
        this.gameState = GameContext.getInstance();
        this.slots = this.gameState.getSlots();
        this.records = this.gameState.getRecords();
        loadOptions();
        loadRecords();
        refreshPage();
    }

    /**
     * Returns to mode 0 and rebuilds the rows for the current deck, putting the selection back on
     * the first slot.
     */
    private final void reopen() {
        mode = 0;
        loadRecords();
        refreshPage();
    }

    /**
     * Mode 0 input. Mapped keys 3 and 5 change the deck with wraparound and reload its rows. Keys
     * 1 and 7 move between slot rows without refreshPage, since the whole slot list is one page.
     */
    private final void handleInput() {
        InputHandler keys = InputHandler.getInstance();
        if (keys.isConfirm()) {
            openMenu();
            keys.consume();
            return;
        }
        if (keys.isCancel()) {
            closeScreen();
            keys.consume();
            return;
        }
        int mapped = keys.takeKey();
        keys.consume();
        switch (mapped) {
            case 1:
                previousItem();
                DrawUtil.requestRepaint();
                break;
            case 3:
                this.cursor--;
                if (this.cursor < 0)
                    this.cursor = this.options.length - 1;
                loadRecords();
                refreshPage();
                break;
            case 5:
                this.cursor++;
                if (this.cursor > this.options.length - 1)
                    this.cursor = 0;
                loadRecords();
                refreshPage();
                break;
            case 7:
                nextItem();
                DrawUtil.requestRepaint();
                break;
        }
    }

    /**
     * onProgress reads option 0 as change, 1 as take off and 2 as cancel, the same order as these
     * labels. Setting mode 2 routes update and paint to the menu.
     */
    private final void openMenu() {
        String[] labels = {
                GameText.changeLabel, GameText.takeOffLabel, GameText.cancelLabel
        };
        this.menu = ItemMenuScreen.getInstance(this);
        this.menu.openMenu(labels, true);
        this.menuIndex = 0;
        mode = 2;
    }

    /**
     * rowInPage equals selected because mode 0 shows every slot on one page. focus follows, so the
     * chosen slot sets the category kind for mode 1.
     */
    private final void nextItem() {
        this.selected++;
        if (this.selected > this.total - 1)
            this.selected = 0;
        this.rowInPage = this.selected;
        this.focus = this.selected;
    }

    private final void previousItem() {
        if (GameState.isPaused())
            return;
        this.selected--;
        if (this.selected < 0)
            this.selected = this.total - 1;
        this.rowInPage = this.selected;
        this.focus = this.selected;
    }

    /**
     * Mode 1 steps keep rowInPage as the row on the current page: with 7 per page, selected 7 is
     * row 0 of page 2.
     */
    public void previousListItem() {
        this.selected--;
        if (this.selected < 0)
            this.selected = this.total - 1;
        this.rowInPage = this.selected % this.perPage;
    }

    public void nextListItem() {
        this.selected++;
        if (this.selected >= this.total)
            this.selected = 0;
        this.rowInPage = this.selected % this.perPage;
    }

    /**
     * Builds the mode 1 lists for the focused slot, with countItems sizing the arrays first. For
     * an empty category the lists stay null with total 0, which paint shows as the empty message.
     * focus picks the kind: 0 weapon, 1 helmet, 2 clothes, 3 shoes, 4 accessory, and any other
     * focus matches nothing. Because kind is fixed and the codes in a set differ, each record
     * passes at most one test, so next stays in step with the count.
     */
    private final void loadFilteredItems() {
        int count = countItems();
        clearDetails();
        if (count <= 0)
            return;
        this.allLeft = new String[count];
        this.details = new String[count];
        this.allRight = new String[count];
        int next = 0;
        resetCategories();
        setCategories();
        int length = this.records.length;
        int kind = this.focus;
        for (int index = 0; index < length; index++) {
            Item item = this.database.getItem(this.records[index][0]);
            if (item.getCategory() == this.weaponCategory && kind == 0) {
                this.details[next] = item.getDescription();
                this.allRight[next] = Integer
                        .toString(this.records[index][1]);
                this.allLeft[next] = item.getName();
                next++;
            }
            if (item.getCategory() == this.helmetCategory && kind == 1) {
                this.details[next] = item.getDescription();
                this.allRight[next] = Integer
                        .toString(this.records[index][1]);
                this.allLeft[next] = item.getName();
                next++;
            }
            if (item.getCategory() == this.clothesCategory && kind == 2) {
                this.details[next] = item.getDescription();
                this.allRight[next] = Integer
                        .toString(this.records[index][1]);
                this.allLeft[next] = item.getName();
                next++;
            }
            if (item.getCategory() == this.shoesCategory && kind == 3) {
                this.details[next] = item.getDescription();
                this.allRight[next] = Integer
                        .toString(this.records[index][1]);
                this.allLeft[next] = item.getName();
                next++;
            }
            if (item.getCategory() == this.accessoryCategory && kind == 4) {
                this.details[next] = item.getDescription();
                this.allRight[next] = Integer
                        .toString(this.records[index][1]);
                this.allLeft[next] = item.getName();
                next++;
            }
        }
        this.total = this.allLeft.length;
    }

    /**
     * Uses the same category tests as loadFilteredItems, but counts instead of copying. Any
     * exception during the scan is printed, and the count reached so far is returned.
     */
    private final int countItems() {
        int kind = this.focus;
        int count = 0;
        int length = this.records.length;
        resetCategories();
        setCategories();
        try {
            for (int index = 0; index < length; index++) {
                Item item = this.database.getItem(this.records[index][0]);
                if (item.getCategory() == this.weaponCategory && kind == 0)
                    count++;
                if (item.getCategory() == this.helmetCategory && kind == 1)
                    count++;
                if (item.getCategory() == this.clothesCategory && kind == 2)
                    count++;
                if (item.getCategory() == this.shoesCategory && kind == 3)
                    count++;
                if (item.getCategory() == this.accessoryCategory && kind == 4)
                    count++;
            }
            return count;
        } catch (Exception e) {
            e.printStackTrace();
            return count;
        }
    }

    /**
     * Only acts while in mode 2.
     */
    public void onProgress(int option) {
        switch (mode) {
            case 2:
                switch (option) {
                    case 0:
                        // mode is set to 1 first so that loadRecords only resets the selection; in
                        // mode 0 it would rebuild the slot rows over the filtered list.
                        mode = 1;
                        loadFilteredItems();
                        this.records = this.gameState.getRecords();
                        loadRecords();
                        refreshPage();
                        break;
                    case 1:
                        // Removes the item at position focus from the deck under the cursor.
                        takeOffItem();
                        // records is read again, so later scans use the list as it stands after
                        // takeOffItem.
                        this.records = this.gameState.getRecords();
                        reopen();
                        break;
                    case 2:
                        reopen();
                        break;
                }
        }
    }

    /**
     * skip is the selected position among the records that match the current kind. Each match
     * decrements it, and the loop stops when it drops below 0: with matches at records 2, 5 and 9,
     * skip 1 stops at 5.
     */
    private final void tryPurchase(int skip) {
        int kind = this.focus;
        int length = this.records.length;
        int index = 0;
        resetCategories();
        setCategories();
        // find the record at position "skip" among those matching the current category
        for (; index < length; index++) {
            Item item = this.database.getItem(this.records[index][0]);
            if (item.getCategory() == this.weaponCategory && kind == 0) {
                if (--skip < 0) {
                    break;
                }
            }
            if (item.getCategory() == this.helmetCategory && kind == 1) {
                if (--skip < 0) {
                    break;
                }
            }
            if (item.getCategory() == this.clothesCategory && kind == 2) {
                if (--skip < 0) {
                    break;
                }
            }
            if (item.getCategory() == this.shoesCategory && kind == 3) {
                if (--skip < 0) {
                    break;
                }
            }
            if (item.getCategory() == this.accessoryCategory && kind == 4) {
                if (--skip < 0) {
                    break;
                }
            }
        }
        // Compares the deck's gold with the item price. If the gold is enough, the record is held
        // in pendingRecord, the stat comparison is shown and purchasePending is set for
        // onIndexSelected. Otherwise a no-funds bubble is shown.
        if (this.gameState.getSlot(this.slotIndexes[this.cursor]).getGold() >= this.database
                .getItem(this.records[index][0]).getPrice()) {
            this.pendingRecord = this.records[index][0];
            computeStatDiff(this.focus, this.pendingRecord);
            popup = TextPanel.getInstance(this);
            popup.showRowsByLevel(GameText.resultLines,
                    this.statPair[0], this.statPair[1], this.colorDiffs);
            purchasePending = true;
        } else {
            popup = TextPanel.getInstance(this);
            popup.showBubble(GameText.noFundsMessage);
        }
    }

    private final void takeOffItem() {
        GameContext g = GameContext.getInstance();
        // The deck is looked up through slotIndexes, as for the other deck actions.
        Deck slot = g.getSlot(this.slotIndexes[this.cursor]);
        slot.removeItem(this.focus);
    }

    /**
     * Drops the menu. In mode 1, reached through the change option, the item list stays; in any
     * other mode the slot view is rebuilt.
     */
    public void onComplete() {
        this.menu = null;
        if (mode != 1)
            reopen();
    }

    /**
     * With total 0, paint shows the empty message and handleListInput ignores movement keys.
     */
    private void clearDetails() {
        this.details = null;
        this.allRight = null;
        this.allLeft = null;
        this.total = 0;
    }

    /**
     * enter must run before update and paint use the screen, since it loads gameState, slots,
     * records and options.
     */
    public ListScreen(SceneManager host) {
        this.host = host;
        this.input = InputHandler.getInstance();
        initFields();
    }

    /**
     * Any selection closes the popup. Only a pending purchase in mode 1 is applied: the record
     * goes into the focused position of the current deck, and the screen returns to the slot view.
     */
    public void onIndexSelected(int index) {
        if (GameState.isPaused())
            return;
        popup = null;
        if (mode == 1 && purchasePending) {
            this.slots[this.slotIndexes[this.cursor]].setItem(this.focus, this.pendingRecord);
            reopen();
            this.records = this.gameState.getRecords();
            purchasePending = false;
        }
    }

    // equips the item temporarily to compare stats before and after
    private void computeStatDiff(int slot, int itemId) {
        // Callers pass focus as slot, so the read of oldItem and both setItem calls use the same
        // position.
        int[] current = this.slots[this.slotIndexes[this.cursor]].getStats();
        int[] before = new int[current.length];
        // A copy is taken, so before keeps the values from this moment.
        System.arraycopy(current, 0, before, 0, current.length);
        int oldItem = this.slots[this.slotIndexes[this.cursor]].getItems()[slot];
        this.slots[this.slotIndexes[this.cursor]].setItem(this.focus, itemId);
        this.records = this.gameState.getRecords();
        int[] after = this.slots[this.slotIndexes[this.cursor]].getStats();
        // The old item is put back, so the deck ends unchanged; records is re-read after each
        // change.
        this.slots[this.slotIndexes[this.cursor]].setItem(this.focus, oldItem);
        this.records = this.gameState.getRecords();
        // Stats 1, 2, 3, 4, 6, 5 and 9 are taken in that order, so positions 4 and 5 swap their
        // source indexes.
        this.statPair[0][0] = before[1];
        this.statPair[0][1] = before[2];
        this.statPair[0][2] = before[3];
        this.statPair[0][3] = before[4];
        this.statPair[0][4] = before[6];
        this.statPair[0][5] = before[5];
        this.statPair[0][6] = before[9];
        this.statPair[1][0] = after[1];
        this.statPair[1][1] = after[2];
        this.statPair[1][2] = after[3];
        this.statPair[1][3] = after[4];
        this.statPair[1][4] = after[6];
        this.statPair[1][5] = after[5];
        this.statPair[1][6] = after[9];
        // For each stat, the code is 65280 when the value drops, 16711680 when it rises and 0 when
        // it is equal; before 10 and after 12 gives 16711680.
        for (int k = 0; k < this.statPair[0].length; k++) {
            if (this.statPair[0][k] > this.statPair[1][k]) {
                this.colorDiffs[k] = 65280;
            } else if (this.statPair[0][k] < this.statPair[1][k]) {
                this.colorDiffs[k] = 16711680;
            } else {
                this.colorDiffs[k] = 0;
            }
        }
    }

    /**
     * Static entry point: switches the shared mode to 1 and drops any popup and pending purchase,
     * which affects every instance.
     */
    public static void resetMode() {
        mode = 1;
        if (popup != null)
            popup = null;
        purchasePending = false;
    }

}
