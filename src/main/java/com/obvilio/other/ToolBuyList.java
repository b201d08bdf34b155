/*
 * Lists recipes for sale. refresh collects the ids of priced recipes starting from id 70, and each
 * row index selects one of those ids. The amount is capped by both money and the count GameContext
 * reports as available. useItem charges price times amount and calls unlockRecipe once, whatever
 * the amount. Details and preview write into the inherited sharedLines array and return it.
 */
package com.obvilio.other;

import com.obvilio.db.DataStore;
import com.obvilio.db.Recipe;
import com.obvilio.game.GameContext;
import com.obvilio.game.GameText;
import com.obvilio.util.DrawUtil;

public class ToolBuyList extends MenuModel {
	private int[] ids;
	private int count;
	public int getCount() {
		return ids.length;
	}

	public String getName(int index) 
	{
		return DataStore.getInstance().getRecipe(ids[index]).getName();
	}

	private final int getPrice(int index) {
		return DataStore.getInstance().getRecipe(ids[index]).getPrice();
	}

	public int getMinAmount(int index) {
		return 0;
	}

	/**
	 * Example: money 500 and price 200 give 2; available 1 gives a result of 1. A zero price
	 * counts as 1, and availability below 1 counts as 0.
	 */
	public int getMaxBuyable(int index) {
		int price = getPrice(index);
		GameContext game = GameContext.getInstance();
		int money = game.getMoney();
		if (price == 0) {
			price = 1;
		}
		int affordable = money / price;
		int available = game.getAvailable(ids[index]);
		if (available < 1) {
			available = 0;
		}
		return Math.min(affordable, available);
	}

	/**
	 * A zero amount returns null and spends nothing.
	 */
	public String useItem(int index, int amount) {
		if (amount == 0) {
			return null;
		} else {
			int total = amount * getPrice(index);
			GameContext game = GameContext.getInstance();
			game.spendMoney(total);
			game.unlockRecipe(ids[index]);
			return GameText.actionLabels[8];
		}

	}

	public String[] getDetails(int index) {
		Recipe recipe = DataStore.getInstance().getRecipe(ids[index]);
		sharedLines[0] = recipe.getLabel();
		sharedLines[1] = String.valueOf(recipe.getPrice());
		return sharedLines;
	}

	/**
	 * Builds the total, the label from actionLabels[2] and the amount as three lines.
	 */
	public String[] getPreview(int index, int amount) {
		StringBuffer totalBuffer = DrawUtil.newBuffer();
		int total = amount * getPrice(index);
		totalBuffer.append(GameText.actionLabels[1]);
		totalBuffer.append(total);
		sharedLines[0] = totalBuffer.toString();
		StringBuffer labelBuffer = DrawUtil.newBuffer();
		labelBuffer.append(GameText.actionLabels[2]);
		sharedLines[1] = labelBuffer.toString();
		StringBuffer amountBuffer = DrawUtil.newBuffer();
		amountBuffer.append(amount);
		sharedLines[2] = amountBuffer.toString();
		return sharedLines;
	}

	public void refresh() {
		DataStore store = DataStore.getInstance();
		// The scratch array is sized by the recipe count; recipe ids are scanned from 70 upward,
		// skipping missing and free recipes.
		int[] found = new int[store.getRecipeCount()];
		count = 0;
		for (int index = 70; index <= 70 + store.getRecipeCount(); index++) 
		{
			Recipe recipe = store.getRecipe(index);
			if (recipe == null) {
				continue;
			}
			if (recipe.getPrice() == 0) {
				continue;
			}				
			found[count++] = index;
		}
		// Copies just the matches into an exact-length array, so getCount equals the number found.
		ids = new int[count];
		for (int index = 0; index < count; index++) {
			ids[index] = found[index];
		}
	}
}
