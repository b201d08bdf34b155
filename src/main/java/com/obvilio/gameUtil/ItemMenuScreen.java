/*
 * Singleton screen with three modes, chosen by state, that paint both draws and then polls
 * InputHandler once per frame: a paged, category-filtered list of records with counts (0), a paged
 * list of items with status-coloured rows (2), and a small popup of strings (3). An init or open
 * method must run first; the init methods filter the given ids by category from DataStore into
 * parallel arrays (names, counts, descriptions, optionIds) that refreshPage slices into the
 * visible page. Confirming reports an id or index to the SceneCallback owner through onProgress,
 * and cancelling calls onComplete; both clear the owner first.
 */
package com.obvilio.gameUtil;

import com.obvilio.db.DataStore;
import com.obvilio.game.GameState;
import com.obvilio.game.GameText;
import com.obvilio.game.InputHandler;
import com.obvilio.util.DrawUtil;

import javax.microedition.lcdui.Graphics;

public class ItemMenuScreen {
	private SceneCallback owner;
	private int state;
	private String caption;
	private static final int[] directionKeys = { 21, 19, 20, 22 };
	private static final int[][] anchorPositions = {
		{ 25, 240 }, { 0, 260 }, { 25, 280 }, { 50, 260 } };
	private int[] entryIds;
	private int[] entryCounts;
	DataStore database;

	private boolean[] enabled;
	private int[] statuses;
	private int[] progress;
	private String[] labels;
	private int panelX, panelY, panelWidth, panelHeight;
	private int pageSize;
	private int titleY;
	private int rowHeight;
	private String hint;
	private int itemHeight;
	private String[] options;
	private int[] extraValues;
	private String title;
	/**
	 * Cursor of the popup menu only; the list modes use selectedItem, and clearReferences puts
	 * this back to 0.
	 */
	public int selectedIndex;
	private int[] optionIds;
	private boolean useIds = false;
	private int pageIndex;
	private int leftX, listY;
	private int detailX, detailY, detailLineHeight;
	private String[] leftLabels, rightLabels;
	private String[] names, counts;
	private int[] colorSource, leftColors, rightColors;
	/**
	 * selectedItem is an absolute index into the filtered arrays, while pageCursor = selectedItem
	 * % itemsPerPage is the highlighted row within the page shown.
	 */
	private int cellWidth, selectedItem, pageCursor, itemsPerPage, gridWidth;
	/**
	 * Number of entries left after category filtering in the list modes, or the number of options
	 * in the popup.
	 */
	public int itemCount;
	private int pageCount, currentPage, pageItemCount;
	private String pageText;
	/**
	 * Zero-based; an entry belongs to the category when its getCategory() equals categoryIndex +
	 * 1.
	 */
	private int categoryIndex;
	String[] descriptions;
	private int[] itemIds;
	private int spareValue = 0, spareCount = 0;
	private boolean[] keyHeld = new boolean[5];

	private static final int[][] directionOffsets = {
		{ 0, -20 }, { -20, 0 }, { 20, 0 }, { 0, 20 } };
	private static ItemMenuScreen instance;
	private int popupX, popupY;
	private int boxX, boxY;
	private int iconId;
	private boolean confirmMode;

	private void initialize() {
	}

	public int getSelectedIndex() {
		return selectedIndex;
	}

	// 0 = counted list, 2 = list with status colours, 3 = popup menu
	public final void paint(Graphics g) {
		// A state value other than 0, 2 or 3 draws nothing and reads no input.
		switch (state) {
		case 0:
			drawList(g);
			handleListInput();
			break;
		case 2:
			drawDetail(g);
			handleDetailInput();
			break;
		case 3:
			drawPopup(g);
			handlePopupInput();
			break;
		}
	}

	public final void applySelection(int value) {
		// The owner is kept in a local before clearReferences nulls it, so a callback that reopens
		// the screen with a new owner is not wiped afterwards.
		SceneCallback callback = owner;
		clearReferences();
		callback.onProgress(value);
	}

	public final void close() {
		SceneCallback callback = owner;
		clearReferences();
		callback.onComplete();
	}

	/**
	 * state, selectedItem, itemCount and the list arrays are left as they are, so the next init or
	 * open call has to set them.
	 */
	private final void clearReferences() {
		owner = null;
		options = null;
		statuses = null;
		enabled = null;
		labels = null;
		caption = null;
		hint = null;
		extraValues = null;
		title = null;
		extraValues = null;
		selectedIndex = 0;
	}

	private final void consumeInput() {
		InputHandler.getInstance().clearKeys();
	}

	/**
	 * Centres a 160x137 panel on a 240x320 screen: panelX = (240 - 160) / 2 = 40 and panelY = (320
	 * - 137) / 2 = 91 with integer division.
	 */
	public final void layout() {
		panelHeight = 137;
		panelY = 320 - panelHeight;
		panelWidth = 160;
		panelX = 240 - panelWidth;
		panelX /= 2;
		panelY /= 2;
		rowHeight = DrawUtil.fontHeight;
		int bottomMargin = rowHeight * 3;
		bottomMargin /= 2;
		itemHeight = rowHeight * 3 / 2;
		detailY = panelY + panelHeight - bottomMargin;
		titleY = panelY + 5;
	}

	/**
	 * values runs parallel to ids. Here itemsPerPage = (lineHeight * 4) / lineHeight, so four rows
	 * per page whenever lineHeight is non-zero. database must be set before loadNames, and
	 * loadNames must run before refreshPage, which reads names, counts and itemCount. consumeInput
	 * drops keys already pressed so they do not act on the first frame.
	 */
	public final void initWithCounts(int[] ids, int[] values) {
		state = 0;
		entryIds = ids;
		entryCounts = values;
		database = DataStore.getInstance();
		leftX = 48;
		listY = 117;
		cellWidth = DrawUtil.lineHeight;
		gridWidth = cellWidth * 4;
		itemsPerPage = gridWidth / cellWidth;
		leftLabels = new String[itemsPerPage];
		detailX = 47;
		detailY = 18;
		detailLineHeight = 15 * 3;
		categoryIndex = 0;
		loadNames();
		refreshPage();
		consumeInput();
	}

	/**
	 * The popup frame and text position depend on the option count (3, 2 or 1); any other length
	 * keeps the previous boxY and iconId. With confirmMode false, handlePopupInput returns at
	 * once, so the popup only displays and its owner has to close it.
	 */
	public void openMenu(String[] options, boolean confirmMode) {
		this.confirmMode = confirmMode;
		state = 3;
		popupX = 120;
		popupY = 64;
		boxX = 120;

		switch (options.length) {
		case 3:
			boxY = popupY + 30;
			iconId = 15;
			break;
		case 2:
			boxY = popupY + 30;
			iconId = 16;
			break;
		case 1:
			boxY = popupY + 30;
			iconId = 17;
			break;
		}
		this.options = options;
		itemCount = this.options.length;
		pageIndex = 0;
		useIds = false;
	}

	/**
	 * Always accepts input. When useIds is true, confirming reports optionIds[selectedIndex]
	 * instead of the index, so optionIds needs at least as many entries as options.
	 */
	public void openMenuWithIds(String[] options, int x, int y,
			int[] optionIds, boolean useIds) {
		confirmMode = true;
		state = 3;
		popupX = x;
		popupY = y;
		boxX = popupX + 35;

		switch (options.length) {
		case 3:
			boxY = popupY + 30;
			iconId = 15;
			break;
		case 2:
			boxY = popupY + 20;
			iconId = 20;
			break;
		case 1:
			boxY = popupY + 30;
			iconId = 17;
			break;
		}
		this.options = options;
		itemCount = this.options.length;
		pageIndex = 0;
		this.optionIds = optionIds;
		this.useIds = useIds;
	}

	/**
	 * values runs parallel to ids; loadEntries copies values[i] into progress for each entry that
	 * passes the filter, and these decide the colours and which entries can be confirmed.
	 */
	public final void initWithStatus(int[] ids, int[] values) {
		state = 2;
		statuses = values;
		database = DataStore.getInstance();
		leftX = 48;
		listY = 117;
		cellWidth = DrawUtil.lineHeight;
		gridWidth = cellWidth * 4;
		itemsPerPage = gridWidth / cellWidth;
		leftLabels = new String[itemsPerPage];
		detailX = 47;
		detailY = 38 - 20;
		detailLineHeight = 15 * 3;
		selectedItem = 0;
		pageCursor = 0;
		categoryIndex = 0;
		itemIds = ids;
		loadEntries();
		refreshPage();
		consumeInput();
	}

	private final void handleListInput() {
		InputHandler input = InputHandler.getInstance();
		// Keys are checked in a fixed priority, confirm, cancel, page up, page down, then
		// direction, and only one action runs per frame.
		if (input.isConfirmPressed()) { confirmCurrent(); input.clearKeys(); return; }
		if (input.isCancelPressed()) { close(); input.clearKeys(); return; }
		if (input.isPageUpPressed()) {
			// Page jumps keep the row but wrap at the ends: with 10 items and 4 per page, item 1
			// goes to -3 and becomes 9 on page 3, and item 6 going down to 10 becomes 0.
			selectedItem -= itemsPerPage;
			if (selectedItem < 0) selectedItem = itemCount - 1;
			pageCursor = selectedItem % itemsPerPage;
			refreshPage(); DrawUtil.onCursorMove(); input.clearKeys(); return;
		}
		if (input.isPageDownPressed()) {
			selectedItem += itemsPerPage;
			if (selectedItem > itemCount - 1) selectedItem = 0;
			pageCursor = selectedItem % itemsPerPage;
			refreshPage(); DrawUtil.onCursorMove(); input.clearKeys(); return;
		}
		int dir = input.getDirection();
		input.clearKeys();
		switch (dir) {
		// Direction 3 and 5 step the category back and forward with wrap-around; reloading the
		// names resets the selection to 0.
		case 3:
			categoryIndex--;
			if (categoryIndex < 0)
				categoryIndex = GameText.listCategories.length - 1;
			loadNames();
			refreshPage();
			DrawUtil.onCursorMove();
			break;
		case 5:
			categoryIndex++;
			if (categoryIndex > GameText.listCategories.length - 1)
				categoryIndex = 0;
			loadNames();
			refreshPage();
			DrawUtil.onCursorMove();
			break;
		// Direction 1 and 7 move one item back or forward, and nothing happens when the category
		// is empty.
		case 1:
			if (itemCount <= 0)
				return;
			prevItem();
			DrawUtil.onCursorMove();
			break;
		case 7:
			if (itemCount <= 0)
				return;
			nextItem();
			DrawUtil.onCursorMove();
			break;
		}
	}

	public final void handlePopupInput() {
		if (!confirmMode)
			return;
		InputHandler input = InputHandler.getInstance();
		if (input.isConfirmPressed()) {
			if (useIds)
				applySelection(optionIds[selectedIndex]);
			else
				applySelection(selectedIndex);
			input.clearKeys();
			return;
		}
		if (input.isCancelPressed()) {
			close();
			input.clearKeys();
			return;
		}
		int dir = input.getDirection();
		input.clearKeys();
		switch (dir) {
		// Up and down wrap inside the option count, so from the first option, code 1 jumps to the
		// last.
		case 1:
			selectedIndex--;
			if (selectedIndex < 0)
				selectedIndex = itemCount - 1;
			break;
		case 7:
			selectedIndex++;
			if (selectedIndex > itemCount - 1)
				selectedIndex = 0;
			break;
		}
	}

	public final void handleDetailInput() {
		InputHandler input = InputHandler.getInstance();
		// Confirm goes through selectEntry, which may refuse the entry and leave the screen open.
		if (input.isConfirmPressed()) { selectEntry(); input.clearKeys(); return; }
		if (input.isCancelPressed()) { close(); input.clearKeys(); return; }
		if (input.isPageUpPressed()) {
			selectedItem -= itemsPerPage;
			if (selectedItem < 0) selectedItem = itemCount - 1;
			pageCursor = selectedItem % itemsPerPage;
			refreshPage(); DrawUtil.onCursorMove(); input.clearKeys(); return;
		}
		if (input.isPageDownPressed()) {
			selectedItem += itemsPerPage;
			if (selectedItem > itemCount - 1) selectedItem = 0;
			pageCursor = selectedItem % itemsPerPage;
			refreshPage(); DrawUtil.onCursorMove(); input.clearKeys(); return;
		}
		int dir = input.getDirection();
		input.clearKeys();
		switch (dir) {
		case 3:
			prevCategory();
			DrawUtil.onCursorMove();
			break;
		case 5:
			nextCategory();
			DrawUtil.onCursorMove();
			break;
		case 1:
			prevItem();
			DrawUtil.onCursorMove();
			break;
		case 7:
			nextItem();
			DrawUtil.onCursorMove();
			break;
		}
	}

	private final void confirmCurrent() {
		if (itemCount <= 0) return;
		// loadNames fills optionIds with the record ids in the same filtered order as names, so
		// this reports the id of the highlighted row.
		applySelection(optionIds[selectedItem]);
	}

	// Only entries with status 1 or 2 can be chosen when statuses are given
	private final void selectEntry() {
		if (itemCount <= 0) return;
		absoluteIndex();
		// For any other status the confirm press is ignored and the screen stays open.
		if (statuses == null || progress[selectedItem] == 2
				|| progress[selectedItem] == 1)
			applySelection(optionIds[selectedItem]);
	}

	private final void prevCategory() {
		// Does nothing while GameState reports input locked; the index wraps over
		// GameText.itemCategories.
		if (GameState.isInputLocked()) return;
		categoryIndex--;
		if (categoryIndex < 0) categoryIndex = GameText.itemCategories.length - 1;
		loadEntries();
		refreshPage();
	}

	private final void nextCategory() {
		categoryIndex++;
		if (categoryIndex > GameText.itemCategories.length - 1) categoryIndex = 0;
		loadEntries();
		refreshPage();
	}

	private final int absoluteIndex() {
		return pageIndex * pageSize + selectedIndex;
	}

	private final void nextItem() {
		// Does nothing while input is locked; with 4 per page, moving from item 3 to 4 gives
		// pageCursor 0 and refreshPage switches to page 2.
		if (GameState.isInputLocked()) return;
		selectedItem++;
		if (selectedItem >= itemCount) selectedItem = 0;
		pageCursor = selectedItem % itemsPerPage;
		refreshPage();
	}

	private final void prevItem() {
		selectedItem--;
		if (selectedItem < 0) selectedItem = itemCount - 1;
		pageCursor = selectedItem % itemsPerPage;
		refreshPage();
	}

	private final void drawList(Graphics g) {
		// Names are drawn left-aligned at leftX and counts right-aligned at the mirrored x 240 -
		// leftX, so each name and its count share a row. The description is looked up by the
		// absolute selectedItem, not by the row on the page.
		DrawUtil.sprites.drawFrame(g, 120, 40, 18, 0, 0);
		DrawUtil.sprites.drawFrame(g, 120, 160, 19, 0, 0);
		DrawUtil.drawCategory(g, categoryIndex, GameText.listCategories,
				21, 120 - 10, 42, 43);
		if (itemCount <= 0) {
			g.setColor(0);
			DrawUtil.drawText(g, GameText.emptyText, 120,
					160, Graphics.HCENTER | Graphics.TOP);
		} else {
			DrawUtil.drawList(g, leftX, listY,
					leftLabels, cellWidth, pageCursor,
					Graphics.LEFT | Graphics.TOP);
			DrawUtil.drawList(
					g,
					240 - leftX,
					listY, rightLabels, cellWidth,
					pageCursor, Graphics.RIGHT | Graphics.TOP);
			g.setColor(0);
			DrawUtil.drawText(g, pageText, 120,
					275 - 40, Graphics.HCENTER | Graphics.BOTTOM);
			DrawUtil.drawWrappedText(g, descriptions[selectedItem],
					detailX, detailY, cellWidth,
					detailLineHeight, DrawUtil.textWidth,
					0);
		}
	}

	private final void drawPopup(Graphics graphics) {
		drawBox(graphics);
		drawOptions(graphics);
	}

	private void drawBox(Graphics graphics) {
		DrawUtil.sprites.drawFrame(graphics, popupX,
				popupY, iconId, 0, 0);
	}

	private final void drawDetail(Graphics g) {
		DrawUtil.sprites.drawFrame(g, 120, 40, 18, 0, 0);
		DrawUtil.sprites.drawFrame(g, 120, 160, 19, 0, 0);
		DrawUtil.drawCategory(g, categoryIndex, GameText.itemCategories,
				21, 120 - 10, 42, 43);
		// Resets the clip to the whole 240x320 area before the list is drawn.
		g.setClip(0, 0, 480 / 2, 640 / 2);
		if (itemCount <= 0) {
			g.setColor(0);
			DrawUtil.drawText(g, GameText.emptyText, 120,
					160, Graphics.HCENTER | Graphics.TOP);
		} else {
			DrawUtil.drawColoredList(g, leftX, listY,
					leftLabels, cellWidth, pageCursor,
					Graphics.LEFT | Graphics.TOP, leftColors);
			DrawUtil.drawColoredList(
					g,
					240 - leftX,
					listY, rightLabels, cellWidth,
					pageCursor, Graphics.RIGHT | Graphics.TOP, rightColors);
			g.setColor(0);
			DrawUtil.drawText(g, pageText, 120,
					275 - 40, Graphics.HCENTER | Graphics.BOTTOM);
			DrawUtil.drawWrappedText(g, descriptions[selectedItem],
					detailX, detailY, cellWidth,
					detailLineHeight, DrawUtil.textWidth,
					0);
		}
	}

	private void drawOptions(Graphics graphics) {
		graphics.setClip(0, 0, 480 / 2, 640 / 2);
		// After clearReferences options is null, so a closed popup draws only its frame.
		if (options == null) return;
		DrawUtil.drawList(graphics, boxX, boxY,
				options, DrawUtil.lineHeight,
				selectedIndex, Graphics.HCENTER | Graphics.TOP);
	}

	// Rebuilds the labels and colours shown on the page that holds selectedItem
	private void refreshPage() {
		// Example with 10 items and 4 per page, selectedItem 9: currentPage 3, pageCount 3,
		// lastPageItems 2, text "3/3", pageItemCount 2, and rows 8 and 9 are copied. With 8 items,
		// pageCount is 2 and the last page is full.
		currentPage = selectedItem / itemsPerPage + 1;
		int lastPageItems;
		if (itemCount % itemsPerPage == 0) {
			pageCount = itemCount / itemsPerPage;
			// An empty list still shows "1/1"; the label arrays are not rebuilt, and the draw
			// methods show the empty text instead.
			if (itemCount <= 0) pageCount = 1;
			lastPageItems = itemsPerPage;
		} else {
			pageCount = itemCount / itemsPerPage + 1;
			lastPageItems = itemCount % itemsPerPage;
		}
		pageText = currentPage + "/" + pageCount;
		if (currentPage == pageCount) pageItemCount = lastPageItems;
		else pageItemCount = itemsPerPage;
		if (itemCount <= 0) return;
		leftLabels = new String[pageItemCount];
		rightLabels = new String[pageItemCount];
		// Colour arrays are built only in state 2, the only mode that draws with them.
		if (state == 2) {
			rightColors = new int[pageItemCount];
			leftColors = new int[pageItemCount];
		}
		int start = (currentPage - 1) * itemsPerPage;
		int end = start + pageItemCount;
		for (int j = start, k = 0; j < end; j++, k++) {
			leftLabels[k] = names[j];
			rightLabels[k] = counts[j];
			if (state == 2) {
				// Entries with a positive status colour their count with the value chosen in
				// loadEntries and their name with 0; all others share one fixed colour in both
				// columns.
				if (progress[j] > 0) {
					rightColors[k] = colorSource[j];
					leftColors[k] = 0;
				} else {
					rightColors[k] = 14602351;
					leftColors[k] = 14602351;
				}
			}
		}
	}

	/**
	 * Two passes over itemIds: the first counts matches to size the arrays exactly, the second
	 * fills them in itemIds order. statuses is read at i, the position in ids, not at k, so it
	 * must be at least as long as itemIds.
	 */
	private void loadEntries() {
		selectedItem = 0;
		pageCursor = 0;
		int k = 0;
		for (int i = 0; i < itemIds.length; i++)
			if (database.getItem(itemIds[i]).getCategory() == categoryIndex + 1) k++;
		names = new String[k];
		counts = new String[k];
		colorSource = new int[k];
		descriptions = new String[k];
		progress = new int[k];
		optionIds = new int[k];
		k = 0;
		for (int i = 0; i < itemIds.length; i++) {
			if (database.getItem(itemIds[i]).getCategory() == categoryIndex + 1) {
				names[k] = database.getItem(itemIds[i]).getName();
				// The count column shows the primary value if it is positive, else the secondary
				// if positive, else the base value, and colorSource records a fixed colour for
				// each case (0 for the base value).
				if (database.getItem(itemIds[i]).getPrimaryValue() > 0) {
					counts[k] = Integer.toString(
							database.getItem(itemIds[i]).getPrimaryValue());
					colorSource[k] = 370178;
				} else if (database.getItem(itemIds[i]).getSecondaryValue() > 0) {
					counts[k] = Integer.toString(
							database.getItem(itemIds[i]).getSecondaryValue());
					colorSource[k] = 4356570;
				} else {
					counts[k] = Integer.toString(
							database.getItem(itemIds[i]).getBaseValue());
					colorSource[k] = 0;
				}
				descriptions[k] = database.getItem(itemIds[i]).getDescription();
				optionIds[k] = itemIds[i];
				progress[k] = statuses[i];
				k++;
			}
		}
		itemCount = names.length;
	}

	/**
	 * Same two-pass category filter as loadEntries but over getRecord, with counts taken from
	 * entryCounts[i]; colorSource and progress are not filled because only state 2 reads them.
	 */
	private void loadNames() {
		selectedItem = 0;
		pageCursor = 0;
		int k = 0;
		for (int i = 0; i < entryIds.length; i++)
			if (database.getRecord(entryIds[i]).getCategory() == categoryIndex + 1) k++;
		names = new String[k];
		counts = new String[k];
		descriptions = new String[k];
		optionIds = new int[k];
		k = 0;
		for (int i = 0; i < entryIds.length; i++) {
			if (database.getRecord(entryIds[i]).getCategory() == categoryIndex + 1) {
				names[k] = database.getRecord(entryIds[i]).getName();
				counts[k] = Integer.toString(entryCounts[i]);
				descriptions[k] = database.getRecord(entryIds[i]).getDescription();
				optionIds[k] = entryIds[i];
				k++;
			}
		}
		itemCount = names.length;
	}

	/**
	 * Creates the single instance on first use, and each call replaces the owner, so callers fetch
	 * it again after close or applySelection has cleared the owner.
	 */
	public static final ItemMenuScreen getInstance(SceneCallback owner) {
		if (instance == null) instance = new ItemMenuScreen();
		instance.setOwner(owner);
		return instance;
	}

	private final void setOwner(SceneCallback o) {
		owner = o;
	}

	private ItemMenuScreen() {
		initialize();
	}
}
