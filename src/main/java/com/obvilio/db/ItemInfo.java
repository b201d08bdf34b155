package com.obvilio.db;

/**
 * Name, description and price: all that equipment and pets carry, and the base of Item.
 */
public class ItemInfo {
    private final String name;
    private final String description;
    private final int price;

    ItemInfo(String name, String description, int price) {
        this.name = name;
        this.description = description;
        this.price = price;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    /** Shop price of one unit; 0 means the shops do not list it. */
    public int getPrice() {
        return price;
    }
}
