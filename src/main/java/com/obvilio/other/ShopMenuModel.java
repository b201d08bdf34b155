/*
 * Menu model for buying equipment. refresh scans the DataStore equipment ids from 50 upward and
 * keeps those with a nonzero price in stockIds. getCount and every per-index method then index
 * that array, so refresh must run before them, and PagedListScreen calls it on each reload. The
 * amount starts at 0 and is capped by both affordability and a per-item buy limit. useItem spends
 * the price of the amount and adds the items.
 */
package com.obvilio.other;

import com.obvilio.db.DataStore;
import com.obvilio.db.ItemInfo;
import com.obvilio.game.GameContext;
import com.obvilio.game.GameText;
import com.obvilio.util.DrawUtil;

public class ShopMenuModel extends MenuModel
{
    private int[] stockIds;
    private int itemCount;

    public int getCount()
    {
        return stockIds.length;
    }

    public String getName(int index)
    {
        DataStore db = DataStore.getInstance();
        ItemInfo item = db.getEquipment(stockIds[index]);
        return item.getDescription();
    }

    private final int getUnitPrice(int index)
    {
        DataStore db = DataStore.getInstance();
        return db.getEquipment(stockIds[index]).getPrice();
    }

    public int getMinAmount(int index)
    {
        return 0;
    }

    public int getMaxBuyable(int index)
    {
        int price = this.getUnitPrice(index);

        GameContext engine = GameContext.getInstance();
        // A price of 0 is treated as 1 to avoid dividing by zero: 250 money at a price of 30
        // allows 8.
        int affordable = engine.getMoney() / (price == 0 ? 1 : price);

        int stock = engine.getBuyLimit(stockIds[index]);
        // A negative buy limit counts as 0, so nothing can be bought.
        if (stock < 1)
        {
            stock = 0;
        }

        // With 8 affordable and a limit of 5, the maximum is 5.
        return Math.min(affordable, stock);
    }

    public String useItem(int index, int amount)
    {
        // A zero amount buys nothing and returns null.
        if (amount == 0)
            return null;

        int money = amount * this.getUnitPrice(index);
        GameContext engine = GameContext.getInstance();
        engine.spendMoney(money);
        engine.addItem(stockIds[index], amount);
        return GameText.tradeTexts[8];
    }

    public String[] getDetails(int index)
    {
        DataStore db = DataStore.getInstance();
        ItemInfo item = db.getEquipment(stockIds[index]);

        // This writes into the shared MenuModel buffer, so callers must read it before the next
        // model call.
        sharedLines[0] = item.getName();
        sharedLines[1] = String.valueOf(item.getPrice());
        return sharedLines;
    }

    public String[] getPreview(int index, int amount)
    {
        StringBuffer res = DrawUtil.getBuffer();
        int worth = amount * this.getUnitPrice(index);
        res.append(GameText.tradeTexts[1]).append(worth);
        sharedLines[0] = res.toString();

        res = DrawUtil.getBuffer();
        res.append(GameText.tradeTexts[2]);
        sharedLines[1] = res.toString();

        res = DrawUtil.getBuffer();
        res.append(amount);
        sharedLines[2] = res.toString();

        return sharedLines;
    }

    public void refresh()
    {
        DataStore db = DataStore.getInstance();
        // found collects the matching ids before they are trimmed to an exact-length array.
        int[] found = new int[db.getEquipmentCount()];
        itemCount = 0;

        // Stock ids start at 50.
        for (int id = 50; id <= 50 + db.getEquipmentCount(); id++)
        {
            ItemInfo item = db.getEquipment(id);
            // Ids with no equipment entry are skipped.
            if (item == null)
                continue;
            if (item.getPrice() != 0)
            {
                found[itemCount] = id;
                itemCount++;
            }
        }

        // stockIds gets exactly itemCount entries, so getCount matches the number of priced items.
        stockIds = new int[itemCount];
        for (int s = 0; s < itemCount; s++)
        {
            stockIds[s] = found[s];
        }
    }
}
