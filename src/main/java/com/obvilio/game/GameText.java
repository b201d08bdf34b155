package com.obvilio.game;


public class GameText {
    static String[] texts;
    static String textOne;
    static String textTwo;
    static String textThree;
    static String textFour;
    static String titleText;
    static String footerText;
    static String[] hintGroups;
    static String[] menuItems;
    static String onLabel;
    static String offLabel;
    static String[] dialogTexts;
    static String leftLabel;
    static String rightLabel;
    public static String[] itemTabs;
    public static String noItemsText;
    public static String itemUsedText;
    public static String labelSelect;
    public static String labelCancel;
    public static String labelDetail;
    public static String labelBack;
    public static String labelUse;
    public static String labelHelp;
    public static String[] slotNames;
    public static String unknownName;
    public static String emptyMessage;
    public static String[] resultLines;
    public static String noFundsMessage;
    public static String[] listTexts;
    public static String emptyListText;
    public static String[] screenTitles;
    public static String emptyText;
    public static String[] labelsPrimary;
    public static String[] labelsSecondary;
    public static String notEnoughItems;
    public static String firstUnitName;
    public static String secondUnitName;
    public static String[] statNames;
    public static String[] gaugeLabels;
    public static String optionTitle;
    public static String[] optionItems;
    public static String defaultText;
    public static String infoTitle;
    public static String[][] placeTexts;
    public static String[] itemCategories;
    public static String[] listCategories;
    public static String[] statLabels;
    public static String skipLabel;
    public static String[] messages;
    public static String[] actionLabels;
    public static String[] hudLabels;
    public static String[] tradeTexts;
    static void release() {
    }
}
