/*
 * Shows one party unit's sheet per tab: a portrait, three gauge lines for hp, energy and morale,
 * and a paged list of stat names with their values. enter takes the units, builds one tab per
 * active unit in buildMenu, fills allValues and the gauge strings in loadUnit, then copies the
 * visible page in paginate. In update, direction codes 3 and 5 switch tabs and repeat loadUnit and
 * paginate, and back returns to SceneManager's first scene.
 */
package com.obvilio.other;

import com.obvilio.engine.AnimationData;
import com.obvilio.game.Deck;
import com.obvilio.game.GameContext;
import com.obvilio.game.GameText;
import com.obvilio.game.InputHandler;
import com.obvilio.util.DrawUtil;

import javax.microedition.lcdui.Graphics;

/**
 * The selected tab index, not the unit index; unitIndexes converts one into the other.
 */
public class UnitListScreen implements Screen {
	SceneManager owner;
	public static final String[] labelsFull = {
		GameText.firstUnitName,
		GameText.secondUnitName
	};
	public static final String[] labelsShort = {
		GameText.firstUnitName,
		GameText.secondUnitName
	};
	GameContext game;
	private String money;
	private Deck[] units;
	/**
	 * Maps each tab slot to the unit it shows, filled by buildMenu.
	 */
	private int[] unitIndexes;
	private int left;
	private int top;
	private String[] pageNames;
	private String[] pageValues;
	private String[] allNames;
	private String[] allValues;
	private int lineHeight;
	private int selectedIndex;
	private int listHeight;
	private int perPage;
	private int totalCount;
	private int pageCount;
	private int pageNo;
	private int pageSize;
	private String[] menuItems;
	private int selected;
	private int[] gaugeColors;
	private AnimationData icon;
	private int iconFrame;
	private int iconX, iconY;
	private String[] valueLabels;
	private String[] valueStrings;

	private void initLayout() {
		valueLabels = new String[3];
		valueStrings = new String[3];
		gaugeColors = new int[3];
		left = 40;
		top = 50;
		lineHeight = DrawUtil.lineHeight;
		listHeight = 252;
		// Rows per page come from the list height: a lineHeight of 21 gives 252 / 21 = 12 rows.
		perPage = listHeight / lineHeight;
		pageNames = new String[perPage];
		allNames = GameText.statNames;
		allValues = new String[GameText.statNames.length];
		units = new Deck[2];
		unitIndexes = new int[2];
		// The portrait sits 30 pixels left of the list and 100 below its top, at 10 and 150 with
		// these values.
		iconX = left - 30;
		iconY = top + 100;
	}

	private void paginate() {
		int startIdx;
		int endIdx;
		int dstIdx;
		// Page numbers are 1-based and come from selectedIndex.
		pageNo = selectedIndex / perPage + 1;
		int leftover;
		// With 5 stat names and 12 rows per page there is one page of 5, so all five names and
		// values are copied.
		if (totalCount % perPage == 0) {
			pageCount = totalCount / perPage;
			leftover = perPage;
		} else {
			pageCount = totalCount / perPage + 1;
			leftover = totalCount % perPage;
		}

		if (pageNo == pageCount) {
			pageSize = leftover;
		} else {
			pageSize = perPage;
		}

		pageNames = new String[pageSize];
		pageValues = new String[pageSize];
		startIdx = (pageNo - 1) * perPage;
		endIdx = pageSize;
		dstIdx = 0;

		while (startIdx < endIdx) {
			pageNames[dstIdx] = allNames[startIdx];
			pageValues[dstIdx] = allValues[startIdx];
			++startIdx;
			++dstIdx;
		}
	}

	/**
	 * Gauges read "current/max": hp 40 of 80 gives "40/80". Morale is always shown out of 100.
	 * gaugeColors supplies one entry per gauge line to drawColoredLines.
	 */
	private void loadUnit() {
		// The selected tab is first mapped to a unit index; allValues must have at least five
		// slots, since indexes 0 to 4 are written.
		final int[] stats = units[unitIndexes[selected]].getStats();
		allValues[0] = Integer.toString(units[unitIndexes[selected]].getLevel());
		allValues[1] = (new StringBuffer()).append(Integer.toString(units[unitIndexes[selected]].getExp())).append("/").append(units[unitIndexes[selected]].getMaxExp()).toString();
		allValues[2] = Integer.toString(stats[1]);
		allValues[3] = Integer.toString(stats[2]);
		allValues[4] = Integer.toString(stats[3]);
		valueLabels = GameText.gaugeLabels;
		// Hp is shown against stats[4] and energy against stats[6].
		valueStrings[0] = (new StringBuffer()).append(units[unitIndexes[selected]].getHp()).append("/").append(stats[4]).toString();
		valueStrings[1] = (new StringBuffer()).append(units[unitIndexes[selected]].getEnergy()).append("/").append(stats[6]).toString();
		valueStrings[2] = (new StringBuffer()).append(units[unitIndexes[selected]].getMorale()).append("/").append(100).toString();
		gaugeColors[0] = 13510945;
		gaugeColors[1] = 5406961;
		gaugeColors[2] = 370178;
		int portraitId;
		// Unit 0 always uses portrait 150 at frame 0; any other unit uses 151, at frame 4 when
		// randomPercent exceeds 50.
		if (unitIndexes[selected] == 0) {
			portraitId = 150;
			iconFrame = 0;
		} else {
			portraitId = 151;
			iconFrame = 0;
			if (DrawUtil.randomPercent() > 50) {
				iconFrame = 4;
			}
		}

		// The portrait animation is loaded again on every tab change.
		icon = AnimationData.loadAnimation(portraitId, 2);
	}

	public final void paint(final Graphics g, final int x, final int y) {
		g.setClip(0, 0, 240, 320);
		DrawUtil.drawFrame(g, false, false, true, money, "");
		DrawUtil.drawTabs(g, selected, menuItems);
		icon.drawPose(g, iconX, iconY, iconFrame, 0, 0);
		// Gauge labels start at left plus 80; their values are right-aligned at 240 minus left
		// plus one and a half characters, so 218 with a charWidth of 12.
		DrawUtil.drawLines(g, left + 80, top + lineHeight, valueLabels, lineHeight, -1, Graphics.LEFT | Graphics.TOP);
		DrawUtil.drawColoredLines(g, 240 - left + DrawUtil.charWidth * 3 / 2, top + lineHeight, valueStrings, lineHeight, -1, Graphics.RIGHT | Graphics.TOP, gaugeColors);
		// The stat rows begin five line heights below top, under the gauges.
		DrawUtil.drawLines(g, left, top + lineHeight * 5, pageNames, lineHeight, -1, Graphics.LEFT | Graphics.TOP);
		DrawUtil.drawLines(g, 240 - left, top + lineHeight * 5, pageValues, lineHeight, -1, Graphics.RIGHT | Graphics.TOP);
		DrawUtil.drawSoftKeys(g, 1);
	}

	/**
	 * units and the tabs must be set before loadUnit reads them. paginate runs after loadUnit
	 * because it copies allValues into the visible page.
	 */
	public final void enter() {
		game = GameContext.getInstance();
		units = game.getUnits();
		selected = 0;
		totalCount = allNames.length;
		// paginate recomputes pageCount from totalCount, so this value is replaced before paint
		// reads it.
		pageCount = totalCount / perPage;
		buildMenu();
		loadUnit();
		paginate();
		// The money text is taken once on entry and is not refreshed while the screen is open.
		money = String.valueOf(game.getMoney());
	}

	/**
	 * If no unit is active, unit 0 is switched on so at least one tab exists. The tab count comes
	 * from active units, with a minimum of 1. Tabs are filled from the active flags, and
	 * unitIndexes maps each tab slot to a unit index.
	 */
	private void buildMenu() {
		final boolean[] flags = game.getActiveUnits();
		if (!flags[0] && !flags[1]) {
			flags[0] = true;
		}

		int count = 0;

		int i = 0;
		// flags must have at least as many entries as units, since both loops index it by unit
		// index.
		while (i < units.length) {
			if (flags[i]) {
				++count;
			}
			++i;
		}

		if (count <= 0) {
			count = 1;
		}

		menuItems = new String[count];

		int slot = 0;

		i = 0;
		while (i < units.length) {
			if (flags[i]) {
				// labelsShort or labelsFull is picked by randomPercent for each tab.
				if (DrawUtil.randomPercent() > 50) {
					menuItems[slot] = labelsShort[i];
				} else {
					menuItems[slot] = labelsFull[i];
				}
				unitIndexes[slot++] = i;
			}
			++i;
		}
	}

	public final void update() {
		final InputHandler inputHandler = InputHandler.getInstance();
		// Back is checked before any direction, so a back press never switches tabs.
		if (inputHandler.isBackPressed()) {
			back();
			inputHandler.clearKeys();
		} else {
			// Directions other than codes 3 and 5 are not cleared here.
			switch (inputHandler.getDirection()) {
				case 3:
					prevUnit();
					loadUnit();
					paginate();
					inputHandler.clearKeys();
					break;
				case 5:
					nextUnit();
					loadUnit();
					paginate();
					inputHandler.clearKeys();
					break;
				default:
					break;
			}
		}
	}

	private final void prevUnit() {
		// Tabs wrap, so with a single tab the selection stays at 0.
		--selected;
		if (selected < 0) {
			selected = menuItems.length - 1;
		}

	}

	private final void nextUnit() {
		++selected;
		if (selected > menuItems.length - 1) {
			selected = 0;
		}

	}

	private final void back() {
		owner.returnToFirst();
	}

	/**
	 * initLayout must run before enter, since enter relies on perPage and allNames being set.
	 */
	public UnitListScreen(final SceneManager owner) {
		this.owner = owner;
		initLayout();
	}
}
