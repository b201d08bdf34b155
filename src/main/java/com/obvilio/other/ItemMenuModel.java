/*
 * Menu model over the player's inventory. Each row of GameContext.getItems() holds an item id and
 * a held count, and names, descriptions and prices come from DataStore by that id. useItem sells:
 * it adds count times price to the player's money, removes the items and returns a trade text. The
 * amount range runs from 1 up to the held count.
 */
package com.obvilio.other;

import com.obvilio.db.DataStore;
import com.obvilio.db.Item;
import com.obvilio.game.GameContext;
import com.obvilio.game.GameText;
import com.obvilio.util.DrawUtil;

public class ItemMenuModel extends MenuModel
{
    public int getCount()
    {
        return GameContext.getInstance().getItemCount();
    }

    public String getName(int index)
    {
        GameContext engine = GameContext.getInstance();
        // Column 0 of an inventory row is the item id; column 1 is the held count, which getStock
        // reads.
        byte itemID = engine.getItems()[index][0];
        Item item = DataStore.getInstance().getItem(itemID);
        return item.getDescription();
    }

    public int getMinAmount(int index)
    {
        return 1;
    }

    public int getMaxBuyable(int index)
    {
        return this.getStock(index);
    }

    public String useItem(int index, int amount)
    {
        // A zero amount means no trade. PagedListScreen then returns to the list without showing a
        // dialog.
        if (amount == 0)
            return null;

        GameContext engine = GameContext.getInstance();
        byte itemID = engine.getItems()[index][0];

        // The money gained is amount times unit price: selling 3 at a price of 20 adds 60.
        engine.addMoney(amount * this.getItemValue(index));
        engine.removeItem(itemID, amount);

        return GameText.tradeTexts[9];
    }

    private final int getItemValue(int index)
    {
        byte itemID = GameContext.getInstance().getItems()[index][0];
        Item item = DataStore.getInstance().getItem(itemID);
        return item.getPrice();
    }

    private final int getStock(int index)
    {
        GameContext game = GameContext.getInstance();
        return game.getItems()[index][1];
    }

    public String[] getDetails(int index)
    {
        byte itemID = GameContext.getInstance().getItems()[index][0];
        Item item = DataStore.getInstance().getItem(itemID);
        // This fills the shared static buffer, so the next model call overwrites it; callers must
        // copy the entries out at once.
        sharedLines[0] = item.getName();
        sharedLines[1] = String.valueOf(item.getPrice());
        return sharedLines;
    }

    public String[] getPreview(int index, int amount)
    {
        StringBuffer res = DrawUtil.getBuffer();
        int worth = amount * this.getItemValue(index);
        res.append(GameText.tradeTexts[1]).append(worth);
        sharedLines[0] = res.toString();

        res = DrawUtil.getBuffer();
        res.append(GameText.tradeTexts[3]);
        sharedLines[1] = res.toString();

        res = DrawUtil.getBuffer();
        res.append(amount);
        sharedLines[2] = res.toString();

        return sharedLines;
    }

    /**
     * Nothing is cached here, because every getter reads the inventory live.
     */
    public void refresh()
    {

    }
}
