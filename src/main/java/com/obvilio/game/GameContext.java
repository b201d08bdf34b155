package com.obvilio.game;


public class GameContext {
    int freezeTicks;
    public int itemTimer;
    public static GameContext getInstance() {
        return null;
    }
    static GameContext getContext() {
        return null;
    }
    int getCurrentId() {
        return 0;
    }
    void markEntered() {
    }
    void setCurrentMap(int mapId) {
    }
    void setPreviousMap(int mapId) {
    }
    void setExitPoint(int exitPoint) {
    }
    void teleport(int mapId, int x, int y) {
    }
    public int[] getPosition() {
        return null;
    }
    public void setEvent(int type, int data) {
    }
    public int[] getStats() {
        return null;
    }
    Deck getCharacter(int index) {
        return null;
    }
    int getActiveIndex() {
        return 0;
    }
    public Deck[] getParty() {
        return null;
    }
    public Deck getMember(int index) {
        return null;
    }
    public Deck[] getUnits() {
        return null;
    }
    public Deck getUnit(int index) {
        return null;
    }
    public Deck[] getSlots() {
        return null;
    }
    public Deck getSlot(int index) {
        return null;
    }
    public Deck getDeck(int index) {
        return null;
    }
    public boolean[] getActiveFlags() {
        return null;
    }
    public boolean[] getActiveUnits() {
        return null;
    }
    public boolean[] getJoinedUnits() {
        return null;
    }
    public boolean[] getAvailableFlags() {
        return null;
    }
    public boolean[] getSelectedFlags() {
        return null;
    }
    public boolean[] getSlotFlags() {
        return null;
    }
    public boolean[] getEnabledFlags() {
        return null;
    }
    public void setupSingle(int initial) {
    }
    public void setupMulti(int initial) {
    }
    public byte[][] getBagItems() {
        return null;
    }
    public byte[][] getEquipItems() {
        return null;
    }
    public byte[][] getPetItems() {
        return null;
    }
    public byte[] getSkillIds() {
        return null;
    }
    public byte[][] getRecords() {
        return null;
    }
    public byte[][] getInventory() {
        return null;
    }
    public int getInventorySize() {
        return 0;
    }
    public byte[][] getItems() {
        return null;
    }
    public int getItemCount() {
        return 0;
    }
    public int getItemCount(int itemId) {
        return 0;
    }
    public byte[][] getOwnedItems() {
        return null;
    }
    public int getBagSize() {
        return 0;
    }
    public byte[] getRecipeIds() {
        return null;
    }
    public void unlockRecipe(int recipeId) {
    }
    public int getOwned(int itemId) {
        return 0;
    }
    public int getReserved(int itemId) {
        return 0;
    }
    public int getAvailable(int recipeId) {
        return 0;
    }
    public int getBuyLimit(int itemId) {
        return 0;
    }
    public void addItem(int itemId) {
    }
    public void addItem(int itemId, int count) {
    }
    public void addEquipment(int itemId) {
    }
    public void addBagItem(int recordId, int count) {
    }
    public void removeItem(int itemId, int count) {
    }
    public void consumeItem(int itemId, int count) {
    }
    public int getMoney() {
        return 0;
    }
    public void addMoney(int amount) {
    }
    public void spendMoney(int amount) {
    }
    public void spend(int amount) {
    }
    public void spendPoints(int amount) {
    }
    public void addAttack(int value, int side) {
    }
    public void addDefense(int value, int side) {
    }
    public void addMorale(int value, int side) {
    }
    public void addTurns(int value) {
    }
    public void addRange(int value) {
    }
    public void removeAttack(int value, int side) {
    }
    public void removeDefense(int value, int side) {
    }
    public void removeMorale(int value, int side) {
    }
    public void removeTurns(int value) {
    }
    public void removeRange(int value) {
    }
}
