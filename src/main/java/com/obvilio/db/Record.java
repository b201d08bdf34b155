package com.obvilio.db;


public class Record {
    public String getName() {
        return null;
    }
    public String getDisplayName() {
        return null;
    }
    public String getDescription() {
        return null;
    }
    public int getPrice() {
        return 0;
    }
    public int getCategory() {
        return 0;
    }
}
