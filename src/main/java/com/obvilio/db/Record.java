package com.obvilio.db;

/**
 * A seed, tool or other good of the general store (ItemList buys them, EquipList exchanges
 * them back for money).
 */
public class Record {
    private static final String[] TAGS = { "", "种子", "工具", "杂物" };

    private final String name;
    private final String description;
    private final int category;
    private final int price;

    Record(String name, String description, int category, int price) {
        this.name = name;
        this.description = description;
        this.category = category;
        this.price = price;
    }

    public String getName() {
        return name;
    }

    /** The name with its kind, e.g. "铁锄（工具）". */
    public String getDisplayName() {
        return name + "（" + TAGS[category] + "）";
    }

    public String getDescription() {
        return description;
    }

    public int getPrice() {
        return price;
    }

    /** 1 seed, 2 tool, 3 other. */
    public int getCategory() {
        return category;
    }
}
