/*
 * Lists the priced DataStore records as a buy menu through MenuModel. refresh builds the id array
 * that every other method indexes, so it must run before them. getMaxBuyable caps a purchase by
 * money and by a 99-item limit, and useItem charges GameContext and adds the items. getDetails and
 * getPreview fill the inherited sharedLines array, which each call overwrites.
 */
package com.obvilio.other;

import com.obvilio.db.DataStore;
import com.obvilio.db.Record;
import com.obvilio.game.GameContext;
import com.obvilio.game.GameText;
import com.obvilio.util.DrawUtil;

public class ItemList extends MenuModel {
    private int[] ids;

    private int count;

    private final int priceOf(int index) {
        return DataStore.getInstance().getRecord(this.ids[index]).getPrice();
    }

    public int getCount() {
        return this.ids.length;
    }

    public String getName(int index) {
        return (DataStore.getInstance().getRecord(this.ids[index]))
                .getName();
    }

    public int getMinAmount(int index) {
        return 0;
    }

    /**
     * Money divided by price, capped at 99 minus the owned count: price 30, money 100 and 97 owned
     * give min(3, 2) = 2. A price of 0 is read as 1 to keep the division defined.
     */
    public int getMaxBuyable(int index) {
        int price = priceOf(index);
        GameContext context = GameContext.getInstance();
        int money = context.getMoney();
        if (price == 0)
            price = 1;
        int affordable = money / price;
        int owned = context.getOwned(this.ids[index]);
        return Math.min(affordable, 99 - owned);
    }

    /**
     * An amount of 0 returns null without spending anything. Otherwise amount times price is spent
     * before the items are added, e.g. 3 at 30 costs 90.
     */
    public String useItem(int index, int amount) {
        if (amount == 0)
            return null;
        int cost = amount * priceOf(index);
        GameContext context = GameContext.getInstance();
        context.spend(cost);
        context.addItem(this.ids[index], amount);
        return (GameText.hudLabels[8]);
    }

    public String[] getDetails(int index) {
        Record record = DataStore.getInstance().getRecord(
                this.ids[index]);
        sharedLines[0] = record.getDescription();
        sharedLines[1] = String.valueOf(record
                .getPrice());
        return sharedLines;
    }

    /**
     * Fills three lines: the cost label followed by amount times price, a second label on its own,
     * and the amount as text.
     */
    public String[] getPreview(int index, int amount) {
        StringBuffer buffer = DrawUtil.newBuffer();
        int cost = amount * priceOf(index);
        buffer.append(GameText.hudLabels[1]);
        buffer.append(cost);
        sharedLines[0] = buffer.toString();
        StringBuffer labelBuffer = DrawUtil.newBuffer();
        labelBuffer.append(GameText.hudLabels[2]);
        sharedLines[1] = labelBuffer.toString();
        StringBuffer amountBuffer = DrawUtil.newBuffer();
        amountBuffer.append(amount);
        sharedLines[2] = amountBuffer.toString();
        return sharedLines;
    }

    /**
     * Keeps only records that exist and have a non-zero price, scanning indexes 0 through
     * getMaxRecordId() inclusive. The scratch array is sized by the number of entries, then trimmed
     * to count.
     */
    public void refresh() {
        DataStore store = DataStore.getInstance();
        int[] found = new int[DataStore.getInstance()
                .getRecordList().size()];
        this.count = 0;
        for (int index = 0; index <= store.getMaxRecordId(); index++) {
            Record record = store.getRecord(index);
            if (record == null || record.getPrice() == 0)
                continue;
            found[this.count++] = index;
        }
        this.ids = new int[this.count];
        for (int index = 0; index < this.count; index++)
            this.ids[index] = found[index];
    }
}
