/*
 * Shows the party's inventory as a paged list on four tabs, each filled from a GameContext list
 * with names and descriptions looked up in DataStore, and lets bag items be used on party members.
 * The loaders fill the parallel arrays names, values and descriptions; buildPage copies the
 * current page's slice for paint. update dispatches on mode: 0 handles list input, 1 picks a
 * member, and 2 counts down the floating number. Confirming in mode 1 runs refreshAfterUse, then
 * applyUse and applyEffects, which change member stats, consume the item, start the effect, and
 * reload and re-page the list.
 */
package com.obvilio.other;

import com.obvilio.db.DataStore;
import com.obvilio.engine.AnimationData;
import com.obvilio.game.AvatarView;
import com.obvilio.game.Deck;
import com.obvilio.game.GameContext;
import com.obvilio.game.GameState;
import com.obvilio.game.GameText;
import com.obvilio.game.InputHandler;
import com.obvilio.gameUtil.SelectionListener;
import com.obvilio.gameUtil.TextPanel;
import com.obvilio.util.DrawUtil;

import javax.microedition.lcdui.Graphics;

/**
 * Item screen with four tabs loaded by loadBagItems, loadEquipItems, loadPetItems and
 * loadSkillItems. Mode 0 browses the list, mode 1 picks a party member for a bag item, and mode 2
 * plays the number effect until effectFrames runs out.
 */
public class ItemUseScreen implements Screen,SelectionListener {


	/**
	 * Party members from GameContext.getParty; their indices match activeFlags, selectIndex values
	 * and partyStats rows.
	 */
	private Deck[] party;

	/**
	 * Maps a position among active members (partySelect) to an index into party; selectItem marks
	 * unused slots with -1.
	 */
	private int[]selectIndex;

	private String[] tabString;
	private int tabIndex;


	private int itemIndex;
	private int itemCount;

	boolean[] activeFlags;

	private int pageIndex;
	private int pageCount;
	private String pageString;

	private int startX;
	private int startY;
	private int numbersX;
	private int numbersY;

	private int mode;
	private int infoX;
	private int nameX;
	private int nameY;
	private int statX;
	private int statY;

	String[] descriptions;
	private String[] names;
	private String[] values;
	private String[] pageNames;
	private String[] pageValues;

	/**
	 * Rows read as [id, count]: column 0 is looked up in DataStore and column 1 is shown as the
	 * value; loadSkillItems leaves this array as it was.
	 */
	byte[][] entries;
	private int itemPerPage;
	/**
	 * Highlighted row within the current page, kept equal to itemIndex % itemPerPage by every
	 * move.
	 */
	private int rowInPage;
	private int lineHeight;
	private int visibleItems;
	private int memberCount;
	GameContext gameData;
	DataStore database;
	private int spacing;
	private int infoHeight;
	private int infoY;

	private int infoSpace;

	private SceneManager sceneManager;

	public static boolean tutorialShown = false;


	private void initLayout() {
		startX = 48;
		lineHeight = DrawUtil.lineHeight;
		startY = 50;

		// Integer division gives the rows per page, e.g. a 20-pixel line height gives 7 rows.
		itemPerPage = 140/lineHeight;
		pageNames = new String[itemPerPage];
		tabString = GameText.itemTabs;
		database = DataStore.getInstance();
		infoX = 24;
		infoY = 236;
		// Description box height is what is left of the 320-pixel screen below infoY, e.g. a
		// 30-pixel bottom bar leaves 49 pixels.
		infoHeight = 320-infoY-5-DrawUtil.bottomBarHeight;
		// Two party slots are assumed here and by selectIndex and the loops in selectItem.
		activeFlags = new boolean[2];
		party = new Deck[2];
		selectIndex = new int[2];
	}

	/**
	 * Page numbers are 1-based. With 17 items, 7 per page and itemIndex 15, this gives page 3 of 3
	 * showing 3 rows. An empty list still reports 1 page but keeps the old pageNames and
	 * pageValues, so paint must check itemCount first.
	 */
	private void buildPage() {
		// Exact multiples fill the last page, e.g. 14 items at 7 per page give 2 full pages.
		if(itemCount % itemPerPage == 0){
			pageIndex = itemIndex/itemPerPage+1;
			pageCount = itemCount/itemPerPage;
			if(itemCount  <= 0){
				pageCount = 1;
			}
			visibleItems = itemPerPage;
		} else {
			pageIndex = itemIndex/itemPerPage+1;
			pageCount = itemCount/itemPerPage+1;
			visibleItems = itemCount%itemPerPage;
		}
		pageString = "" + pageIndex+"/"+pageCount;
		// Earlier pages always show itemPerPage rows and only the last page shows the remainder.
		if(pageIndex == pageCount){
			visibleItems = visibleItems;//最后一页
		} else {
			visibleItems = itemPerPage; //不是最后一页
		}
		if(itemCount <= 0){
			return; //没有物品
		}
		pageNames = new String[visibleItems];
		pageValues = new String[visibleItems];
		// Copies only the current page's slice, so pageNames[n] is names[(pageIndex-1)*itemPerPage + n].
		for(int i = (pageIndex-1)*itemPerPage,n=0;i<(pageIndex-1)*itemPerPage+visibleItems;i++,n++){
			pageNames[n] = names[i];
			pageValues[n] = values[i];
		}

	}
	/**
	 * Selection goes back to the first item because the new tab's list has a different length;
	 * callers run buildPage afterwards.
	 */
	private void reloadEntries() {
		itemIndex = 0;
		rowInPage = 0;
		switch(tabIndex){
			case 0:
			{
				loadBagItems();
			}
			break;
			case 1:
			{
				loadEquipItems();
			}
			break;
			case 2:
			{
				loadPetItems();
			}
			break;
			case 3:
			{
				loadSkillItems();
			}
			break;
		}
	}
	/**
	 * Number of update ticks the floating number lasts; startEffect sets effectFrames to it and
	 * mode 2 counts it down.
	 */
	private static int EFFECT_FRAMES = 15;
	private int effectFrames = 0;
	/**
	 * Any lookup failure is caught, so later slots stay null while itemCount still becomes
	 * entries.length.
	 */
	public void loadBagItems() {
		entries = gameData.getBagItems();
		names = new String[entries.length];
		values = new String[entries.length];
		descriptions = new String[entries.length];

		try {
			for(int i=0;i<entries.length;i++){
				names[i] = database.getItem(entries[i][0]).getName();
				values[i] = Integer.toString(entries[i][1]);
				descriptions[i] = database.getItem(entries[i][0]).getDescription();
			}

		}catch(Exception e){
			e.printStackTrace();
		}
		itemCount = entries.length;
	}
	public void loadEquipItems() {
		entries = gameData.getEquipItems();
		names = new String[entries.length];
		values = new String[entries.length];
		descriptions = new String[entries.length];

		try {
			for(int i=0;i<entries.length;i++){
				names[i] = database.getEquipment(entries[i][0]).getName();
				values[i] = Integer.toString(entries[i][1]);
				descriptions[i] = database.getEquipment(entries[i][0]).getDescription();
			}

		}catch(Exception e){
			e.printStackTrace();
		}
		itemCount = entries.length;
	}
	public void loadPetItems() {
		entries = gameData.getPetItems();
		names = new String[entries.length];
		values = new String[entries.length];
		descriptions = new String[entries.length];

		try {
			for(int i=0;i<entries.length;i++){
				names[i] = database.getPet(entries[i][0]).getName();
				values[i] = Integer.toString(entries[i][1]);
				descriptions[i] = database.getPet(entries[i][0]).getDescription();
			}

		}catch(Exception e){
			e.printStackTrace();
		}
		itemCount = entries.length;
	}
	/**
	 * Skills come as single-byte ids and every one shows the value "1".
	 */
	public void loadSkillItems() {
		byte[] temp = gameData.getSkillIds();
		names = new String[temp.length];
		values = new String[temp.length];
		descriptions = new String[temp.length];

		try {
			for(int i=0;i<temp.length;i++){
				names[i] = database.getSkill(temp[i]).getName();
				values[i] = "1";
				descriptions[i] = database.getSkill(temp[i]).getDescription();
			}

		}catch(Exception e){
			e.printStackTrace();
		}
		itemCount = temp.length;
	}

	/**
	 * The offsets are not used, so everything is drawn at fixed positions on the 240x320 screen.
	 * An empty list returns after the message, before descriptions[itemIndex] is read, and modes 1
	 * and 2 draw the party panel over the list.
	 */
	public final void paint(Graphics g, int offsetX, int offsetY) {

		g.setClip(0,0,240,320);
		DrawUtil.drawHeader(g,true,true,false,"",pageString);
		DrawUtil.drawTabs(g,tabIndex,tabString);
		g.setClip(0,0,240,320);
		if(itemCount <= 0){
			g.setClip(0,0,240,320);
			g.setColor(0x000000);
			DrawUtil.drawString(g,GameText.noItemsText,120,160,Graphics.HCENTER|Graphics.BOTTOM);
			DrawUtil.drawSoftKeys(g,21);
			return;
		}
		DrawUtil.drawList(g,startX,startY,pageNames,lineHeight,rowInPage,Graphics.LEFT|Graphics.TOP);
		DrawUtil.drawList(g,240-startX,startY,pageValues,lineHeight,rowInPage,Graphics.RIGHT|Graphics.TOP);
		DrawUtil.drawWrappedText(g,descriptions[itemIndex],infoX,infoY,lineHeight,infoHeight,DrawUtil.textColor,0);

		switch(this.mode){
			case 1:
			{
				renderDetail(g);
			}break;
			case 2:
			{
				renderDetail(g);
			}break;
			default:
				break;
		}
		if(dialog != null){
			dialog.draw(g);
		}
		// Soft key set 2 is shown only on the bag tab with no bubble open; every other case uses
		// set 21.
		if(tabIndex == 0 && dialog == null){
			DrawUtil.drawSoftKeys(g,2);
		} else {
			DrawUtil.drawSoftKeys(g,21);
		}
	}

	/**
	 * Starts on the first tab and takes a fresh party from GameContext each time the scene is
	 * entered.
	 */
	public final void enter() {
		tabIndex = 0;
		gameData = GameContext.getInstance();
		party = gameData.getParty();
		reloadEntries();
		buildPage();
		itemCount = names.length;
		pageCount = itemCount/itemPerPage;
		this.mode = 0;
	}
	/**
	 * With EFFECT_FRAMES at 15, effectFrames runs 14 down to -1, so mode 2 lasts 16 updates before
	 * the list takes input again.
	 */
	public final void update() {
		switch(this.mode){
			case 0:
			{
				handleListInput();
			}break;
			case 1:
			{
				handlePartyInput();
			}break;
			case 2:
			{
				effectFrames--;
				if(effectFrames < 0){
					this.mode = 0;
					effectFrames = 0;
				}
			}break;
			default:
				break;
		}
	}
	/**
	 * Acts only in mode 1 on the bag tab. After use the list may shrink, so itemIndex is clamped
	 * to the new last item; e.g. using the last of 5 entries moves the selection from index 4 to
	 * 3.
	 */
	private void refreshAfterUse(int index) {

		switch(this.mode){
			case 1:
			{
				switch(this.tabIndex){
					case 0:
					{
						applyUse(index);
						loadBagItems();
						itemIndex = Math.min(itemIndex, itemCount-1);
						rowInPage = itemIndex % itemPerPage;
						buildPage();
					}break;
				}
			}break;
		}
	}
	public void close() {
		mode = 0;
	}
	/**
	 * Confirm, back and page keys are checked before directions, and each path clears input so one
	 * press acts once.
	 */
	private final void handleListInput() {
		if(GameState.isBusy()){
			return;
		}
		InputHandler im = InputHandler.getInstance();
		if(im.isConfirmPressed()){
			if (itemCount <= 0) {
				return;
			} 
			selectItem();
			im.clear();
			return;
		}
		 if(im.isBackPressed()){
			goBack();
			im.clear();
			return;
		}
		else if(im.isPageUpPressed()){
			// Paging up past the start wraps to the last item, e.g. 17 items at 7 per page and
			// index 3 give -4, then 16 on page 3; paging down past the end goes to 0.
			itemIndex -= itemPerPage;
			if(itemIndex < 0){
				itemIndex = itemCount -1;
			}
			rowInPage = itemIndex % itemPerPage;
			buildPage();
			DrawUtil.onSelectionChanged();
			im.clear();
			return;
		}
		else if(im.isPageDownPressed()){
			itemIndex += itemPerPage;
			if(itemIndex > itemCount-1){
				itemIndex = 0;
			}
			rowInPage = itemIndex % itemPerPage;
			buildPage();
			DrawUtil.onSelectionChanged();
			im.clear();
			return;
		}
		// Codes 1 and 7 move the selection and 3 and 5 switch tabs; the reload resets the
		// selection.
		int key = im.getDirection();
		im.clear();
		switch(key){
			case 1:
			{
				if (itemCount <= 0) {
					return;
				} 
				prevItem();
				buildPage();
				DrawUtil.onSelectionChanged();
			}break;
			case 5:
			{
				nextTab();
				DrawUtil.onSelectionChanged();
				reloadEntries();
				buildPage();
			}break;
			case 3:
			{
				prevTab();
				DrawUtil.onSelectionChanged();
				reloadEntries();
				buildPage();
			}break;
			case 7:
			{
				if (itemCount <= 0) {
					return;
				} 
				nextItem();
				buildPage();
				DrawUtil.onSelectionChanged();
			}break;
		}
	}
	/**
	 * Confirm applies the item to the member at partySelect, which may switch to mode 2, and then
	 * loadPartyStats takes a new snapshot for the panel.
	 */
	private final void handlePartyInput() {
		InputHandler im = InputHandler.getInstance();
		if(im.isConfirmPressed()){
			refreshAfterUse(partySelect);
			loadPartyStats();
			im.clear();
			return;
		}
		 if(im.isBackPressed()){
			resetMode();
			close();
			im.clear();
			return;
		}
		switch(im.getDirection()){
			case 1:
			{
				prevMember();
			}break;
			case 7:
			{
				nextMember();
			}break;
		}
		im.clear();
	}

	private final void resetMode() {
		mode = 0;
	}
	private final void prevTab() {
		tabIndex--;
		if (tabIndex < 0) {
			tabIndex = tabString.length - 1;
		}
	}
	private final void nextTab() {
		tabIndex++;
		if (tabIndex
				> tabString.length - 1) {
			tabIndex = 0;
		}
	}
	/**
	 * Returns to scene 0 through SceneManager with a slide.
	 */
	private final void goBack() {
		sceneManager.returnToFirst();
	}
	public void prevItem() {
		itemIndex--;
		if(itemIndex < 0){
			itemIndex = itemCount -1;
		}
		rowInPage = itemIndex % itemPerPage;
	}

	public void nextItem() {
		itemIndex++;
		if(itemIndex >= itemCount){
			itemIndex = 0;
		}
		rowInPage = itemIndex % itemPerPage;
	}

	/**
	 * Only the bag tab reacts. tutorialShown is static, so the hint shows once for every
	 * ItemUseScreen instance. Items with target 0 return here and mode stays 0. Active members are
	 * packed into selectIndex, e.g. activeFlags {false, true} gives selectIndex {1, -1} and
	 * memberCount 1.
	 */
	public void selectItem() {
		switch(this.tabIndex){
			case 0:
			{
				if(entries[itemIndex][0] == 47 && !tutorialShown){
					InputHandler.getInstance().showHint(25);
					tutorialShown = true;
				}
				if(database.getItem(entries[itemIndex][0]).getTarget()
						== 0){
					return;
				}
				int index = 0;
				activeFlags = gameData.getActiveFlags();
				for(int i=0;i<2;i++){
					selectIndex[i] = -1;
				}
				memberCount = 0;
				for(int i=0;i<party.length;i++){
					if(activeFlags[i]){
						selectIndex[memberCount] = i;
						memberCount++;
					}
				}
				String[] labels = new String[memberCount];
				for(int i=0;i<party.length;i++){
					if(activeFlags[i]){
						labels[index] = party[i].getName();
						index++;
					}
				}
				this.mode = 1;
				loadPartyStats();
				// Clears any old effect number so the panel opens without a floating value.
				effectValue = 0;
			}break;
			default:
				break;
		}
	}

	private int activeCount = 0;
	private AnimationData[] sprites;
	private AvatarView[] avatars;
	private int partySelect;
	/**
	 * Wraps within the active members only, e.g. with two members 0 goes to 1.
	 */
	public void prevMember() {
		partySelect--;
		if(partySelect < 0){
			partySelect = memberCount -1;
		}
	}

	public void nextMember() {
		partySelect++;
		if(partySelect > memberCount-1){
			partySelect = 0;
		}
	}

	private int effectX;
	private int effectY;
	private int effectTimer;
	private int effectValue;
	private int effectKind;
	private int effectColor;
	/**
	 * Reads partySelect through applyEffects rather than its argument, and switches to mode 2 only
	 * if a floating number was started.
	 */
	public void applyUse(int i) {

		if(entries == null || entries.length == 0){
			return;
		}
		switch(tabIndex){
			case 0:
			{
				applyEffects();
				loadBagItems();
				if(effectFrames>0) {
					this.mode = 2;
				}
			}break;
		}
	}
	private TextPanel dialog;
	/**
	 * Target 2 applies to every party member; any other target applies only to the active member
	 * that partySelect picks through selectIndex. The item is used up only if something changed,
	 * so a full party keeps it.
	 */
	public void applyEffects() {

		int affect = this.database.getItem(entries[itemIndex][0]).getTarget();
		boolean updated = false;
		// Item 48 shows a bubble and sets itemTimer to 600; marking it updated means it is
		// consumed even with no stat bonus.
		if (entries[this.itemIndex][0] == 48){
			dialog = TextPanel.getInstance(this);
			dialog.showBubble(GameText.itemUsedText);
			updated = true;
			gameData.itemTimer = 600;
		}
		
		for(int i=0;i<party.length;i++){
			// bonuses of 10 or less are tenths of each member's own maximum
			int addHP = this.database.getItem(entries[itemIndex][0]).getHpBonus();
			int addMP = this.database.getItem(entries[itemIndex][0]).getMpBonus();
			int addXP = this.database.getItem(entries[itemIndex][0]).getXpBonus();
			if(affect == 2){//全体物品
				int maxHP = party[i].getStats()[4];
				int maxMP = party[i].getStats()[6];
				int maxXP = 100;
				int curHP = party[i].getHp();
				int curMP = party[i].getMp();
				int curXP = party[i].getXp();
				// Integer math, e.g. bonus 3 with max HP 250 gives 75, while bonus 40 is a flat
				// 40.
				addHP = addHP>10?addHP:maxHP*addHP/10;
				addMP = addMP>10?addMP:maxMP*addMP/10;
				addXP = addXP>10?addXP:maxXP*addXP/10;
				if(curHP != maxHP&&addHP!=0){
					party[i].setHp(Math.min(maxHP, curHP+addHP));
					updated = true;
					// The number shown is the amount actually gained, e.g. HP 230 of 250 plus 75
					// shows 20. Each startEffect call replaces the value, so only the last stat
					// changed is shown.
					startEffect(Math.min(maxHP- curHP, addHP),2,0,0);
				}
				if(curMP != maxMP&&addMP!=0){
					party[i].setMp(Math.min( maxMP, curMP+addMP));
					updated = true;
					startEffect(Math.min(maxMP-curMP, addMP), 0, 0, 1);
				}
				if(curXP != maxXP && addXP!=0){
					party[i].setXp(Math.min(maxXP, curXP+addXP));
					updated = true;
					startEffect(Math.min(maxXP-curXP, addXP), 2, 10, 2);
				}
			}
			if(affect != 2&&i == selectIndex[partySelect]){//单体物品
				int maxHP = party[i].getStats()[4];
				int maxMP = party[i].getStats()[6];
				int maxXP = 100;
				int curHP = party[i].getHp();
				int curMP = party[i].getMp();
				int curXP = party[i].getXp();
				addHP = addHP>10?addHP:maxHP*addHP/10;
				addMP = addMP>10?addMP:maxMP*addMP/10;
				addXP = addXP>10?addXP:maxXP*addXP/10;
				if(curHP != maxHP&&addHP!=0){
					party[i].setHp(Math.min(maxHP, curHP+addHP));
					updated = true;
					startEffect(Math.min(maxHP- curHP, addHP),2,0,0);
				}
				if(curMP != maxMP&&addMP!=0){
					party[i].setMp(Math.min( maxMP, curMP+addMP));
					updated = true;
					startEffect(Math.min(maxMP-curMP, addMP), 0, 0, 1);
				}
				if(curXP != maxXP && addXP!=0){
					party[i].setXp(Math.min(maxXP, curXP+addXP));
					updated = true;
					startEffect(Math.min(maxXP-curXP, addXP), 2, 10, 2);
				}
			}
		}
		if(updated){
			// One unit of the item is removed by id.
			gameData.consumeItem(entries[this.itemIndex][0], 1);
		}
	}

	/**
	 * Clamps partySelect to the active members and builds avatars for every slot, using a cached
	 * animation when AnimationData has one. It then takes a snapshot of each active member as [hp,
	 * mp, xp, maxHp, maxMp, 100], where maxHp and maxMp are stats[4] and stats[6] as in
	 * applyEffects.
	 */
	private void loadPartyStats() {
		activeCount = 0;
		partySelect = Math.min(partySelect, memberCount-1);
		int len = activeFlags.length;
		avatars = new AvatarView[len];
		sprites = new AnimationData[len];
		for(int i=0;i< avatars.length;i++){
			sprites[i] = AnimationData.getAnimation(i);
			if(sprites[i] == null){
				sprites[i] = AnimationData.loadAnimation(i,2);
			}
			avatars[i] = new AvatarView(i,sprites[i]);
		}

		numbersX = 90;
		numbersY = 100;
		nameX = numbersX-40;
		nameY = numbersY-30;
		int avatarY = numbersY;
		spacing = 65;
		infoSpace = 18;
		statX = numbersX+90;
		statY = 52;
		effectX = statX+30;
		// The effect starts on the first stat row, or one spacing lower for the second member;
		// startEffect then moves it down by the stat's row.
		if(partySelect > 0){
			effectY = statY+spacing;
		}else {
			effectY = statY;
		}
		effectTimer = 0;
		partyStats = new int[len][6];
		int[][] stats = partyStats;
		for(int i=0;i<activeFlags.length;i++){
			if(activeFlags[i]){
				Deck selectedHero = gameData.getMember(i);
				stats[i][0] = selectedHero.getHp();
				stats[i][1] = selectedHero.getMp();
				stats[i][2] = selectedHero.getXp();
				stats[i][3] = selectedHero.stats[4];
				stats[i][4] = selectedHero.stats[6];
				stats[i][5] = 100;
				// Positions are shifted left by 10 (times 1024) before AvatarView gets them, and
				// active avatars stack 65 pixels apart from y 100.
				avatars[i].setPosition(numbersX<<10, avatarY<<10, -2147483640);
				avatars[i].visible = true;
				avatarY += spacing;
				activeCount++;
			}
		}
		if(avatars[1] != null){
			if(DrawUtil.detailLevel > 50){
				avatars[1].state=1;
			}
		}
	}
	private int[][] partyStats;


	/**
	 * Frame 22 is drawn for two or more active members and frame 23 for one. An all-party item
	 * puts the cursor beside both rows, any other beside the partySelect row.
	 */
	private void renderDetail(Graphics g) {

		g.setClip(0,0,240,320);
		switch(tabIndex){
			case 0:
			{
				if(activeCount > 1){
					DrawUtil.frameSprite.drawFrame(g, 120, 120, 22, 0, 0);
				} else {
					DrawUtil.frameSprite.drawFrame(g, 120, 82, 23, 0, 0);
				}
				g.setClip(0,0,240,320);
				if(database.getItem(entries[itemIndex][0]).getTarget() == 2){
					DrawUtil.cursorSprite.drawAt(g,nameX,nameY,11);
					DrawUtil.cursorSprite.drawAt(g,nameX,nameY+spacing,11);
				} else {
					DrawUtil.cursorSprite.drawAt(g,nameX,nameY+partySelect*spacing,11);
				}
				for (int i = 0; i < activeFlags.length; i++) {
					if(activeFlags[i]){
						avatars[i].paint(g, 0, 0, 0);
						avatars[i].nextFrame();
						DrawUtil.drawStat(g,statX,statY+i*spacing,partyStats[i][0],partyStats[i][3],0,31,2);
						DrawUtil.drawStat(g,statX,statY+i*spacing+infoSpace,partyStats[i][1],partyStats[i][4],0,31,0);
						DrawUtil.drawStat(g,statX,statY+i*spacing+infoSpace*2,partyStats[i][2],partyStats[i][5],10,31,0);
					}
				}
				// The number rises 4 pixels for each elapsed effect frame, and effectTimer adds
				// that rise on each paint. With one paint per update the rises 0, 4, 8, 12 and 16
				// pass 30 after five paints, and the number disappears.
				if(effectValue > 0 && effectTimer <= 30){
					DrawUtil.drawStat(g,effectX,effectY-(EFFECT_FRAMES-effectFrames)*4,-1,effectValue,effectColor,31,effectKind);
					effectTimer +=(EFFECT_FRAMES-effectFrames)*4;
				}

			}
			break;
		}
	}
	/**
	 * Dropping the bubble makes paint stop drawing it and brings back soft key set 2 on the bag
	 * tab.
	 */
	public void onIndexSelected(int i) {
		if(dialog != null){
			dialog = null;
		}
	}
	/**
	 * effectY is moved by whole rows of spacing and is not reset here, so calls add up until
	 * loadPartyStats sets it again.
	 */
	private void startEffect(int value,int type,int color,int dir) {
		effectFrames = EFFECT_FRAMES;
		effectValue = value;
		effectKind = type;
		effectColor = color;
		effectY += dir * spacing;
	}

	/**
	 * Only the layout is set here; data is loaded in enter, which SceneManager calls on every
	 * switch to this screen.
	 */
	public ItemUseScreen(SceneManager manager){
		this.sceneManager = manager;
		initLayout();
	}
}
