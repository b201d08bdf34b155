/*
 * Lists priced items from DataStore for buying with money. refresh must run before the other
 * methods, because it builds the ids array they all index into; a row index is a position in ids,
 * not an item id. getMaxBuyable limits the amount by both money and a cap of 99 held plus
 * reserved, and useItem charges price times amount and adds the items. getDetails and getPreview
 * write into the inherited sharedLines array and return that same array.
 */
package com.obvilio.other;

import com.obvilio.db.DataStore;
import com.obvilio.db.Item;
import com.obvilio.game.GameContext;
import com.obvilio.game.GameText;
import com.obvilio.util.DrawUtil;

public class ItemBuyList extends MenuModel {
	/**
	 * Holds the matching item ids in ascending order and is filled by refresh; it is null until
	 * then, so getCount would throw a NullPointerException.
	 */
	private int[] ids;
	private int count;
	public int getCount() {
		return ids.length;
	}

	public String getName(int index) 
	{
		return DataStore.getInstance().getItem(ids[index]).getName();
	}

	private final int getPrice(int index) {
		return DataStore.getInstance().getItem(ids[index]).getPrice();
	}

	public int getMinAmount(int index) {
		return 0;
	}

	/**
	 * Returns the smaller of how many the money buys and the room left under 99. Example: money
	 * 250 and price 40 give 6; owned 95 and reserved 1 give room 3, so the result is 3. A zero
	 * price counts as 1 so the division cannot fail, and negative room is clamped to 0.
	 */
	public int getMaxBuyable(int index) {
		int price = getPrice(index);
		GameContext game = GameContext.getInstance();
		int money = game.getMoney();
		if (price == 0) {
			price = 1;
		}
		int affordable = money / price;
		int room = 99 - game.getOwned(ids[index])
				- game.getReserved(ids[index]);
		if (room < 1) {
			room = 0;
		}
		return Math.min(affordable, room);
	}

	/**
	 * A zero amount returns null and changes nothing; otherwise the total goes to spendMoney and
	 * the amount to addItem.
	 */
	public String useItem(int index, int amount) {
		if (amount == 0) {
			return null;
		} else {
			int total = amount * getPrice(index);
			GameContext game = GameContext.getInstance();
			game.spendMoney(total);
			game.addItem(ids[index], amount);
			return GameText.actionLabels[8];
		}

	}

	public String[] getDetails(int index) {
		Item item = DataStore.getInstance().getItem(ids[index]);
		sharedLines[0] = item.getTitle();
		sharedLines[1] = String.valueOf(item.getPrice());
		return sharedLines;
	}

	/**
	 * Builds the same three lines as the other lists, but the middle label is actionLabels[2].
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

	/**
	 * Keeps ids of non-null priced items up to getMaxItemId.
	 */
	public void refresh() {
		DataStore store = DataStore.getInstance();
		// The scratch array is sized by the item list, and only its first count entries are copied
		// out.
		int[] found = new int[DataStore.getInstance().getItemList().size()];
		count = 0;
		for (int index = 0; index <= store.getMaxItemId(); index++) 
		{
			Item item = store.getItem(index);
			if (item == null) {
				continue;
			}
			if (item.getPrice() == 0) {
				continue;
			}
			if (!isSelectable(item.getCategory())) {
				continue;
			}
			found[count++] = index;
		}
		// Copies just the matches into an exact-length array, so getCount equals the number of
		// matches.
		ids = new int[count];
		for (int index = 0; index < count; index++) {
			ids[index] = found[index];
		}
	}
}
