package com.obvilio.db;

import java.util.Vector;

public class DataStore {
    public static DataStore getInstance() {
        return null;
    }
    public static void close() {
    }
    public Item getItem(int id) {
        return null;
    }
    public Item getEntry(int id) {
        return null;
    }
    public ItemInfo getItemInfo(int id) {
        return null;
    }
    public ItemInfo getEquipment(int id) {
        return null;
    }
    public ItemInfo getPet(int id) {
        return null;
    }
    public ItemInfo getSkill(int id) {
        return null;
    }
    public Recipe getRecipe(int id) {
        return null;
    }
    public Record getRecord(int id) {
        return null;
    }
    public int getItemInfoCount() {
        return 0;
    }
    public int getRecipeCount() {
        return 0;
    }
    public int getMaxIndex() {
        return 0;
    }
    public int getLastIndex() {
        return 0;
    }
    public Vector getItemList() {
        return null;
    }
    public Vector getEntries() {
        return null;
    }
    public Vector getEnemiesForScene(int sceneType) {
        return null;
    }
}
