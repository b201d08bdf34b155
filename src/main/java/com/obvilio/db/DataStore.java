package com.obvilio.db;

import java.util.Vector;

/**
 * The game's fixed tables. Ids share one range so that GameContext can keep every owned thing
 * in one list: items 1..49, equipment 50..59 (the shop of ShopMenuModel probes from 50),
 * pets 60..69, recipes 70..79 (ToolBuyList probes from 70), records 80..89. Skills have their
 * own ids (ItemSelectScreen can use 8, 12, 13, 14, 69, 70 and 71).
 */
public class DataStore {
    private static DataStore instance;

    private static final int SIZE = 128;

    private static final String[] ITEM_TEXT = {
        "药草", "敷在伤口上，生命+30",
        "魔力水", "喝下后法力+20",
        "木剑", "练习用的木剑，攻击+6",
        "布衣", "结实的粗布衣，防御+4",
        "短杖", "镶着小晶石的短杖，攻击+5",
        "护身符", "村里庙中求的符，防御+2 敏捷+3",
        "铁剑", "铁匠打的好剑，攻击+12",
        "木材", "松林里砍的木材",
        "铁矿石", "后山挖到的铁矿石",
        "治疗药水", "全队使用，生命回复五成",
        "驱魔香", "点燃后野怪暂时不会靠近"
    };

    // Rows in id order. id, price, category, target, hp, mp, xp, primary, secondary, base,
    // bonus, required, kind, cost (see Item)
    private static final int[][] ITEM_DATA = {
        { 1, 20, 9, 1, 30, 0, 0, 0, 0, 0, 0, 0, 0, 0 },
        { 2, 30, 9, 1, 0, 20, 0, 0, 0, 0, 0, 0, 0, 0 },
        { 20, 60, 0, 0, 0, 0, 0, 6, 0, 0, 0, 0, 0, 0 },
        { 21, 50, 1, 0, 0, 0, 0, 0, 4, 0, 0, 0, 0, 0 },
        { 22, 70, 4, 0, 0, 0, 0, 5, 0, 0, 0, 0, 0, 0 },
        { 23, 150, 8, 0, 0, 0, 0, 0, 2, 3, 0, 0, 0, 0 },
        { 24, 260, 0, 0, 0, 0, 0, 12, 0, 0, 0, 0, 0, 0 },
        { 30, 10, 10, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 },
        { 31, 15, 10, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 },
        // 47 shows a hint the first time it is picked; 48 also starts GameContext.itemTimer.
        { 47, 80, 9, 2, 5, 0, 0, 0, 0, 0, 0, 0, 0, 0 },
        { 48, 60, 9, 2, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 }
    };

    private static final String[] SKILL_TEXT = {
        "重击", "用力一击，伤害+15",
        "治愈术", "耗法力8，为一人回复生命",
        "治愈之雨", "耗法力15，全队回复生命"
    };

    // same columns as ITEM_DATA
    private static final int[][] SKILL_DATA = {
        { 3, 0, 0, 0, 0, 0, 0, 0, 0, 0, 15, 10, 0, 0 },
        { 8, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 8, 1, 25 },
        { 13, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 15, 2, 15 }
    };

    private static final String[] EQUIP_TEXT = {
        "皮水袋", "装满清水，走远路必备",
        "火把", "点着后能照亮脚下",
        "绳索", "攀岩过河都用得上",
        "提灯", "能照亮山洞的提灯",
        "指南针", "辨明方向，不会迷路"
    };
    // id, price
    private static final int[][] EQUIP_DATA = { { 50, 40 }, { 51, 20 }, { 52, 30 }, { 53, 90 }, { 54, 120 } };

    private static final String[] PET_TEXT = {
        "小黄", "一只机灵的小黄狗",
        "雪球", "爱睡懒觉的白猫",
        "啾啾", "会帮忙送信的小鸟"
    };
    private static final int[] PET_IDS = { 60, 61, 62 };

    private static final String[] RECORD_TEXT = {
        "萝卜种子", "种下后能收萝卜",
        "麦种", "种下后能收小麦",
        "铁锄", "翻地用的铁锄",
        "鱼竿", "竹制鱼竿，可在水边钓鱼",
        "村长的信", "村长托你转交的信"
    };
    // id, category (1 seed, 2 tool, 3 other), price
    private static final int[][] RECORD_DATA = {
        { 80, 1, 10 }, { 81, 1, 15 }, { 82, 2, 80 }, { 83, 2, 60 }, { 84, 3, 0 }
    };

    private static final String[] RECIPE_TEXT = {
        "铁剑", "木材1、铁矿石2，打造铁剑",
        "提灯", "木材2、铁矿石1，做成提灯",
        "治疗药水", "药草2、魔力水1，调成药水"
    };
    // id, price, type, result, ingredient A, amount A, ingredient B, amount B
    private static final int[][] RECIPE_DATA = {
        { 70, 100, Recipe.ITEM, 24, 30, 1, 31, 2 },
        { 71, 80, Recipe.EQUIPMENT, 53, 30, 2, 31, 1 },
        { 72, 60, Recipe.ITEM, 47, 1, 2, 2, 1 }
    };

    private static final String[] ENEMY_NAMES = { "", "软泥怪", "野兔", "野狼" };
    // scene type, then its enemy ids
    private static final int[][] SCENE_ENEMIES = { { 3, 1, 2 }, { 4, 1, 2, 3 } };

    private final Item[] items = new Item[SIZE];
    private final Item[] skills = new Item[SIZE];
    private final ItemInfo[] equipment = new ItemInfo[SIZE];
    private final ItemInfo[] pets = new ItemInfo[SIZE];
    private final Record[] records = new Record[SIZE];
    private final Recipe[] recipes = new Recipe[SIZE];
    private final Vector itemList = new Vector();
    private final Vector recordList = new Vector();

    private DataStore() {
        fillItems(items, ITEM_TEXT, ITEM_DATA);
        fillItems(skills, SKILL_TEXT, SKILL_DATA);
        for (int i = 0; i < EQUIP_DATA.length; i++) {
            equipment[EQUIP_DATA[i][0]] = new ItemInfo(EQUIP_TEXT[2 * i], EQUIP_TEXT[2 * i + 1], EQUIP_DATA[i][1]);
        }
        for (int i = 0; i < PET_IDS.length; i++) {
            pets[PET_IDS[i]] = new ItemInfo(PET_TEXT[2 * i], PET_TEXT[2 * i + 1], 0);
        }
        for (int i = 0; i < RECORD_DATA.length; i++) {
            int[] r = RECORD_DATA[i];
            records[r[0]] = new Record(RECORD_TEXT[2 * i], RECORD_TEXT[2 * i + 1], r[1], r[2]);
            recordList.addElement(records[r[0]]);
        }
        for (int i = 0; i < RECIPE_DATA.length; i++) {
            int[] r = RECIPE_DATA[i];
            recipes[r[0]] = new Recipe(RECIPE_TEXT[2 * i], RECIPE_TEXT[2 * i + 1], r[1], r[2], r[3],
                    new int[] { r[4], r[6] }, new int[] { r[5], r[7] });
        }
        for (int i = 0; i < ITEM_DATA.length; i++) {
            itemList.addElement(items[ITEM_DATA[i][0]]);
        }
    }

    private static void fillItems(Item[] table, String[] text, int[][] data) {
        for (int i = 0; i < data.length; i++) {
            int[] values = new int[12];
            System.arraycopy(data[i], 2, values, 0, 12);
            table[data[i][0]] = new Item(text[2 * i], text[2 * i + 1], data[i][1], values);
        }
    }

    public static DataStore getInstance() {
        if (instance == null) {
            instance = new DataStore();
        }
        return instance;
    }

    /** Drops the tables; the next getInstance builds them again. */
    public static void close() {
        instance = null;
    }

    private static Object find(Object[] table, int id) {
        return id >= 0 && id < SIZE ? table[id] : null;
    }

    /** The item with this id, or null. */
    public Item getItem(int id) {
        return (Item) find(items, id);
    }

    /** The skill with this id, or null (a unit's item ids in ItemSelectScreen are skill ids). */
    public Item getEntry(int id) {
        return (Item) find(skills, id);
    }

    public ItemInfo getEquipment(int id) {
        return (ItemInfo) find(equipment, id);
    }

    public ItemInfo getPet(int id) {
        return (ItemInfo) find(pets, id);
    }

    public ItemInfo getSkill(int id) {
        return getEntry(id);
    }

    public Recipe getRecipe(int id) {
        return (Recipe) find(recipes, id);
    }

    public Record getRecord(int id) {
        return (Record) find(records, id);
    }

    /** Number of equipment rows (ShopMenuModel probes ids 50 to 50 + this). */
    public int getEquipmentCount() {
        return EQUIP_DATA.length;
    }

    /** Number of recipes (ToolBuyList probes ids 70 to 70 + this). */
    public int getRecipeCount() {
        return RECIPE_DATA.length;
    }

    /** Highest item id. */
    public int getMaxItemId() {
        return ITEM_DATA[ITEM_DATA.length - 1][0];
    }

    /** Highest record id. */
    public int getMaxRecordId() {
        return RECORD_DATA[RECORD_DATA.length - 1][0];
    }

    /** Every item, in id order. */
    public Vector getItemList() {
        return itemList;
    }

    /** Every record, in id order. */
    public Vector getRecordList() {
        return recordList;
    }

    /** Integer ids of the enemies met in a scene; empty for scenes without encounters. */
    public Vector getEnemiesForScene(int sceneType) {
        Vector result = new Vector();
        for (int i = 0; i < SCENE_ENEMIES.length; i++) {
            if (SCENE_ENEMIES[i][0] == sceneType) {
                for (int j = 1; j < SCENE_ENEMIES[i].length; j++) {
                    result.addElement(new Integer(SCENE_ENEMIES[i][j]));
                }
            }
        }
        return result;
    }

    public String getEnemyName(int enemyId) {
        return enemyId > 0 && enemyId < ENEMY_NAMES.length ? ENEMY_NAMES[enemyId] : "";
    }
}
