package com.obvilio.game;

import com.obvilio.db.DataStore;
import com.obvilio.db.Item;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The game's state: where the player is, money, everything owned, the two party members, the
 * known recipes, event values and the card game (two decks and its stats). Owned things share
 * one list of {id, count} rows; the tables of DataStore tell items, equipment, pets and records
 * apart by id. Items worn by a member are not in the list (Deck.setItem moves them).
 */
public class GameContext {
    /** A new game starts on this map, at this x, y in map pixels. */
    private static final int START_MAP = 3;
    private static final int[] START_POSITION = { 56, 64 };
    private static final int START_MONEY = 500;
    /** The new game's bag: id, count pairs. */
    private static final int[] START_GOODS = {
        1, 1, 2, 2, 47, 1, 48, 1, 23, 1, 30, 1, 31, 2, 50, 1, 51, 1, 60, 1, 82, 1, 84, 1
    };
    private static final int MAX_COUNT = 99;

    /** The card game's stats: turns left, range, attack, defence and morale of sides 0 and 1. */
    private static final int TURNS = 0;
    private static final int RANGE = 1;
    private static final int ATTACK = 2;
    private static final int DEFENSE = 4;
    private static final int MORALE = 6;
    private static final int FIRST_SIDE = 8;
    private static final int MULTI = 9;
    private static final int START_TURNS = 10;

    /** Kinds of owned rows (see rows). */
    private static final int ITEMS = 0;
    private static final int MATERIALS = 1;
    private static final int EQUIPMENT = 2;
    private static final int PETS = 3;
    private static final int RECORDS = 4;

    private static GameContext instance;

    /** Encounter grace period: while above 0 roaming enemies stand still. */
    int freezeTicks;
    /** Steps left of the encounter-repelling item 48. */
    public int itemTimer;

    private int[] position;
    private boolean entryPending;
    private int previousMap;
    private int exitPoint;
    private int money;
    /** int[] {id, count} rows; a row stays at count 0 so an id added again keeps its place. */
    private Vector goods;
    private byte[] recipeIds;
    private Deck[] party;
    private boolean[] joined;
    private boolean[] active;
    private Deck[] decks;
    private int[] stats;
    private Hashtable events;

    private GameContext() {
        newGame();
    }

    public static GameContext getInstance() {
        if (instance == null) {
            instance = new GameContext();
        }
        return instance;
    }

    static GameContext getContext() {
        return getInstance();
    }

    /** Resets everything to the start of a new game. */
    public void newGame() {
        position = new int[] { START_MAP, START_POSITION[0], START_POSITION[1] };
        entryPending = true;
        previousMap = START_MAP;
        exitPoint = 0;
        money = START_MONEY;
        itemTimer = 0;
        freezeTicks = 0;
        goods = new Vector();
        for (int i = 0; i < START_GOODS.length; i += 2) {
            addItem(START_GOODS[i], START_GOODS[i + 1]);
        }
        recipeIds = new byte[] { 70 };
        // Both start a little hurt, so the healing items and skills have something to do.
        party = new Deck[] {
            new Deck("阿木", 0, 3, 150, 90, 40, 60, 300,
                    new int[] { 12, 18, 10, 12, 120, 80, 60, 8, 6, 5 }, new int[] { 20, 0, 21, 0, 0 }, new int[] { 3, 8 }),
            new Deck("小铃", 1, 2, 80, 60, 70, 70, 300,
                    new int[] { 9, 12, 8, 15, 100, 85, 90, 14, 10, 7 }, new int[] { 22, 0, 0, 0, 0 }, new int[] { 8, 13 })
        };
        joined = new boolean[] { true, true };
        active = new boolean[] { true, true };
        decks = new Deck[] { new Deck(), new Deck() };
        stats = new int[10];
        events = new Hashtable();
    }

    // ---- location

    /** The scene to load, or the current one. */
    int getCurrentId() {
        return position[0];
    }

    void markEntered() {
        entryPending = false;
    }

    void setCurrentMap(int mapId) {
        position[0] = mapId;
    }

    void setPreviousMap(int mapId) {
        previousMap = mapId;
    }

    void setExitPoint(int exitPoint) {
        this.exitPoint = exitPoint;
    }

    void teleport(int mapId, int x, int y) {
        position[0] = mapId;
        position[1] = x;
        position[2] = y;
        entryPending = true;
    }

    /** {mapId, x, y}, x and y in map pixels. */
    public int[] getPosition() {
        return position;
    }

    public void setEvent(int type, int data) {
        events.put(new Integer(type), new Integer(data));
    }

    // ---- party

    Deck getCharacter(int index) {
        return party[index];
    }

    /** The member who walks the map: the first active one. */
    int getActiveIndex() {
        for (int i = 0; i < active.length; i++) {
            if (active[i]) {
                return i;
            }
        }
        return 0;
    }

    public Deck[] getParty() {
        return party;
    }

    public Deck getMember(int index) {
        return party[index];
    }

    public Deck[] getUnits() {
        return party;
    }

    public Deck getUnit(int index) {
        return party[index];
    }

    public Deck[] getSlots() {
        return party;
    }

    public Deck getSlot(int index) {
        return party[index];
    }

    // Active members are a subset of the joined ones; each screen counts its tabs with the
    // set it fills them from.

    public boolean[] getActiveFlags() {
        return active;
    }

    public boolean[] getActiveUnits() {
        return active;
    }

    public boolean[] getJoinedUnits() {
        return joined;
    }

    public boolean[] getAvailableFlags() {
        return active;
    }

    public boolean[] getSelectedFlags() {
        return joined;
    }

    public boolean[] getSlotFlags() {
        return active;
    }

    public boolean[] getEnabledFlags() {
        return joined;
    }

    /** The skills the party knows, each once. */
    public byte[] getSkillIds() {
        Vector ids = new Vector();
        for (int i = 0; i < party.length; i++) {
            int[] skills = party[i].getItemIds();
            for (int j = 0; j < skills.length; j++) {
                Integer id = new Integer(skills[j]);
                if (!ids.contains(id)) {
                    ids.addElement(id);
                }
            }
        }
        byte[] result = new byte[ids.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = (byte) ((Integer) ids.elementAt(i)).intValue();
        }
        return result;
    }

    // ---- card game

    public int[] getStats() {
        return stats;
    }

    public Deck getDeck(int index) {
        return decks[index];
    }

    /** A card game against the computer; initial is the side that moves first. */
    public void setupSingle(int initial) {
        setupCards(0, initial);
    }

    /** A card game of two players; initial is the side that moves first. */
    public void setupMulti(int initial) {
        setupCards(1, initial);
    }

    /** New stats and two freshly dealt decks of the default limit. */
    private void setupCards(int multi, int first) {
        stats = new int[10];
        stats[TURNS] = START_TURNS;
        stats[RANGE] = 1;
        stats[FIRST_SIDE] = first;
        stats[MULTI] = multi;
        for (int i = 0; i < decks.length; i++) {
            decks[i] = new Deck();
            decks[i].refill();
        }
    }

    /** Adds delta to a stat, which stays at 0 or above. */
    private void changeStat(int index, int delta) {
        stats[index] = Math.max(0, stats[index] + delta);
    }

    public void addAttack(int value, int side) {
        changeStat(ATTACK + side, value);
    }

    public void addDefense(int value, int side) {
        changeStat(DEFENSE + side, value);
    }

    public void addMorale(int value, int side) {
        changeStat(MORALE + side, value);
    }

    public void addTurns(int value) {
        changeStat(TURNS, value);
    }

    public void addRange(int value) {
        changeStat(RANGE, value);
    }

    public void removeAttack(int value, int side) {
        changeStat(ATTACK + side, -value);
    }

    public void removeDefense(int value, int side) {
        changeStat(DEFENSE + side, -value);
    }

    public void removeMorale(int value, int side) {
        changeStat(MORALE + side, -value);
    }

    public void removeTurns(int value) {
        changeStat(TURNS, -value);
    }

    public void removeRange(int value) {
        changeStat(RANGE, -value);
    }

    // ---- owned things

    private int[] findRow(int id) {
        for (int i = 0; i < goods.size(); i++) {
            int[] row = (int[]) goods.elementAt(i);
            if (row[0] == id) {
                return row;
            }
        }
        return null;
    }

    private static boolean isKind(int id, int kind) {
        DataStore db = DataStore.getInstance();
        switch (kind) {
            case ITEMS:
                return db.getItem(id) != null;
            case MATERIALS:
                Item item = db.getItem(id);
                return item != null && item.getCategory() == Item.MATERIAL;
            case EQUIPMENT:
                return db.getEquipment(id) != null;
            case PETS:
                return db.getPet(id) != null;
            default:
                return db.getRecord(id) != null;
        }
    }

    /** The held rows {id, count} of one kind, in the order they were first gained. */
    private byte[][] rows(int kind) {
        Vector found = new Vector();
        for (int i = 0; i < goods.size(); i++) {
            int[] row = (int[]) goods.elementAt(i);
            if (row[1] > 0 && isKind(row[0], kind)) {
                found.addElement(row);
            }
        }
        byte[][] result = new byte[found.size()][2];
        for (int i = 0; i < result.length; i++) {
            int[] row = (int[]) found.elementAt(i);
            result[i][0] = (byte) row[0];
            result[i][1] = (byte) row[1];
        }
        return result;
    }

    /** Items in the bag (ItemUseScreen). */
    public byte[][] getBagItems() {
        return rows(ITEMS);
    }

    public byte[][] getEquipItems() {
        return rows(EQUIPMENT);
    }

    public byte[][] getPetItems() {
        return rows(PETS);
    }

    /** Items in the bag, which ListScreen filters by equipment position. */
    public byte[][] getRecords() {
        return rows(ITEMS);
    }

    /** Materials, which FarmPlot sells. */
    public byte[][] getInventory() {
        return rows(MATERIALS);
    }

    public int getInventorySize() {
        return rows(MATERIALS).length;
    }

    /** Items in the bag, which ItemMenuModel sells. */
    public byte[][] getItems() {
        return rows(ITEMS);
    }

    public int getItemCount() {
        return rows(ITEMS).length;
    }

    public int getItemCount(int itemId) {
        return getOwned(itemId);
    }

    /** Records (books, maps, letters), which EquipList sells. */
    public byte[][] getOwnedItems() {
        return rows(RECORDS);
    }

    public int getBagSize() {
        return rows(RECORDS).length;
    }

    public byte[] getRecipeIds() {
        return recipeIds;
    }

    public void unlockRecipe(int recipeId) {
        if (getAvailable(recipeId) == 0) {
            return;
        }
        byte[] ids = new byte[recipeIds.length + 1];
        System.arraycopy(recipeIds, 0, ids, 0, recipeIds.length);
        ids[recipeIds.length] = (byte) recipeId;
        recipeIds = ids;
    }

    /** How many of an id are held (not counting worn items). */
    public int getOwned(int itemId) {
        int[] row = findRow(itemId);
        return row == null ? 0 : row[1];
    }

    /** How many of an item the party wears. */
    public int getReserved(int itemId) {
        int n = 0;
        for (int i = 0; i < party.length; i++) {
            int[] worn = party[i].getItems();
            for (int j = 0; j < worn.length; j++) {
                if (worn[j] == itemId) {
                    n++;
                }
            }
        }
        return n;
    }

    /** 1 while a recipe is still to be learnt, else 0. */
    public int getAvailable(int recipeId) {
        for (int i = 0; i < recipeIds.length; i++) {
            if (recipeIds[i] == recipeId) {
                return 0;
            }
        }
        return 1;
    }

    /** How many more of an id may be held. */
    public int getBuyLimit(int itemId) {
        return MAX_COUNT - getOwned(itemId);
    }

    public void addItem(int itemId) {
        addItem(itemId, 1);
    }

    /** Adds to the held count of any id, up to 99. */
    public void addItem(int itemId, int count) {
        int[] row = findRow(itemId);
        if (row == null) {
            row = new int[] { itemId, 0 };
            goods.addElement(row);
        }
        row[1] = Math.min(MAX_COUNT, row[1] + count);
    }

    public void addEquipment(int itemId) {
        addItem(itemId, 1);
    }

    /** A sale of records (EquipList): they go back to the shop, leaving the player's list. */
    public void addBagItem(int recordId, int count) {
        removeItem(recordId, count);
    }

    /** Takes from the held count of any id, down to 0. */
    public void removeItem(int itemId, int count) {
        int[] row = findRow(itemId);
        if (row != null) {
            row[1] = Math.max(0, row[1] - count);
        }
    }

    public void consumeItem(int itemId, int count) {
        removeItem(itemId, count);
    }

    // ---- money

    public int getMoney() {
        return money;
    }

    public void addMoney(int amount) {
        money += amount;
    }

    /** Money never goes below 0. */
    public void spendMoney(int amount) {
        money = Math.max(0, money - amount);
    }

    public void spend(int amount) {
        spendMoney(amount);
    }

    /** A sale of records (EquipList): the shop spends its points on them, the player gains the amount. */
    public void spendPoints(int amount) {
        addMoney(amount);
    }

    // ---- save and load

    public void write(DataOutputStream out) throws IOException {
        for (int i = 0; i < 3; i++) {
            out.writeInt(position[i]);
        }
        out.writeInt(previousMap);
        out.writeInt(exitPoint);
        out.writeInt(money);
        out.writeInt(itemTimer);
        out.writeInt(goods.size());
        for (int i = 0; i < goods.size(); i++) {
            int[] row = (int[]) goods.elementAt(i);
            out.writeInt(row[0]);
            out.writeInt(row[1]);
        }
        out.writeInt(recipeIds.length);
        out.write(recipeIds);
        for (int i = 0; i < party.length; i++) {
            out.writeBoolean(joined[i]);
            out.writeBoolean(active[i]);
            party[i].write(out);
            decks[i].write(out);
        }
        out.writeInt(stats.length);
        for (int i = 0; i < stats.length; i++) {
            out.writeInt(stats[i]);
        }
        out.writeInt(events.size());
        for (Enumeration e = events.keys(); e.hasMoreElements();) {
            Integer type = (Integer) e.nextElement();
            out.writeInt(type.intValue());
            out.writeInt(((Integer) events.get(type)).intValue());
        }
    }

    /** Reads what write wrote; the saved map is then pending entry. */
    public void read(DataInputStream in) throws IOException {
        position = new int[3];
        for (int i = 0; i < 3; i++) {
            position[i] = in.readInt();
        }
        entryPending = true;
        freezeTicks = 0;
        previousMap = in.readInt();
        exitPoint = in.readInt();
        money = in.readInt();
        itemTimer = in.readInt();
        goods = new Vector();
        for (int n = in.readInt(); n > 0; n--) {
            goods.addElement(new int[] { in.readInt(), in.readInt() });
        }
        recipeIds = new byte[in.readInt()];
        in.readFully(recipeIds);
        party = new Deck[2];
        decks = new Deck[2];
        joined = new boolean[2];
        active = new boolean[2];
        for (int i = 0; i < 2; i++) {
            joined[i] = in.readBoolean();
            active[i] = in.readBoolean();
            party[i] = new Deck();
            party[i].read(in);
            decks[i] = new Deck();
            decks[i].read(in);
        }
        stats = new int[in.readInt()];
        for (int i = 0; i < stats.length; i++) {
            stats[i] = in.readInt();
        }
        events = new Hashtable();
        for (int n = in.readInt(); n > 0; n--) {
            int type = in.readInt();
            setEvent(type, in.readInt());
        }
    }
}
