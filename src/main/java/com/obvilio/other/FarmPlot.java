/*
 * Presents the player's inventory to MenuModel as a sell list, where each inventory row holds an
 * item id at index 0 and the count held at index 1. A sale of count items pays the item's price
 * times count, then removes them; the amount chosen ranges from 1 to the count held. getDetails
 * and getPreview write into the same sharedLines array and return it, so each call overwrites what
 * the previous one returned.
 */
package com.obvilio.other;

import com.obvilio.db.DataStore;
import com.obvilio.db.ItemInfo;
import com.obvilio.game.GameContext;
import com.obvilio.game.GameText;
import com.obvilio.util.DrawUtil;

public class FarmPlot extends MenuModel {
	public FarmPlot() {
	}

	public int getCount() {
		return GameContext.getInstance().getInventorySize();
	}

	public String getName(final int index) {
		final byte id = GameContext.getInstance().getInventory()[index][0];
		return DataStore.getInstance().getItem(id).getTitle();
	}

	public int getMinAmount(final int index) {
		return 1;
	}

	public int getMaxBuyable(final int index) {
		// A sale can take at most the whole stack held in that slot.
		return getAmount(index);
	}

	public String useItem(final int index, final int count) {
		// A count of 0 returns null and leaves money and inventory unchanged.
		if (count == 0) {
			return null;
		} else {
			final GameContext game = GameContext.getInstance();
			final byte id = game.getInventory()[index][0];
			// Payment uses the item's price read from the slot before the items are removed.
			game.addMoney(getCost(index) * count);
			game.removeItem(id, count);
			return GameText.messages[9];
		}
	}

	private final int getCost(final int index) {
		final byte id = GameContext.getInstance().getInventory()[index][0];
		return DataStore.getInstance().getItem(id).getPrice();
	}

	private final int getAmount(final int index) {
		return GameContext.getInstance().getInventory()[index][1];
	}

	public String[] getDetails(final int index) {
		final byte id = GameContext.getInstance().getInventory()[index][0];
		final ItemInfo item = DataStore.getInstance().getItem(id);
		sharedLines[0] = item.getName();
		sharedLines[1] = String.valueOf(item.getPrice());
		return sharedLines;
	}

	public String[] getPreview(final int index, final int count) {
		StringBuffer buffer = DrawUtil.getBuffer();
		// Total shown is count times price: 4 items at 15 gives 60.
		final int totalCost = count * getCost(index);
		buffer.append(GameText.messages[1]);
		buffer.append(totalCost);
		sharedLines[0] = buffer.toString();
		buffer = DrawUtil.getBuffer();
		buffer.append(GameText.messages[3]);
		sharedLines[1] = buffer.toString();
		buffer = DrawUtil.getBuffer();
		buffer.append(count);
		sharedLines[2] = buffer.toString();
		return sharedLines;
	}

	public void refresh() {
	}
}
