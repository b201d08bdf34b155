/*
 * Presents the owned items as a menu model, where each row index selects a row of GameContext's
 * owned-items table. Column 0 of that row is a record id looked up in DataStore, and column 1 is a
 * quantity. The quantity caps the amount, and useItem charges price times amount in points and
 * passes the record id and amount to addBagItem. getDetails and getPreview fill the inherited
 * sharedLines array and return it, so each call overwrites the lines returned by the call before.
 */
package com.obvilio.other;

import com.obvilio.db.DataStore;
import com.obvilio.db.Record;
import com.obvilio.game.GameContext;
import com.obvilio.game.GameText;
import com.obvilio.util.DrawUtil;

public class EquipList extends MenuModel {
	public int getCount() {
		return GameContext.getInstance().getBagSize();
	}

	public String getName(int index) {
		byte recordId = GameContext.getInstance().getOwnedItems()[index][0];
		return DataStore.getInstance().getRecord(recordId).getDisplayName();
	}

	/**
	 * The minimum is 1 here, while the other lists allow 0.
	 */
	public int getMinAmount(int index) {
		return 1;
	}

	/**
	 * The upper bound is the quantity in column 1 of the row; no point balance is checked here.
	 */
	public int getMaxBuyable(int index) {
		return getQuantity(index);
	}
	private final int getUnitPrice(int index) {
		byte recordId = GameContext.getInstance().getOwnedItems()[index][0];
		return DataStore.getInstance().getRecord(recordId).getPrice();
	}
	private final int getQuantity(int index) {
		return GameContext.getInstance().getOwnedItems()[index][1];
	}
	/**
	 * A zero amount returns null and changes nothing; otherwise the cost is unit price times
	 * amount, e.g. price 30 and amount 2 spend 60 points.
	 */
	public String useItem(int index, int amount) {
		if (amount == 0) {
			return null;
		}
		GameContext game = GameContext.getInstance();
		byte recordId = game.getOwnedItems()[index][0];
		game.spendPoints(getUnitPrice(index) * amount);
		game.addBagItem(recordId, amount);
		return GameText.actionLabels[9];
	}

	public String[] getDetails(int index) {
		byte recordId = GameContext.getInstance().getOwnedItems()[index][0];
		Record record = DataStore.getInstance().getRecord(recordId);
		sharedLines[0] = record.getName();
		sharedLines[1] = String.valueOf(record.getPrice());
		return sharedLines;
	}

	/**
	 * Fills three lines: the total label followed by price times amount, a fixed label from
	 * actionLabels[3], and the amount as text.
	 */
	public String[] getPreview(int index, int amount) {
		StringBuffer totalBuffer = DrawUtil.newBuffer();
		int total = amount * getUnitPrice(index);
		totalBuffer.append(GameText.actionLabels[1]);
		totalBuffer.append(total);
		sharedLines[0] = totalBuffer.toString();
		StringBuffer labelBuffer = DrawUtil.newBuffer();
		labelBuffer.append(GameText.actionLabels[3]);
		sharedLines[1] = labelBuffer.toString();
		StringBuffer amountBuffer = DrawUtil.newBuffer();
		amountBuffer.append(amount);
		sharedLines[2] = amountBuffer.toString();
		return sharedLines;
	}

	public void refresh() {
	}
}
