package com.obvilio.db;

/**
 * Crafts one result from two ingredient items (CraftScreen).
 */
public class Recipe {
    /** Result kinds: an item for the bag, or a piece of equipment. */
    static final int ITEM = 2;
    static final int EQUIPMENT = 5;

    private final String name;
    private final String description;
    private final int price;
    private final int type;
    private final int resultId;
    private final int[] ingredientIds;
    private final int[] ingredientAmounts;

    Recipe(String name, String description, int price, int type, int resultId,
            int[] ingredientIds, int[] ingredientAmounts) {
        this.name = name;
        this.description = description;
        this.price = price;
        this.type = type;
        this.resultId = resultId;
        this.ingredientIds = ingredientIds;
        this.ingredientAmounts = ingredientAmounts;
    }

    public String getName() {
        return name;
    }

    /** What the workshop sells: the name followed by "配方". */
    public String getLabel() {
        return name + "配方";
    }

    public String getDescription() {
        return description;
    }

    public int getPrice() {
        return price;
    }

    public int getType() {
        return type;
    }

    public int getResultId() {
        return resultId;
    }

    public int[] getIngredientIds() {
        return ingredientIds;
    }

    public int[] getIngredientAmounts() {
        return ingredientAmounts;
    }
}
