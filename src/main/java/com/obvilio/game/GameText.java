package com.obvilio.game;

/**
 * Every string the game shows. Array lengths follow the callers: where a caller reads only some
 * indexes of an array, the other entries are left empty.
 */
public class GameText {
    // Main menu entries, in Config's order: new game, load, options, help, about, exit.
    static String[] mainMenuItems = { "新游戏", "继续游戏", "设置", "帮助", "关于", "退出" };

    // Main menu pages: options, help, about, loading without a save.
    static String soundLabel = "声音：";
    static String[] helpText = {
        "方向键：行走、移动光标",
        "5键/左软键：确认",
        "地图上按5键打开菜单",
        "右软键：返回",
        "*键/#键：翻页"
    };
    static String[] aboutText = {
        "青石村奇遇",
        "版本 1.0",
        "阿木和小铃的冒险，",
        "从小小的青石村开始。",
        "感谢游玩！"
    };
    static String noSaveText = "没有存档";
    static String loadingText = "读取中…";

    // Scene names by scene id (InputHandler.getTextById); the array must stay shorter than 90.
    static String[] texts = {
        "村长家", "村口小路", "后山坡", "青石村", "村外田野",
        "稻田小径", "溪边小道", "松林", "松林深处", "林间空地",
        "杂货铺", "蘑菇林", "古井底", "萤火洞", "萤火洞深处",
        "风车镇", "风车镇集市", "麦浪原", "野狼坡", "狼穴",
        "铁匠铺", "雾隐沼泽", "沼泽深处", "蛙鸣泽", "渡口",
        "河畔营地", "古塔一层", "古塔二层", "古塔顶层", "芦苇荡",
        "断桥", "客栈", "山道", "落石峡", "遗迹入口",
        "遗迹回廊", "遗迹深处", "遗迹祭坛", "药铺", "雪松林",
        "冰封湖", "寒风岭", "雪原", "冰洞", "冰洞深处",
        "雪峰山腰", "雪峰山顶", "熔岩谷", "火山口", "熔岩洞",
        "火龙巢穴", "巢穴深处", "荒漠", "商会", "绿洲镇",
        "绿洲集市", "港口小镇", "码头", "灯塔", "海湾",
        "王都", "王都广场", "王都东街", "王都西街", "王城",
        "王宫花园", "骑士营", "花海", "精灵村", "精灵泉",
        "云上村", "天空栈道", "星辰台", "彩虹桥", "暗影城门",
        "暗影城", "暗影城深处", "暗影王座", "海底通道", "海底神殿",
        "幽灵船", "珊瑚礁", "人鱼湾", "沉船墓场", "风暴海域",
        "世界尽头"
    };
    // Names of the special scenes 90, 91, 92 and 95.
    static String dreamPathName = "梦中小径";
    static String pastVillageName = "往昔的青石村";
    static String trialHallName = "试炼之间";
    static String mistRealmName = "迷雾秘境";

    // Pause screen (screen 6).
    static String titleText = "游戏暂停";
    static String footerText = "继续";

    // Loading screen hints, shown after "小提示：".
    static String[] hintGroups = {
        "走到村民身边，就可以和他交谈。",
        "穿上更好的武器和防具，角色会变强。",
        "生命值降到零就会倒下，记得带上药草。",
        "钱不够的时候，去野外打怪攒钱吧。",
        "两种材料可以合成新的道具，多试试吧。",
        "宠物会陪着你冒险，还能帮上大忙。",
        "记得经常存档，以免冒险的成果白费。",
        "野外的怪物会追着你跑，小心别被追上。",
        "升级以后，各项能力都会提升。",
        "村长知道很多事情，不懂就去问问他。",
        "用不上的东西可以拿去集市卖钱。"
    };

    // In-map menu (MapScene.runMenuAction 0..5); item 2 gets onLabel or offLabel appended.
    static String[] menuItems = { "返回游戏", "操作提示", "声音：", "游戏菜单", "地点介绍", "主菜单" };
    static String onLabel = "开";
    static String offLabel = "关";
    // Map bubbles; MapScene.openDialog reads entry 4 only.
    static String[] dialogTexts = { "", "", "", "", "方向键行走，走近人物交谈" };
    // Encounter screen (WorldView).
    static String encounterTitle = "遭遇敌人！";
    static String encounterHint = "按5键返回";
    // Soft key labels on the map.
    static String leftLabel = "菜单";
    static String rightLabel = "返回";

    // Item use screen: bag, equipment, pets, skills.
    public static String[] itemTabs = { "道具", "装备", "宠物", "技能" };
    public static String noItemsText = "什么都没有";
    public static String itemUsedText = "野怪暂时不会靠近了";

    // Equipment screen. The tab of each hero is heroName for hero 1, and companionAltName or
    // companionName (picked at random) for hero 2, so these hold the heroes' names.
    public static String heroName = "阿木";
    public static String companionName = "小铃";
    public static String companionAltName = "小铃";
    // Action menu options 0 change, 1 take off, 2 cancel; changeLabel also heads the change list.
    public static String changeLabel = "更换";
    public static String takeOffLabel = "卸下";
    public static String cancelLabel = "取消";
    // One name per equipment position of a hero (Deck.getItems() has five).
    public static String[] slotNames = { "武器", "头盔", "衣服", "鞋子", "饰品" };
    public static String unknownName = "无";
    public static String emptyMessage = "没有可以换的装备";
    // Compared stats, in ListScreen's order: stat 1, 2, 3, 4, 6, 5, 9.
    public static String[] resultLines = { "攻击", "防御", "敏捷", "生命", "法力", "命中", "幸运" };
    public static String noFundsMessage = "金币不够！";

    // Shop and trade lists (PagedListScreen); listTexts is read at index 3 only.
    public static String[] listTexts = { "", "", "", "暂无物品" };
    public static String emptyListText = "没有可以交易的东西";
    // Titles by list type 0..4 (InputHandler.openListScreen).
    public static String[] screenTitles = { "杂货铺", "道具店", "商店", "集市", "工坊" };

    // Item pickers: empty list and tabs.
    public static String emptyText = "空空如也";
    // Hero tabs of the item select screen, by unit index.
    public static String[] labelsPrimary = { "阿木", "小铃" };
    public static String[] labelsSecondary = { "阿木", "小铃" };
    public static String notEnoughItems = "数量不够！";

    // Party stats screen.
    public static String firstUnitName = "阿木";
    public static String secondUnitName = "小铃";
    // Level, experience, then stats 1, 2 and 3.
    public static String[] statNames = { "等级", "经验", "攻击", "防御", "敏捷" };
    // Gauges: HP, MP, morale.
    public static String[] gaugeLabels = { "生命", "法力", "士气" };

    // Game menu options (OptionPanel): resume, new game (10), options (24), main menu (2), help (26).
    public static String optionTitle = "系统";
    public static String[] optionItems = { "继续游戏", "新游戏", "设置", "主菜单", "帮助" };
    public static String defaultText = "暂无介绍";

    // Place descriptions; entry j is {title, text} for InfoPanel.placeIds[j].
    public static String infoTitle = "地点";
    public static String[][] placeTexts = {
        { "青石村", "阿木和小铃长大的小村子。村长家在村北，杂货铺就在井边。" },
        { "村外田野", "村外的大片田地。草丛里常有野兔和软泥怪出没。" },
        { "松林", "村东的松树林，可以采到木材和松果。" },
        { "松林深处", "林子越走越暗，据说有一头大野猪守在这里。" },
        { "林间空地", "松林中的一块空地，阳光正好，适合歇脚。" },
        { "风车镇", "有三座大风车的小镇，面粉和面包都很有名。" },
        { "风车镇集市", "每天都很热闹的集市，能买到各地的道具。" },
        { "麦浪原", "一望无际的麦田，风一吹就像金色的海浪。" },
        { "野狼坡", "野狼成群出没的山坡，天黑后最好别来。" },
        { "河畔营地", "旅人在河边搭起的营地，可以在这里休息。" },
        { "古塔一层", "不知是谁建造的古塔，墙上刻满了看不懂的字。" },
        { "古塔二层", "楼梯吱呀作响，小心脚下的机关。" },
        { "断桥", "被洪水冲断的石桥，得想办法到对岸去。" },
        { "遗迹回廊", "长长的石头回廊，两旁的雕像好像在盯着你。" },
        { "遗迹深处", "遗迹最深的地方，空气里有一股奇怪的魔力。" },
        { "冰封湖", "整片湖面都结了冰，走在上面要小心滑倒。" },
        { "雪原", "白茫茫的雪原，没有御寒的装备会冻坏的。" },
        { "冰洞", "冰晶闪闪发光的洞穴，里面住着雪精灵。" },
        { "火龙巢穴", "火龙沉睡的地方，热得让人喘不过气。" },
        { "巢穴深处", "堆满金币和宝石的洞穴，火龙就在前面。" },
        { "荒漠", "黄沙漫天的荒漠，记得多带些水。" },
        { "商会", "各地商人聚会的地方，可以换到稀有的货物。" },
        { "绿洲镇", "荒漠中的小镇，泉水清甜，椰枣好吃。" },
        { "绿洲集市", "骆驼商队带来了远方的奇珍异宝。" },
        { "王都", "王国的都城，街道宽阔，到处都是人。" },
        { "王都广场", "王都中心的大广场，立着开国国王的雕像。" },
        { "王都东街", "商铺林立的街道，武器店和防具店都在这里。" },
        { "王都西街", "安静的住宅区，听说住着一位退休的老魔法师。" },
        { "王城", "国王住的城堡，没有通行证可进不去。" },
        { "王宫花园", "开满奇花异草的花园，公主常在这里散步。" },
        { "骑士营", "王国骑士训练的地方，每天都能听到喊声。" },
        { "云上村", "建在云端的村子，村民们都会驾驭大鸟。" },
        { "天空栈道", "架在半空中的木栈道，千万不要往下看。" },
        { "星辰台", "离星星最近的高台，传说能在这里许愿。" },
        { "彩虹桥", "雨后才会出现的彩虹桥，通向未知的地方。" },
        { "暗影城门", "黑色的城门紧闭着，四周静得可怕。" },
        { "暗影城", "被暗影笼罩的城堡，一切的谜底都在这里。" },
        { "幽灵船", "在海上漂荡的破船，夜里会亮起鬼火。" },
        { "珊瑚礁", "五颜六色的珊瑚礁，小鱼们在其中穿梭。" },
        { "人鱼湾", "人鱼们居住的海湾，歌声在水中回荡。" },
        { "沉船墓场", "无数沉船躺在海底，也许还藏着宝藏。" },
        { "风暴海域", "终年狂风巨浪的海域，只有勇敢的水手敢来。" },
        { "世界尽头", "大地在这里断开，远方只剩下星空。" }
    };

    // Category tabs of ItemMenuScreen; both arrays must have the same length.
    public static String[] itemCategories = { "药品", "材料", "杂物" };
    public static String[] listCategories = { "种子", "工具", "其他" };
    // Level-up table rows; at most four entries.
    public static String[] statLabels = { "生命", "法力", "攻击", "防御" };
    // Right soft key label of the scrolling story text.
    public static String skipLabel = "跳过";

    // Trade texts by model. Index 1 prefixes the total price, 2 labels a buy amount, 3 a sell or
    // exchange amount, 8 reports a purchase and 9 a sale or exchange; other indexes are unused.
    // Buy lists and the exchange list (EquipList).
    public static String[] actionLabels = { "", "总价：", "购买数量", "兑换数量", "", "", "", "", "购买成功！", "兑换成功！" };
    // Record shop (ItemList).
    public static String[] hudLabels = { "", "总价：", "购买数量", "", "", "", "", "", "购买成功！", "" };
    // Shop (ShopMenuModel) and selling owned items (ItemMenuModel).
    public static String[] tradeTexts = { "", "总价：", "购买数量", "出售数量", "", "", "", "", "购买成功！", "出售成功！" };
    // Selling the harvest (FarmPlot).
    public static String[] messages = { "", "总价：", "", "出售数量", "", "", "", "", "", "出售成功！" };

    /**
     * Called by InputHandler.releaseResources when the player leaves. Only the loading hints and the place
     * texts are dropped: they are read again only by initLoading and InfoPanel when a screen
     * opens, which does not happen once the game is left. Everything a screen may still draw is
     * kept.
     */
    static void release() {
        hintGroups = null;
        placeTexts = null;
    }
}
