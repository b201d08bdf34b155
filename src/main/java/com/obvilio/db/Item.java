package com.obvilio.db;


public class Item extends ItemInfo {
    public String getTitle() {
        return null;
    }
    public int getCategory() {
        return 0;
    }
    public int getTarget() {
        return 0;
    }
    public int getHpBonus() {
        return 0;
    }
    public int getMpBonus() {
        return 0;
    }
    public int getXpBonus() {
        return 0;
    }
    public int getPrimaryValue() {
        return 0;
    }
    public int getSecondaryValue() {
        return 0;
    }
    public int getBaseValue() {
        return 0;
    }
    public int getBonus() {
        return 0;
    }
    public int getRequired() {
        return 0;
    }
    public int getKind() {
        return 0;
    }
    public int getCost() {
        return 0;
    }
}
