package com.obvilio.game;

import com.obvilio.db.DataStore;
import com.obvilio.db.Item;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * One class in two roles. A party member: name, level, the ten stats (0 vitality, 1 attack,
 * 2 defence, 3 agility, 4 max HP, 5 accuracy, 6 max MP, 7 magic, 8 dodge, 9 luck),
 * HP, MP (also called energy), morale (XP, out of 100), the items in the five equipment positions and the
 * skill ids. Or a card deck (the card commands of CommandScript): the cards in hand, up to limit.
 * count is a member's MP or the number of cards in a deck.
 */
public class Deck {
    private static final int MAX_CARDS = 10;
    /** Cards are dealt in turn from the ids 1..CARD_KINDS. */
    private static final int CARD_KINDS = 9;
    private static final int DEFAULT_LIMIT = 5;

    /** Stats with the equipped items' bonuses; replaced by a new array on each equipment change. */
    public int[] stats;
    private int[] baseStats;
    private String name;
    private int type;
    private int level;
    private int exp;
    private int hp;
    private int count;
    private int xp;
    private int gold;
    private int[] items;
    private int[] skillIds;
    private int[] cards = new int[MAX_CARDS];
    private int limit = DEFAULT_LIMIT;
    private int drawn;

    /** An empty card deck. */
    Deck() {
        this("", 0, 0, 0, 0, 0, 0, 0, new int[10], new int[5], new int[0]);
    }

    /** A party member; items are the item ids in the five positions (0 = empty). */
    Deck(String name, int type, int level, int exp, int hp, int mp, int xp, int gold,
            int[] baseStats, int[] items, int[] skillIds) {
        this.name = name;
        this.type = type;
        this.level = level;
        this.exp = exp;
        this.hp = hp;
        this.count = mp;
        this.xp = xp;
        this.gold = gold;
        this.baseStats = baseStats;
        this.items = items;
        this.skillIds = skillIds;
        updateStats();
    }

    private void updateStats() {
        int[] s = new int[baseStats.length];
        System.arraycopy(baseStats, 0, s, 0, s.length);
        DataStore db = DataStore.getInstance();
        for (int i = 0; i < items.length; i++) {
            Item item = items[i] > 0 ? db.getItem(items[i]) : null;
            if (item != null) {
                s[1] += item.getPrimaryValue();
                s[2] += item.getSecondaryValue();
                s[3] += item.getBaseValue();
            }
        }
        stats = s;
    }

    public String getName() {
        return name;
    }

    public int[] getStats() {
        return stats;
    }

    /** Stats without equipment. */
    public int[] getBaseStats() {
        return baseStats;
    }

    public int getLevel() {
        return level;
    }

    public int getExp() {
        return exp;
    }

    public int getMaxExp() {
        return level * 100;
    }

    public int getHp() {
        return hp;
    }

    public void setHp(int hp) {
        this.hp = hp;
    }

    public int getMp() {
        return count;
    }

    public void setMp(int mp) {
        count = mp;
    }

    public int getXp() {
        return xp;
    }

    public void setXp(int xp) {
        this.xp = xp;
    }

    /** Same as getMp (shown against stats[6]). */
    public int getEnergy() {
        return count;
    }

    /** Same as getXp (shown out of 100). */
    public int getMorale() {
        return xp;
    }

    /** Same as getXp (ItemSelectScreen's third gauge). */
    public int getRating() {
        return xp;
    }

    /** Same as getHp (ItemSelectScreen). */
    public int getCurrentValue() {
        return hp;
    }

    public void setCurrentValue(int value) {
        hp = value;
    }

    /** A member's MP (ItemSelectScreen's skill stock), or the number of cards in a deck. */
    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    /** A member may only equip items whose price is at most this (ListScreen). */
    public int getGold() {
        return gold;
    }

    int getSpriteType() {
        return type;
    }

    /** Item ids in the five equipment positions; 0 is empty. */
    public int[] getItems() {
        return items;
    }

    /**
     * Equips an item: the one it replaces goes back to the bag and the new one leaves it.
     */
    public void setItem(int slot, int itemId) {
        GameContext ctx = GameContext.getInstance();
        if (items[slot] > 0) {
            ctx.addItem(items[slot], 1);
        }
        if (itemId > 0) {
            ctx.removeItem(itemId, 1);
        }
        items[slot] = itemId;
        updateStats();
    }

    /** Unequips a position; its item goes back to the bag. */
    public void removeItem(int slot) {
        setItem(slot, 0);
    }

    /** Skill ids (DataStore.getEntry). */
    public int[] getItemIds() {
        return skillIds;
    }

    /** Most cards the hand holds. */
    public int getLimit() {
        return limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    /** Position of the first cardId among the first limit cards, or -1. */
    public int findCard(int limit, int cardId) {
        for (int i = 0; i < limit && i < count; i++) {
            if (cards[i] == cardId) {
                return i;
            }
        }
        return -1;
    }

    /** Swaps the card at index into position slot. */
    public void setCard(int slot, int index) {
        if (slot < count && index < count) {
            int card = cards[slot];
            cards[slot] = cards[index];
            cards[index] = card;
        }
    }

    /** Adds a card unless the hand is at its limit. */
    public void addCard(int cardId) {
        if (count < limit && count < MAX_CARDS) {
            cards[count++] = cardId;
        }
    }

    /** Removes the first card with this id, if any. */
    public void removeCard(int cardId) {
        int i = findCard(count, cardId);
        if (i >= 0) {
            System.arraycopy(cards, i + 1, cards, i, count - i - 1);
            count--;
        }
    }

    /** Sorts the hand by card id, lowest first. */
    public void sort() {
        for (int i = 1; i < count; i++) {
            int card = cards[i];
            int j = i - 1;
            while (j >= 0 && cards[j] > card) {
                cards[j + 1] = cards[j];
                j--;
            }
            cards[j + 1] = card;
        }
    }

    /** Empties the hand. */
    public void reset() {
        count = 0;
    }

    /** Deals cards up to the limit, taking the ids 1..9 in turn. */
    public void refill() {
        while (count < limit && count < MAX_CARDS) {
            cards[count++] = drawn % CARD_KINDS + 1;
            drawn++;
        }
    }

    void write(DataOutputStream out) throws IOException {
        out.writeUTF(name);
        out.writeInt(type);
        out.writeInt(level);
        out.writeInt(exp);
        out.writeInt(hp);
        out.writeInt(count);
        out.writeInt(xp);
        out.writeInt(gold);
        out.writeInt(limit);
        out.writeInt(drawn);
        writeInts(out, baseStats);
        writeInts(out, items);
        writeInts(out, skillIds);
        writeInts(out, cards);
    }

    void read(DataInputStream in) throws IOException {
        name = in.readUTF();
        type = in.readInt();
        level = in.readInt();
        exp = in.readInt();
        hp = in.readInt();
        count = in.readInt();
        xp = in.readInt();
        gold = in.readInt();
        limit = in.readInt();
        drawn = in.readInt();
        baseStats = readInts(in);
        items = readInts(in);
        skillIds = readInts(in);
        cards = readInts(in);
        updateStats();
    }

    private static void writeInts(DataOutputStream out, int[] a) throws IOException {
        out.writeInt(a.length);
        for (int i = 0; i < a.length; i++) {
            out.writeInt(a[i]);
        }
    }

    private static int[] readInts(DataInputStream in) throws IOException {
        int[] a = new int[in.readInt()];
        for (int i = 0; i < a.length; i++) {
            a[i] = in.readInt();
        }
        return a;
    }
}
