/*
 * Shows a paged list of the recipes the game context reports, with the selected recipe's
 * description below the list, and lets the player craft it. enter loads recipe ids, names and
 * descriptions through loadItems, and updatePage copies the current page's slice into pageNames
 * for drawing. update routes input by mode: mode 0 moves through the list, and mode 1 drives a
 * two-option ItemMenuScreen whose choice comes back through onProgress. craft checks owned counts
 * against the recipe amounts, consumes both ingredients, adds the result and reports through a
 * TextPanel bubble, which onIndexSelected later drops.
 */
package com.obvilio.other;

import com.obvilio.db.DataStore;
import com.obvilio.db.ItemInfo;
import com.obvilio.db.Recipe;
import com.obvilio.game.Deck;
import com.obvilio.game.GameContext;
import com.obvilio.game.GameState;
import com.obvilio.game.InputHandler;
import com.obvilio.gameUtil.ItemMenuScreen;
import com.obvilio.gameUtil.SceneCallback;
import com.obvilio.gameUtil.SelectionListener;
import com.obvilio.gameUtil.TextPanel;
import com.obvilio.util.DrawUtil;

import javax.microedition.lcdui.Graphics;

public class CraftScreen implements Screen, SceneCallback, SelectionListener {
	private static final String[] headers = {
		"名称",
		"数量",
		"使用成功",
		"",
		"请选择",
		"血量：",
		"精力：",
		"／",
		"  "
	};
	DataStore itemDb;
	GameContext game;
	private static final String[] craftLabel = {"合成"};
	/**
	 * 0 while browsing the list, 1 while the craft/back menu and the ingredient panel are open;
	 * paint and update both branch on it.
	 */
	private int mode;
	private Deck[] units;
	boolean[] selectedFlags;
	private int[] unitIdx;
	private SceneManager owner;
	private ItemMenuScreen menu;
	private TextPanel dialog;
	private int listX;
	private int listY;
	private int detailX;
	private int detailY;
	private int detailHeight;
	private String[] pageNames;
	private String[] pageInfo;
	private String[] itemNames;
	private String[] itemInfo;
	private int lineHeight;
	/**
	 * Absolute index into itemIds, itemNames and itemDescriptions; pageCursor is the same position
	 * as a row within the visible page.
	 */
	private int cursor;
	private int pageCursor;
	private int listHeight;
	private int perPage;
	private int itemCount;
	private int pageTotal;
	private int pageNo;
	private int pageSize;
	private String pageLabel;
	private String[] titleLines;
	private int focus;
	byte[] itemIds;
	String[] itemDescriptions;
	private String ingredientA, ingredientB;

	public CraftScreen(final SceneManager owner) {
		this.owner = owner;
		initFields();
	}

	/**
	 * detailHeight = 320 - 236 - 5 - fontHeight: a fontHeight of 16 gives the description 63 pixels.
	 */
	private void initFields() {
		listX = 48;
		lineHeight = DrawUtil.lineHeight;
		listY = 50;
		listHeight = 140;
		// Rows per page come from the fixed list height: a lineHeight of 20 gives 140 / 20 = 7
		// rows.
		perPage = listHeight / lineHeight;
		pageNames = new String[perPage];
		titleLines = craftLabel;
		itemDb = DataStore.getInstance();
		detailX = 24;
		detailY = 236;
		detailHeight = 320 - detailY - 5 - DrawUtil.fontHeight;
		selectedFlags = new boolean[2];
		units = new Deck[2];
		unitIdx = new int[2];
	}

	private void updatePage() {
		int itemEnd, itemStart;
		// Page numbers are 1-based: cursor 9 with 7 rows per page lands on page 2.
		pageNo = cursor / perPage + 1;
		int leftoverItems;
		// An exact multiple means the last page is full; zero items still counts as one page, so
		// the label reads "1/1".
		if (itemCount % perPage == 0) {
			pageTotal = itemCount / perPage;

			if (itemCount <= 0) {
				pageTotal = 1;
			}

			leftoverItems = perPage;
		} else {
			// For example, 10 items at 7 per page give 2 pages, and the last one holds 10 % 7 = 3
			// items.
			pageTotal = itemCount / perPage + 1;
			leftoverItems = itemCount % perPage;
		}

		pageLabel = (new StringBuffer()).append(pageNo).append("/").append(pageTotal).toString();
		if (pageNo == pageTotal) {
			pageSize = leftoverItems;
		} else {
			pageSize = perPage;
		}

		// With no items the page arrays are not rebuilt; paint shows the empty message instead of
		// reading them.
		if (itemCount <= 0) {
			return;
		}

		pageNames = new String[pageSize];
		pageInfo = new String[pageSize];
		// Continuing the example, page 2 copies items 7, 8 and 9 into slots 0 to 2.
		itemStart = (pageNo - 1) * perPage;
		itemEnd = itemStart + pageSize;

		int dstIdx;
		for (dstIdx = 0; itemStart < itemEnd; ++dstIdx) {
			pageNames[dstIdx] = itemNames[itemStart];
			pageInfo[dstIdx] = itemInfo[itemStart];
			++itemStart;
		}
	}

	private void loadItems() {
		// The recipe list may differ from the last visit, so the cursor starts again at the first
		// row.
		cursor = 0;
		pageCursor = 0;
		itemIds = game.getRecipeIds();
		itemNames = new String[itemIds.length];
		itemInfo = new String[itemIds.length];
		itemDescriptions = new String[itemIds.length];

		int i = 0;
		// If a lookup throws, filling stops there and the later entries stay null, while itemCount
		// still takes the full array length.
		try {
			while (i < itemIds.length) {
				itemNames[i] = itemDb.getRecipe(itemIds[i]).getName();
				itemDescriptions[i] = itemDb.getRecipe(itemIds[i]).getDescription();
				++i;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Item count is set from the array length, not from how many entries were filled.
		itemCount = itemNames.length;
	}

	public final void paint(final Graphics g, final int offsetX, final int offsetY) {
		g.setClip(0, 0, 240, 320);
		DrawUtil.drawFrame(g, true, true, false, "", pageLabel);
		DrawUtil.drawTabs(g, focus, titleLines);
		// An empty recipe list shows only the message and soft keys; no list, description or menu
		// is drawn.
		if (itemCount <= 0) {
			g.setColor(0);
			DrawUtil.drawString(g, "暂时没有物品", 120, 160, Graphics.BOTTOM | Graphics.HCENTER);
			DrawUtil.drawSoftKeys(g, 51);
		} else {
			DrawUtil.drawMenuList(g, listX, listY, pageNames, lineHeight, pageCursor, Graphics.LEFT | Graphics.TOP);
			// The description always follows cursor, so it changes as soon as the cursor moves.
			DrawUtil.drawWrappedText(g, itemDescriptions[cursor], detailX, detailY, lineHeight, detailHeight, DrawUtil.charWidth, 0);
			switch (mode) {
				case 0:
					// In list mode the soft keys are skipped while a dialog is up, because the
					// dialog branch below draws them after the bubble.
					if (dialog == null) {
						DrawUtil.drawSoftKeys(g, 51);
					}
					break;
				case 1:
					// The ingredient panel is drawn over the list and description, so it must come
					// after them.
					paintDetail(g);
					DrawUtil.drawSoftKeys(g, 5);
			}

			if (dialog != null) {
				dialog.draw(g);
				DrawUtil.drawSoftKeys(g, 51);
			}
		}
	}

	public final void enter() {
		focus = 0;
		game = GameContext.getInstance();
		// units is read here so the screen holds the context's current party.
		units = game.getUnits();
		loadItems();
		updatePage();
		itemCount = itemNames.length;
		pageTotal = itemCount / perPage;
		mode = 0;
	}

	@Override
	public final void update() {
		// While input is blocked, nothing is read, so keys stay pending until it is released.
		if (GameState.isInputBlocked()) {
			return;
		} else {
			switch (mode) {
				case 0:
					handleList();
					break;
				case 1:
					handleDetail();
					break;
			}

		}
	}

	public void onProgress(final int option) {
		if (GameState.isSelectionBlocked()) {
			return;
		}
		// Any option ends the menu; option 0 is the first entry of showCraft's options and crafts
		// the item under the cursor, and any other option goes back to the list.
		menu = null;
		switch (mode) {
			case 1:
				if (option == 0) {
					craft(cursor);
				} else {
					mode = 0;
				}
				break;
		}
	}

	public void onComplete() {
		menu = null;
		backToList();
	}

	private final void handleList() {
		final InputHandler inputHandler = InputHandler.getInstance();
		if (inputHandler.isConfirmPressed()) {
			// Confirm on an empty list does nothing, since showCraft would index an empty itemIds.
			if (itemCount <= 0) {
				return;
			}

			showCraft();
			inputHandler.clearKeys();
		} else if (inputHandler.isBackPressed()) {
			exit();
			inputHandler.clearKeys();
		} else if (inputHandler.isPageUpPressed()) {
			// Jumping back past the start wraps to the last item: cursor 3 with 7 rows per page
			// becomes -4, so it goes to itemCount - 1.
			cursor -= perPage;
			if (cursor < 0) {
				cursor = itemCount - 1;
			}

			// The highlighted row is recomputed from the absolute cursor, and the page slice is
			// rebuilt to match.
			pageCursor = cursor % perPage;
			updatePage();
			DrawUtil.resetScroll();
			inputHandler.clearKeys();
		} else if (inputHandler.isPageDownPressed()) {
			// Jumping past the end wraps to the first item: with 10 items, cursor 5 plus 7 is 12,
			// which exceeds 9, so it becomes 0.
			cursor += perPage;
			if (cursor > itemCount - 1) {
				cursor = 0;
			}

			pageCursor = cursor % perPage;
			updatePage();
			DrawUtil.resetScroll();
			inputHandler.clearKeys();
		} else {
			// The direction is read before the keys are cleared; code 1 moves back one item and
			// code 7 moves forward one.
			final int direction = inputHandler.getDirection();
			inputHandler.clearKeys();
			switch (direction) {
				case 1:
					if (itemCount <= 0) {
						return;
					}

					prevItem();
					updatePage();
					DrawUtil.resetScroll();
					break;
				case 7:
					if (itemCount <= 0) {
						return;
					}

					nextItem();
					updatePage();
					DrawUtil.resetScroll();
			}

		}
	}

	private final void handleDetail() {
		final InputHandler inputHandler = InputHandler.getInstance();
		if (inputHandler.isConfirmPressed()) {
			// Confirm hands the menu's current index back to the menu to apply.
			menu.applySelection(menu.selectedIndex);
			inputHandler.clearKeys();
		} else if (inputHandler.isBackPressed()) {
			// Back leaves detail mode and closes the menu without crafting.
			backToList();
			menu.close();
			inputHandler.clearKeys();
		} else {
			final int direction = inputHandler.getDirection();
			inputHandler.clearKeys();
			switch (direction) {
				case 1:
					prevOption();
					break;
				case 7:
					nextOption();
			}

		}
	}

	private final void backToList() {
		mode = 0;
	}

	private final void exit() {
		owner.returnToFirst();
	}

	private void paintDetail(final Graphics g) {
		// The panel graphic is drawn first and the clip is reset to the full 240 by 320 screen
		// before the text goes on top.
		DrawUtil.panelSprite.drawPose(g, 120, 150, 21, 0, 0);
		g.setClip(0, 0, 240, 320);
		g.setColor(0);
		// Three lines stacked around the panel centre: with a fontHeight of 16 their bottoms sit
		// at 134, 150 and 166.
		DrawUtil.drawString(g, "现有材料", 120, 160 - DrawUtil.fontHeight - 10, Graphics.BOTTOM | Graphics.HCENTER);
		DrawUtil.drawString(g, ingredientA, 120, 150, Graphics.BOTTOM | Graphics.HCENTER);
		DrawUtil.drawString(g, ingredientB, 120, 160 + DrawUtil.fontHeight - 10, Graphics.BOTTOM | Graphics.HCENTER);
	}

	public void prevItem() {
		// Steps back one item, wrapping from 0 to the last item.
		--cursor;
		if (cursor < 0) {
			cursor = itemCount - 1;
		}

		pageCursor = cursor % perPage;
	}

	public void nextItem() {
		// Steps forward one item, wrapping from the last item to 0.
		++cursor;
		if (cursor >= itemCount) {
			cursor = 0;
		}

		pageCursor = cursor % perPage;
	}

	public void showCraft() {
		final String[] options = {
			"合成",
			"返回"
		};
		// mode is set before the menu opens, so the next update goes to handleDetail.
		mode = 1;
		menu = ItemMenuScreen.getInstance(this);
		menu.openMenu(options, true);
		// Only the first two ingredient ids are read; each is shown as name, "x" and the owned
		// count, such as a count of 3 ending in "x3".
		final int[] ingredientIds = itemDb.getRecipe(itemIds[cursor]).getIngredientIds();
		final ItemInfo itemA = itemDb.getItem(ingredientIds[0]);
		final ItemInfo itemB = itemDb.getItem(ingredientIds[1]);
		final int ownedA = game.getItemCount(ingredientIds[0]);
		final int ownedB = game.getItemCount(ingredientIds[1]);
		ingredientA = (new StringBuffer()).append(itemA.getName()).append("x").append(ownedA).toString();
		ingredientB = (new StringBuffer()).append(itemB.getName()).append("x").append(ownedB).toString();
	}

	public void prevOption() {
		if (GameState.isInputBlocked()) {
			return;
		} else {
			// The menu has two options, so the index wraps between 0 and 1.
			--menu.selectedIndex;
			if (menu.selectedIndex < 0) {
				menu.selectedIndex = 1;
			}

		}
	}

	public void nextOption() {
		// Moves to the other of the two options, wrapping 1 back to 0.
		++menu.selectedIndex;
		if (menu.selectedIndex > 1) {
			menu.selectedIndex = 0;
		}

	}

	private void craft(final int index) {
		final Recipe recipe = itemDb.getRecipe(itemIds[index]);
		final int[] ingredientIds = recipe.getIngredientIds();
		final int[] amounts = recipe.getIngredientAmounts();
		final int amountA = game.getItemCount(ingredientIds[0]);
		final int amountB = game.getItemCount(ingredientIds[1]);
		// Both ingredients must meet their amounts: needing 2 and 1 while owning 3 and 0 fails,
		// and only the second ingredient is listed as short by 1.
		if (amountA >= amounts[0] && amountB >= amounts[1]) {
			game.removeItem(ingredientIds[0], amounts[0]);
			game.removeItem(ingredientIds[1], amounts[1]);
			// Result type 2 is added as an item and type 5 as equipment.
			switch (recipe.getType()) {
				case 2:
					game.addItem(recipe.getResultId());
					break;
				case 5:
					game.addEquipment(recipe.getResultId());
			}

			dialog = TextPanel.getInstance(this);
			dialog.showBubble("合成成功");
		} else {
			dialog = TextPanel.getInstance(this);
			String missing = "";
			// Each short ingredient adds its name followed directly by the shortfall count.
			if (amounts[0] - amountA > 0) {
				missing = missing + itemDb.getItem(ingredientIds[0]).getName() + (amounts[0] - amountA);
			}

			if (amounts[1] - amountB > 0) {
				missing = missing + itemDb.getItem(ingredientIds[1]).getName() + (amounts[1] - amountB);
			}

			dialog.showBubble("缺少材料：" + missing);
		}
		// Both outcomes return to list mode, so list input resumes while the bubble is shown.
		mode = 0;
	}

	/**
	 * Closing the dialog drops it, so the next paint stops drawing it.
	 */
	@Override
	public void onIndexSelected(final int value) {
		if (dialog != null) {
			dialog = null;
		}
	}
}
