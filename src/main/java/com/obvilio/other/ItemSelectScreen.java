/*
 * Lets the player use items from a unit's stock on selected units. enter takes the units from
 * GameContext and builds one menu tab per available unit. It loads the chosen unit's item ids into
 * parallel name, value, flag and detail arrays, then slices the current page out of them. update
 * runs a three-mode state machine. In normal mode input moves the cursor by item or page and
 * switches tabs. Select confirms an item and opens target selection, and a use that raises a value
 * plays a short flash before normal mode returns. paint draws from the state the update methods
 * leave.
 */
package com.obvilio.other;

import com.obvilio.db.DataStore;
import com.obvilio.engine.AnimationData;
import com.obvilio.game.AvatarView;
import com.obvilio.game.Deck;
import com.obvilio.game.GameContext;
import com.obvilio.game.GameState;
import com.obvilio.game.GameText;
import com.obvilio.game.InputHandler;
import com.obvilio.gameUtil.SelectionListener;
import com.obvilio.gameUtil.TextPanel;
import com.obvilio.util.DrawUtil;

import javax.microedition.lcdui.Graphics;

public class ItemSelectScreen implements Screen, SelectionListener {
	DataStore database;
	private int menuIndex, selectedCount;
	GameContext gameData;
	private Deck[] units;
	/**
	 * Holds one flag per unit, replaced in confirm by GameContext's selected flags; it marks which
	 * units appear as targets.
	 */
	boolean[] selectedFlags;
	/**
	 * Maps a tab position to a unit index; loadMenuLabels fills it for the available units only.
	 */
	private int[] selectedIndices;
	/**
	 * Holds the unit index for each target slot, or -1 where no unit fills the slot; confirm
	 * builds it.
	 */
	private int[] slotUnits;
	private SceneManager parent;
	/**
	 * Holds the item ids of the unit chosen by the current tab, in getItemIds order; cursor
	 * indexes this array.
	 */
	private int[] itemIds;
	private TextPanel subDialog;
	private int listX;
	private int listY;
	private int detailX;
	private int detailY;
	private int detailHeight;
	private String[] pageNames;
	private String[] pageValues;
	private String[] allNames;
	private String[] allValues;
	private int[] pageFlags;
	private int[] allFlags;
	private int rowHeight;
	/**
	 * Indexes the full item arrays, not the current page.
	 */
	private int cursor;
	/**
	 * Holds the cursor's row within its page, kept as cursor modulo rowsPerPage.
	 */
	private int scrollOffset;
	private int maxListHeight;
	private int rowsPerPage;
	private int itemCount;
	private int pageCount;
	private int currentPage;
	private int pageRowCount;
	private String pageText;
	private String[] menuLabels;
	/**
	 * Holds one of the ITEM_MODE constants, which chooses what update and paint do.
	 */
	private int mode;
	private void initFields() {
		listX = 48;
		rowHeight = DrawUtil.LINE_HEIGHT;
		listY = 50;
		maxListHeight = 140;
		// rowsPerPage is how many rows fit in the 140-pixel list height, e.g. a 20-pixel line
		// height gives 7 rows.
		rowsPerPage = maxListHeight / rowHeight;
		pageNames = new String[rowsPerPage];
		database = DataStore.getInstance();
		detailX = 24;
		detailY = 236;
		// The detail box ends 5 pixels above y 320: 320 - 236 - 5 = 79.
		detailHeight = 320 - detailY - 5;
		// These arrays are sized for two units; confirm and refreshSlots index them by unit index.
		selectedFlags = new boolean[2];
		units = new Deck[2];
		selectedIndices = new int[2];
		slotUnits = new int[2];
	}

	/**
	 * Derives the page from the cursor and copies that page's rows from the full arrays. Example:
	 * 17 items and 7 rows per page give 3 pages with 3 rows on the last; cursor 15 is on page 3,
	 * so entries 14 to 16 are copied. With no items pageCount is forced to 1 and the page arrays
	 * are left as they were.
	 */
	private void updatePageInfo() {
		currentPage = cursor / rowsPerPage + 1;
		int lastPageRows;
		if (itemCount % rowsPerPage == 0) {
			pageCount = itemCount / rowsPerPage;
			if (itemCount <= 0) {
				pageCount = 1;
			}
			lastPageRows = rowsPerPage;
		} else {
			pageCount = itemCount / rowsPerPage + 1;
			lastPageRows = itemCount % rowsPerPage;
		}
		// Produces header text of the form current/total, such as 2/3.
		pageText = new StringBuffer().append(currentPage).append("/").append(pageCount).toString();
		if (currentPage == pageCount) {
			pageRowCount = lastPageRows;
		} else {
			pageRowCount = rowsPerPage;
		}
		if (itemCount <= 0) {
			return;
		}
		pageNames = new String[pageRowCount];
		pageValues = new String[pageRowCount];
		pageFlags = new int[pageRowCount];
		int start = (currentPage - 1) * rowsPerPage;
		int end = start + pageRowCount;
		int source = start;
		int target = 0;
		while (source < end) {
			pageNames[target] = allNames[source];
			pageValues[target] = allValues[source];
			pageFlags[target] = allFlags[source];
			source++;
			target++;
		}
	}

	/**
	 * Resets cursor and scroll, then reads each item id of the current tab's unit through
	 * DataStore getEntry. The value column shows the bonus when positive, otherwise the
	 * requirement when positive, otherwise the base value, each with its own flag passed to
	 * drawList through pageFlags.
	 */
	private void loadItems() {
		cursor = 0;
		scrollOffset = 0;
		itemIds = units[selectedIndices[menuIndex]].getItemIds();
		allNames = new String[itemIds.length];
		allValues = new String[itemIds.length];
		allFlags = new int[itemIds.length];
		allDetails = new String[itemIds.length];
		for (int i = 0; i < itemIds.length; i++) {
			allNames[i] = database.getEntry(itemIds[i]).getName();
			if (database.getEntry(itemIds[i]).getBonus() > 0) {
				allValues[i] = Integer.toString(database.getEntry(itemIds[i]).getBonus());
				allFlags[i] = 370178;
			} else if (database.getEntry(itemIds[i]).getRequired() > 0) {
				allValues[i] = Integer.toString(database.getEntry(itemIds[i]).getRequired());
				allFlags[i] = 4356570;
			} else {
				allValues[i] = Integer.toString(database.getEntry(itemIds[i]).getBaseValue());
				allFlags[i] = 0;
			}
			allDetails[i] = database.getEntry(itemIds[i]).getDescription();
		}
		// itemCount is set last; updatePageInfo must run after this to rebuild the page arrays.
		itemCount = itemIds.length;
	}

	/**
	 * Counts the available units to size the labels, keeping at least one so the tab wrap in
	 * selectPrev and selectNext has a length. Label text comes from one of two tables depending on
	 * whether the language id is above 50. Each label's unit index is stored in selectedIndices at
	 * the same position.
	 */
	private void loadMenuLabels() {
		boolean[] available = gameData.getAvailableFlags();
		int count = 0;
		for (int index = 0; index < units.length; index++) {
			if (available[index]) {
				count++;
			}
		}
		if (count <= 0) {
			count = 1;
		}
		menuLabels = new String[count];
		int labelIndex = 0;
		for (int index = 0; index < units.length; index++) {
			if (available[index]) {
				if (DrawUtil.getLanguageId() > 50) {
					menuLabels[labelIndex] = GameText.labelsPrimary[index];
				} else {
					menuLabels[labelIndex] = GameText.labelsSecondary[index];
				}
				selectedIndices[labelIndex++] = index;
			}
		}
	}

	/**
	 * An empty list draws only the header, tabs and a centred empty message, then returns before
	 * reading allDetails[cursor]. Values are drawn right-aligned at 240 minus listX, mirroring the
	 * names' left margin.
	 */
	public final void paint(Graphics graphics, int x, int y) {
		DrawUtil.drawHeader(graphics, true, true, false, "", pageText);
		DrawUtil.drawMenu(graphics, menuIndex, menuLabels);
		if (itemCount <= 0) {
			graphics.setColor(0);
			DrawUtil.drawCenteredText(graphics, GameText.emptyText, 120, 160, 
					Graphics.HCENTER | Graphics.BOTTOM);
			return;
		}
		DrawUtil.drawList(graphics, listX, listY, pageNames, rowHeight, scrollOffset,
				Graphics.LEFT | Graphics.TOP);
		DrawUtil.drawList(graphics, 240 - listX, listY, pageValues, rowHeight, scrollOffset,
				Graphics.RIGHT | Graphics.TOP, pageFlags);
		DrawUtil.drawDetail(graphics, allDetails[cursor], detailX, detailY, rowHeight, detailHeight,
				DrawUtil.ALIGN_LEFT_TOP, 0);
		// Select mode and animate mode both draw the target panel, so it stays up during the
		// flash.
		switch (mode) {
			case ITEM_MODE_SELECT:
				drawSelection(graphics);
				break;
			case ITEM_MODE_ANIMATE:
				drawSelection(graphics);
				break;
			default:			
				break;
		}
		// While a bubble panel is open, it is drawn instead of the soft keys.
		if (subDialog != null) {
			subDialog.draw(graphics);
		} else {
			DrawUtil.drawSoftKeys(graphics, 4);
		}
	}

	/**
	 * Units and the menu labels must be set before loadItems reads them.
	 */
	public final void enter() {
		menuIndex = 0;
		gameData = GameContext.getInstance();
		units = gameData.getUnits();
		loadMenuLabels();
		loadItems();
		updatePageInfo();
		itemCount = allNames.length;
		pageCount = itemCount / rowsPerPage;
		mode = ITEM_MODE_NORMAL;
	}

	/**
	 * In animate mode each call counts flashTimer down once. When it drops below zero the mode
	 * returns to normal and the timer resets to 0, so a flash lasts FLASH_FRAMES + 1 calls, here
	 * 16.
	 */
	public final void update() {
		switch (mode) {

			case ITEM_MODE_NORMAL:
				handleInput();
				break;	
			case ITEM_MODE_SELECT:
				handleSelect();
				break;
			case ITEM_MODE_ANIMATE:
				if (--flashTimer < 0) {
					mode = ITEM_MODE_NORMAL;
					flashTimer = 0;
				}
				break;
			default:			
				break;		
		}
	}

	/**
	 * Only select mode reacts, and there the key applies the item; useItem does not read the key
	 * value.
	 */
	public void onKey(int key) {
		switch (mode) {

			case ITEM_MODE_SELECT:
				useItem(key);
				break;
			default:			
				break;
		}
	}

	private void resetState() {
		setIdle();
	}

	/**
	 * Each branch consumes the input and returns, so one input is handled per update; on an empty
	 * list, select is ignored without being consumed. Up and down jump a whole page and wrap past
	 * either end, e.g. with 17 items and 7 rows, cursor 3 moved up lands on item 16. Actions 1 and
	 * 7 step one item, and 3 and 5 switch tabs and reload the list.
	 */
	private final void handleInput() {
		InputHandler input = InputHandler.getInstance();
		if (input.isSelect()) {
			if (itemCount <= 0) {
				return;
			}
			confirm();
			input.consume();
			return;
		}
		if (input.isBack()) {
			cancel();
			input.consume();
			return;
		}
		if (input.isUp()) {
			cursor -= rowsPerPage;
			if (cursor < 0) {
				cursor = itemCount - 1;
			}
			scrollOffset = cursor % rowsPerPage;
			updatePageInfo();
			DrawUtil.playCursor();
			input.consume();
			return;
		}
		if (input.isDown()) {
			cursor += rowsPerPage;
			if (cursor > itemCount - 1) {
				cursor = 0;
			}
			scrollOffset = cursor % rowsPerPage;
			updatePageInfo();
			DrawUtil.playCursor();
			input.consume();
			return;
		}
		// Any other input is read as an action code and consumed before dispatch, so unmatched
		// codes are dropped as well.
		int action = input.getAction();
		input.consume();
		switch (action) {

			case 1:
				if (itemCount <= 0) {
					return;
				}
				prevItem();
				updatePageInfo();
				DrawUtil.playCursor();
				break;

			case 3:
				selectPrev();
				DrawUtil.playCursor();
				loadItems();
				updatePageInfo();
				break;

			case 5:
				selectNext();
				DrawUtil.playCursor();
				loadItems();
				updatePageInfo();
				break;

			case 7:
				if (itemCount <= 0) {
					return;
				}
				nextItem();
				updatePageInfo();
				DrawUtil.playCursor();
				break;
			default:			
				break;
		}
	}

	/**
	 * Select applies the item to the current slot and rebuilds the slot panel so the stats show
	 * the new values. Back returns to normal mode, and actions 1 and 7 cycle the slot.
	 */
	private final void handleSelect() {
		InputHandler input = InputHandler.getInstance();
		if (input.isSelect()) {
			onKey(slotIndex);
			refreshSlots();
			input.consume();
			return;
		}
		if (input.isBack()) {
			setIdle();
			resetState();
			input.consume();
			return;
		}
		int action = input.getAction();
		input.consume();
		switch (action) {
			case 1:
				prevSlot();
				break;
			case 7:
				nextSlot();
				break;
			default:			
				break;
		}
	}

	private final void setIdle() {
		mode = ITEM_MODE_NORMAL;
	}

	/**
	 * Wraps to the last tab, and does nothing while GameState.isBusy returns true.
	 */
	private final void selectPrev() {
		if (GameState.isBusy()) {
			return;
		}
		menuIndex--;
		if (menuIndex < 0) {
			menuIndex = menuLabels.length - 1;
		}
	}

	private final void selectNext() {
		menuIndex++;
		if (menuIndex > menuLabels.length - 1) {
			menuIndex = 0;
		}
	}

	/**
	 * Uses a taller panel pose when more than one slot is filled. Kind 2 items mark both rows,
	 * since applyItem acts on every unit for them; other items mark the row at slotIndex. Each
	 * selected unit shows its avatar, advanced one frame per paint, and three stat lines from
	 * slotStats.
	 */
	private void drawSelection(Graphics graphics) {
		if (filledSlots > 1) {
			DrawUtil.panelAnimation.drawPose(graphics, 120, 120, 22, 0, 0);
		} else {
			DrawUtil.panelAnimation.drawPose(graphics, 120, 82, 23, 0, 0);
		}
		if (database.getEntry(itemIds[cursor]).getKind() != 2) {
			DrawUtil.cursorSprite.drawSprite(graphics, titleX, titleY + slotIndex * rowSpacing, 
					11);
		} else {
			DrawUtil.cursorSprite.drawSprite(graphics, titleX, titleY,
					11);
			DrawUtil.cursorSprite.drawSprite(graphics, titleX, titleY + rowSpacing, 
					11);
		}
		for (int index = 0; index < selectedFlags.length; index++) {
			if (selectedFlags[index]) {
				slotViews[index].draw(graphics, 0, 0, 0);
				slotViews[index].advance();
				DrawUtil.drawStat(graphics, slotX, slotRowY + index * rowSpacing, 
						slotStats[index][0], slotStats[index][3], 0, 
						31, 2);

				DrawUtil.drawStat(graphics, slotX, slotRowY + index * rowSpacing + detailLineGap, 
						slotStats[index][1], slotStats[index][4], 0, 
						31, 0);

				DrawUtil.drawStat(graphics, slotX, slotRowY + index * rowSpacing + detailLineGap * 2, 
						slotStats[index][2], slotStats[index][5], 10, 
						31, 0);
			}
		}
		// the gained value rises while the flash timer runs down
		if (flashValue > 0 && flashOffset <= 30) {
			// The number rises 4 pixels per elapsed frame: 5 frames into a 15-frame flash it is
			// drawn 20 pixels above flashY. flashOffset sums these shifts, and the number is
			// hidden once the sum passes 30.
			DrawUtil.drawStat(graphics, flashX, flashY - (FLASH_FRAMES - flashTimer) * 4, 0xffffffff, 
					flashValue, flashStyle, 31, flashLayer);
			flashOffset += (FLASH_FRAMES - flashTimer) * 4;
		}
	}

	/**
	 * prevItem and nextItem wrap at both ends and keep scrollOffset as the row within the page;
	 * callers run updatePageInfo to switch the page.
	 */
	public void prevItem() {
		cursor--;
		if (cursor < 0) {
			cursor = itemCount - 1;
		}
		scrollOffset = cursor % rowsPerPage;
	}

	public void nextItem() {
		cursor++;
		if (cursor >= itemCount) {
			cursor = 0;
		}
		scrollOffset = cursor % rowsPerPage;
	}

	/**
	 * Goes further only for ids accepted by isUsable. Too little stock opens a bubble panel with
	 * this screen as its listener, and onIndexSelected later closes it. Otherwise it records the
	 * selected unit indices in slotUnits, switches to select mode and builds the slot panel.
	 */
	public void confirm() {
		if (!isUsable()) {
			return;
		}
		if (!hasEnoughStock()) {
			subDialog = TextPanel.getInstance(this);
			subDialog.showBubble(GameText.notEnoughItems);
			return;
		}
		int nameIndex = 0;
		selectedFlags = gameData.getSelectedFlags();
		// Clears both slots to -1 before filling, so an unselected slot never keeps an earlier
		// unit.
		for (int index = 0; index < 2; index++) {
			slotUnits[index] = -1;
		}
		selectedCount = 0;
		for (int index = 0; index < units.length; index++) {
			if (selectedFlags[index]) {
				slotUnits[selectedCount] = index;
				selectedCount++;
			}
		}
		String[] selectedNames = new String[selectedCount];
		for (int index = 0; index < units.length; index++) {
			if (selectedFlags[index]) {
				selectedNames[nameIndex] = units[index].getName();
				nameIndex++;
			}
		}
		mode = ITEM_MODE_SELECT;
		refreshSlots();
		flashValue = 0;
	}

	/**
	 * prevSlot and nextSlot wrap among the selectedCount filled slots.
	 */
	public void prevSlot() {
		slotIndex--;
		if (slotIndex < 0) {
			slotIndex = selectedCount - 1;
		}
	}

	public void nextSlot() {
		slotIndex++;
		if (slotIndex > selectedCount - 1) {
			slotIndex = 0;
		}
	}

	/**
	 * Animate mode is entered only when applyItem started a flash; an item that raised nothing
	 * leaves select mode open.
	 */
	public void useItem(int key) {
		if (itemIds == null || itemIds.length == 0) {
			return;
		}
		applyItem();
		if (flashTimer > 0) {
			mode = ITEM_MODE_ANIMATE;
		}
	}

	// raises the chosen unit's value, or every unit's when the item kind is 2,
	// and takes the item's requirement from the stock if anything changed
	public void applyItem() {
		// Amount is the skill's heal amount plus the target's base stat 7.
		int amount = database.getEntry(itemIds[cursor]).getHealAmount() + units[slotUnits[slotIndex]].getBaseStats()[7];
		int required = database.getEntry(itemIds[cursor]).getRequired();
		int kind = database.getEntry(itemIds[cursor]).getKind();
		int applied = 0;
		int stock = units[selectedIndices[menuIndex]].getCount();
		// Stops before any change when the unit's stock is below the requirement or the amount is
		// zero.
		if (stock < required || amount == 0) {
			return;
		}
		// A unit already at its maximum, base stat 4, is skipped. Others rise by amount but never
		// past the maximum, and the flash shows the actual gain. Example: max 120, current 100 and
		// amount 50 set 120 and flash 20.
		for (int index = 0; index < units.length; index++) {
			if (kind == 2 || index == slotUnits[slotIndex]) {
				int maxHp = units[index].getBaseStats()[4];
				int hp = units[index].getCurrentValue();
				if (hp == maxHp) {
				} else {
					units[index].setCurrentValue(Math.min(maxHp, hp + amount));
					applied = 1;
					startFlash(Math.min(maxHp - hp, amount), 2, HP, 0);
				}
			}
		}
		// The requirement is taken from the stock once per use, even when a kind 2 item raised
		// several units, and the stock never drops below 0.
		if (applied != 0) {
			units[selectedIndices[menuIndex]].setCount(Math.max(0, stock - required));
		}
	}

	/**
	 * Runs the same comparison that applyItem repeats; confirm checks it before select mode opens.
	 */
	private boolean hasEnoughStock() {
		return database.getEntry(itemIds[cursor]).getRequired() <= units[selectedIndices[menuIndex]]
				.getCount();
	}

	// only these item ids can be used from this screen
	private boolean isUsable() {
		int id = itemIds[cursor];
		return id == 8 || id == 12 || id == 13 || id == 14 || id == 69 || id == 70
				|| id == 71;
	}
	/**
	 * Holds the slot panel layout and flash state, set in refreshSlots and startFlash and read by
	 * drawSelection.
	 */
	private int slotIndex, filledSlots, viewX, baseY, slotRowY, slotX, rowSpacing, detailLineGap;
	private int titleX, titleY, flashX, flashY, flashOffset, flashValue, flashLayer, flashStyle;
	/**
	 * Holds, per unit index, the current value, count, rating, base stats 4 and 6, and a fixed
	 * 100; drawSelection pairs column 0 with 3, 1 with 4 and 2 with 5.
	 */
	private int[][] slotStats;
	private int flashTimer;
	private static int FLASH_FRAMES = 15;
	private static final int HP = 0;
	private AvatarView[] slotViews;
	private AnimationData[] slotIcons;
	/**
	 * Clamps slotIndex into the filled slots and loads each slot's avatar animation when
	 * getAnimation returns null. It then lays out one row per selected unit, 65 pixels apart, with
	 * the flash starting on the first or second row according to slotIndex. When the language id
	 * is above 50, the second avatar gets mode 1.
	 */
	private void refreshSlots() {
		filledSlots = 0;
		slotIndex = Math.min(slotIndex, selectedCount - 1);
		int slotCount = selectedFlags.length;
		slotViews = new AvatarView[slotCount];
		slotIcons = new AnimationData[slotCount];
		for (int index = 0; index < slotCount; index++) {
			slotIcons[index] = AnimationData.getAnimation(index);
			if (slotIcons[index] == null) {
				slotIcons[index] = AnimationData.loadAnimation(index, 2);
			}
			slotViews[index] = new AvatarView(index, slotIcons[index]);
		}
		viewX = 90;
		baseY = 100;
		titleX = viewX - 40;
		titleY = baseY - 30;
		int rowY = baseY;
		rowSpacing = 65;
		detailLineGap = 18;
		slotX = viewX + 90;
		slotRowY = 52;
		flashX = slotX + 30;
		if (slotIndex > 0) {
			flashY = slotRowY + rowSpacing;
		} else {
			flashY = slotRowY;
		}
		flashOffset = 0;
		slotStats = new int[slotCount][6];
		for (int index = 0; index < selectedFlags.length; index++) {
			if (selectedFlags[index]) {
				Deck unit = gameData.getUnit(index);
				slotStats[index][0] = unit.getCurrentValue();
				slotStats[index][1] = unit.getCount();
				slotStats[index][2] = unit.getRating();
				slotStats[index][3] = unit.stats[4];
				slotStats[index][4] = unit.stats[6];
				slotStats[index][5] = 100;
				// Positions are passed shifted left by 10 bits, so viewX 90 becomes 92160.
				slotViews[index].setTransform(viewX << 10, rowY << 10, 
										0x80000008);
				slotViews[index].visible = true;
				rowY += rowSpacing;
				filledSlots++;
			}
		}
		if (slotViews[1] != null && DrawUtil.languageId > 50) {
			slotViews[1].mode = 1;
		}
	}

	/**
	 * Restarts the countdown and adds yShift to the flash position; only refreshSlots resets
	 * flashY.
	 */
	private void startFlash(int value, int layer, int style, int yShift) {
		flashTimer = FLASH_FRAMES;
		flashValue = value;
		flashLayer = layer;
		flashStyle = style;
		flashY += yShift;
	}

	/**
	 * The bubble panel calls this; clearing it brings the soft keys back on the next paint.
	 */
	public void onIndexSelected(int index) {
		subDialog = null;
	}

	private static final int ITEM_MODE_NORMAL = 0;
	private static final int ITEM_MODE_SELECT = 1;
	private static final int ITEM_MODE_ANIMATE = 2;
	String[] allDetails;
	/**
	 * The layout is fixed here, but enter must still run before paint, which reads the labels and
	 * page arrays enter fills.
	 */
	public ItemSelectScreen(SceneManager parent) {
		flashTimer = 0;
		filledSlots = 0;
		this.parent = parent;
		initFields();
	}

	/**
	 * Back in normal mode leaves through the parent scene manager.
	 */
	private void cancel() {
		parent.returnToFirst();
	}
}
