package com.obvilio.db;


public class ItemInfo {
    public String getName() {
        return null;
    }
    public String getDescription() {
        return null;
    }
    public int getPrice() {
        return 0;
    }
}
