/*
 * Abstract data source for PagedListScreen: counts, names, amount ranges, the trade action and
 * text rows for the list and the amount preview. sharedLines is one static three-slot buffer that
 * every subclass fills and returns, so its contents must be read before the next call.
 */
package com.obvilio.other;

public abstract class MenuModel
{
    protected static int visibleRows = 4;

    public static String[] sharedLines = new String[3];

    public abstract int getCount();

    public abstract String getName(int index);

    public abstract int getMinAmount(int index);

    public abstract int getMaxBuyable(int index);

    public abstract String useItem(int index, int amount);

    public abstract String[] getDetails(int index);

    public abstract String[] getPreview(int index, int amount);

    public abstract void refresh();

    /**
     * Categories 0 and 4 are never selectable unless a subclass overrides this.
     */
    public boolean isSelectable(int category)
    {
        switch (category)
        {
            case 0:
            case 4:
                return false;
        }
        return true;
    }
}
