package com.obvilio.db;


public class Recipe {
    public String getName() {
        return null;
    }
    public String getLabel() {
        return null;
    }
    public String getDescription() {
        return null;
    }
    public int getPrice() {
        return 0;
    }
    public int getType() {
        return 0;
    }
    public int getResultId() {
        return 0;
    }
    public int[] getIngredientIds() {
        return null;
    }
    public int[] getIngredientAmounts() {
        return null;
    }
}
