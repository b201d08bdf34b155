package com.obvilio.game;


public class Deck {
    public int[] stats;
    public String getName() {
        return null;
    }
    public int[] getStats() {
        return null;
    }
    public int[] getBaseStats() {
        return null;
    }
    public int getLevel() {
        return 0;
    }
    public int getExp() {
        return 0;
    }
    public int getMaxExp() {
        return 0;
    }
    public int getHp() {
        return 0;
    }
    public void setHp(int hp) {
    }
    public int getMp() {
        return 0;
    }
    public void setMp(int mp) {
    }
    public int getXp() {
        return 0;
    }
    public void setXp(int xp) {
    }
    public int getEnergy() {
        return 0;
    }
    public int getMorale() {
        return 0;
    }
    public int getRating() {
        return 0;
    }
    public int getCurrentValue() {
        return 0;
    }
    public void setCurrentValue(int value) {
    }
    public int getCount() {
        return 0;
    }
    public void setCount(int count) {
    }
    public int getGold() {
        return 0;
    }
    int getSpriteType() {
        return 0;
    }
    public int[] getItems() {
        return null;
    }
    public void setItem(int slot, int itemId) {
    }
    public void removeItem(int slot) {
    }
    public int[] getItemIds() {
        return null;
    }
    public int getLimit() {
        return 0;
    }
    public void setLimit(int limit) {
    }
    public int findCard(int limit, int cardId) {
        return 0;
    }
    public void setCard(int slot, int index) {
    }
    public void addCard(int cardId) {
    }
    public void removeCard(int cardId) {
    }
    public void sort() {
    }
    public void reset() {
    }
    public void refill() {
    }
}
