package com.obvilio.db;

/**
 * A bag item or a skill. The values follow the columns of DataStore's tables:
 * items use category, target, the hp/mp/xp bonuses and the primary/secondary/base values,
 * skills use bonus, required, base, kind and cost.
 */
public class Item extends ItemInfo {
    /**
     * Categories 0..8 fit the equipment positions (ListScreen): 0..3 the first member's weapon,
     * clothes, helmet, shoes, 4..7 the second member's, 8 an accessory for either.
     */
    public static final int MATERIAL = 10;

    private static final String[] TAGS = {
        "武器", "衣服", "头盔", "鞋子", "武器", "衣服", "头盔", "鞋子", "饰品", "药品", "材料"
    };

    private final int[] values;

    /** values: category, target, hp, mp, xp, primary, secondary, base, bonus, required, kind, cost. */
    Item(String name, String description, int price, int[] values) {
        super(name, description, price);
        this.values = values;
    }

    /** The name with its category, for shop lists, e.g. "药草·药品". */
    public String getTitle() {
        return getName() + "·" + TAGS[values[0]];
    }

    public int getCategory() {
        return values[0];
    }

    /** 0: cannot be used from the bag, 1: one member, 2: the whole party. */
    public int getTarget() {
        return values[1];
    }

    /** Bonuses of 10 or less are tenths of the maximum (ItemUseScreen). */
    public int getHpBonus() {
        return values[2];
    }

    public int getMpBonus() {
        return values[3];
    }

    public int getXpBonus() {
        return values[4];
    }

    /** Equipped: added to stat 1 (attack). */
    public int getPrimaryValue() {
        return values[5];
    }

    /** Equipped: added to stat 2 (defence). */
    public int getSecondaryValue() {
        return values[6];
    }

    /** Equipped: added to stat 3 (agility). */
    public int getBaseValue() {
        return values[7];
    }

    /** Skill: attack bonus. */
    public int getBonus() {
        return values[8];
    }

    /** Skill: energy (MP) it takes. */
    public int getRequired() {
        return values[9];
    }

    /** Skill: 1 heals one member, 2 the whole party, 0 cannot be used from the menu. */
    public int getKind() {
        return values[10];
    }

    /** Skill: HP it restores, before the user's stat 7 is added. */
    public int getHealAmount() {
        return values[11];
    }
}
