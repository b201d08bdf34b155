/*
 * A full-screen MIDP canvas that switches between the game's screens, reads keys and runs the
 * scene loading page. paint dispatches on screenId to the main menu, the map scene, the world
 * view, a scene-manager overlay, a paged list or the pause screen, and the open* methods change
 * screenId through setScreen, which also clears the pending key. Key events are reduced to one
 * keyState code that the many is*Pressed helpers compare against. Scene loading is a staged
 * machine: initLoading sets up the hint page, updateStage and checkRange load across frames, and
 * drawHint advances the progress that stage 2 waits for. Play time and per-scene save records are
 * kept here too.
 */
package com.obvilio.game;

import com.obvilio.db.DataStore;
import com.obvilio.engine.GameMIDlet;
import com.obvilio.other.EquipList;
import com.obvilio.other.FarmPlot;
import com.obvilio.other.ItemBuyList;
import com.obvilio.other.ItemList;
import com.obvilio.other.ItemMenuModel;
import com.obvilio.other.ItemSellList;
import com.obvilio.other.MenuModel;
import com.obvilio.other.PagedListScreen;
import com.obvilio.other.SceneManager;
import com.obvilio.other.ShopMenuModel;
import com.obvilio.other.ToolBuyList;
import com.obvilio.util.DrawUtil;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class InputHandler extends Canvas {
	/**
	 * Selects what paint draws: 0 main menu, 1 map scene, 2 world view, 3 scene-manager overlay, 4
	 * paged list, 5 title text, 6 pause screen.
	 */
	public int screenId;
	/**
	 * The screen restoreScreen returns to; it is only written when pause is entered from another
	 * screen.
	 */
	public int previousScreenId;
	private static MapScene scene;
	private static Config mainMenu;
	/**
	 * Bounds of a preloaded scene range, set in updateStage for ids 50, 75 and 77; they stay -1
	 * until such a load happens.
	 */
	public static int rangeStart = -1;
	public static int rangeEnd = -1;
	private static WorldView worldView;
	private static SceneManager manager;
	private static PagedListScreen pagedScreen;
	/**
	 * Per-scene save records keyed by sceneType, created in the constructor.
	 */
	public static RecordTable dataStore;
	/**
	 * True while paint runs; read through isNotPainting.
	 */
	private boolean painting;
	public GameMIDlet midlet;
	private Font font;
	private static InputHandler instance;
	private static Graphics g;
	private int frameCount;
	public int lineHeight;
	public int margin;
	private String text;
	/**
	 * Screen shown before the last setScreen; closeOverlay uses it to decide whether to reopen the
	 * map scene.
	 */
	public int lastScreenId;
	private static int[] keyIndexes = { 0, 1, 2, 3, 4, 5, 6, 7, 8 };

	private InputHandler(GameMIDlet midlet) {
		super();
		setFullScreenMode(true);
		this.midlet = midlet;
		painting = false;
		loaded = false;
		dirty = false;
		font = DrawUtil.defaultFont;
		lineHeight = font.getHeight();
		// margin is the pixel width of one character of the default font plus 2 pixels; it serves
		// as the side margin and as the unit of horizontal spacing on the hint page.
		margin = font.substringWidth("\u725b", 0, 1) + 2;
		createDataStore();
		System.out.println("This is a Nokia!");
		System.out.println("This is a NokiaN73!");
	}

	/**
	 * Builds the canvas first because Config takes the instance, then the world view, and starts
	 * on the main menu (screen 0); getInstance returns null until this has run.
	 */
	public static final InputHandler create(GameMIDlet midlet) {
		instance = new InputHandler(midlet);
		mainMenu = new Config(instance);
		worldView = WorldView.create();
		instance.screenId = 0;
		return instance;
	}

	public static InputHandler getInstance() {
		return instance;
	}

	public static Graphics getGraphics() {
		return g;
	}

	public static Config getMenu() {
		return mainMenu;
	}

	public static int getRangeStart() {
		return rangeStart;
	}

	public static int getRangeEnd() {
		return rangeEnd;
	}

	public final Font getFont() {
		return font;
	}

	public final void markDirty() {
		dirty = true;
	}

	/**
	 * Called by the platform on each repaint. The Graphics is kept in a static field so
	 * updateOverlay and callers of getGraphics draw with the current frame's Graphics.
	 */
	public final void paint(Graphics g) {
		painting = true;
		frameCount++;
		g.setFont(font);
		InputHandler.g = g;

		switch (screenId) {
		case 0:
			mainMenu.draw(g);
			break;

		case 1:
			// On the map screen the scene updates before it draws, and the hint check afterwards
			// can leave for the main menu.
			scene.onEnter();
			scene.paintLayer(g);
			drawOptionalHint();
			break;

		case 2:
			worldView.draw(g);
			break;

		case 3:
			// With no manager, updateOverlay opens the map scene instead and this frame ends
			// without drawing the overlay.
			updateOverlay();
			if (manager == null) {
				return;
			}
			manager.render(g);
			break;

		case 4:
			pagedScreen.paint(g);
			break;

		case 5:
			drawTitle(g);
			break;
			
		case 6:
			drawPauseScreen(g);
			break;
		}
		
		painting = false;
	}

	private void drawTitle(Graphics g) {
		g.setClip(0, 0, 240, 320);
		g.setColor(0xFF0000);
		DrawUtil.drawText(g, text, 10, 10, Graphics.LEFT | Graphics.TOP);
	}
	
	/**
	 * The guard keeps previousScreenId from becoming 6 when pause is requested again while already
	 * paused, so restoreScreen still has a real screen to return to.
	 */
	public void showPauseScreen() {
		if (screenId != 6) {
			previousScreenId = screenId;
			screenId = 6;
		}
	}

	/**
	 * The pause screen polls input while it draws: only the back key (keyState 0x20000) leaves it,
	 * and the key is cleared first so the restored screen does not read it too.
	 */
	private void drawPauseScreen(Graphics graphics) {
		DrawUtil.fillRect(graphics, 0, 0, 240, 320, 0x000000);
		DrawUtil.drawTextColored(graphics, GameText.titleText, 240/2, 320/2, Graphics.HCENTER | Graphics.TOP, 0xB54121, 0xFFFFFF);
		DrawUtil.drawTextColored(graphics, GameText.footerText, 230, 312, Graphics.RIGHT | Graphics.BOTTOM, 0x0, 0xFFE931);
		boolean confirm = false;
		if (isBackKeyPressed()) {
			confirm = true;
		}
		if (confirm) {
			clearKeyState();
			restoreScreen();
		}
	}
	
	/**
	 * Returning to the world view refreshes it and returning to the overlay asks the scene manager
	 * to exit; other screens just resume. Any screen transition is reset in each case.
	 */
	public void restoreScreen() {
		screenId = previousScreenId;
		switch (screenId) {
	
		case 2:
			getWorldView().refresh();
			break;
			
		case 3:
			manager.requestExit();
			break;
		}
		DrawUtil.resetTransition();
	}

	public final void openWorld(int worldId, int level, boolean forward) {
		worldView.open(worldId, level, forward);
		setScreen(2);
	}

	public final void openScene() {
		scene.enter();
		setScreen(1);
	}

	public final void openDialog() {
		manager = SceneManager.getInstance();
		setScreen(3);
	}

	/**
	 * Unlike openDialog, this keeps the current screen and only switches the manager to its scene
	 * 6.
	 */
	public final void showDialog() {
		manager = SceneManager.getInstance();
		manager.switchScene(6);
	}

	/**
	 * Runs each frame on screen 3. Once the manager reports ready, the map is drawn behind the
	 * overlay; with no manager, it falls back to the map scene.
	 */
	public final void updateOverlay() {
		if (manager == null) {
			openScene();
			return;
		}
		if (manager.isReady()) {
			scene.paintLayer(g);
		}
	}

	/**
	 * Builds a list model from listType and context and opens it as screen 4; nothing happens
	 * while GameState is locked. With context 0, listType 0 to 3 pick the four shop-side lists and
	 * any other value the tool list; with any other context, 0 picks the equip list, 1 and 2 the
	 * item menu and any other value the farm plot. setHints receives the raw listType.
	 */
	public final void openListScreen(int listType, int context) {
		MenuModel model;
		if (GameState.isLocked()) {
			return;
		}

		if (context == 0) {
			if (listType == 0) {
				model = new ItemList();
			} else if (listType == 1) {
				model = new ItemBuyList();
			} else if (listType == 2) {
				model = new ItemSellList();
			} else if (listType == 3) {
				model = new ShopMenuModel();
			} else {
				model = new ToolBuyList();
			}
		} else if (listType == 0) {
			model = new EquipList();
		} else if (listType == 2) {
			model = new ItemMenuModel();
		} else if (listType == 1) {
			model = new ItemMenuModel();
		} else {
			model = new FarmPlot();
		}

		pagedScreen = new PagedListScreen(model);
		pagedScreen.setHints(listType);
		setScreen(4);
	}

	/**
	 * Runs a main-menu command and always lands on screen 0. lastScreenId is taken before select
	 * so that command 25 can tell where it came from: from the main menu it opens help, from any
	 * other screen it opens about. Command 8 only stops all sound before the switch.
	 */
	public final void handleCommand(int command) {
		lastScreenId = screenId;
		mainMenu.select(command);

		if (command == 10) {
			mainMenu.onStart();
		} else if (command == 11) {
			mainMenu.onLoad();
		} else if (command == 8) {
			DrawUtil.stopAll();
		} else if (command == 24) {
			mainMenu.onOptions();
		} else if (command == 25) {
			if (lastScreenId == 0) {
				mainMenu.onHelp();
			} else {
				mainMenu.onAbout();
			}
		}

		setScreen(0);
	}

	/**
	 * Every screen change goes through here. The old screen becomes lastScreenId, and keyState is
	 * reset to 16 (no key) unless GameState is suspended, so the key that caused the change is not
	 * read again by the new screen.
	 */
	private final void setScreen(int screen) {
		lastScreenId = screenId;
		screenId = screen;
		clearKeyState();
	}

	/**
	 * Drops the overlay and the list screen. The map scene is reopened only if the screen before
	 * them was the map (1); otherwise screenId stays as it is.
	 */
	public final void closeOverlay() {
		manager = null;
		pagedScreen = null;

		switch (lastScreenId) {
		case 1:
			openScene();
			break;
		}
	}

	public static MapScene getScene() {
		return scene;
	}

	public static WorldView getWorldView() {
		return worldView;
	}

	/**
	 * Releases text, closes the DataStore, restarts the play-time mark and then releases drawing
	 * resources.
	 */
	public void releaseResources() {

		GameText.release();

		DataStore.close();

		GameContext.getContext();

		recordStartTime();

		DrawUtil.release();

	}

	/**
	 * Any exception in these steps is caught and ignored; a failure in an earlier step skips the
	 * steps after it, destroyApp included.
	 */
	public final void exitApp() {
		try {
			DrawUtil.stopAll();
			releaseResources();
			midlet.destroyApp(false);
		} catch (Exception ex) {
		}
	}

	private String title;
	private String[] lines;
	public int progress;
	private int barWidth;
	public int stage;
	private int barStartX;
	private int rightEdge;
	private static final int[] tileIds = { 17, 18, 19, 20, 21 };
	private static int shakeOffset;
	private int tileStartX;
	private int tileY;
	private int tileCount;
	private int tileSize;
	private int barX;
	private int barY;
	public static int stepIndex = 0;
	public static int counter = 0;
	private boolean loaded;
	public boolean showHint;

	private int keyState;
	private boolean dirty;

	/**
	 * Draws one frame of the loading page: black screen, scene title, the hint label, and the
	 * wrapped hint lines indented by margin*5-8. It then moves loading forward and draws the bar.
	 * initLoading must run first, because it sets title, lines and the bar geometry. Each call
	 * adds 2 to progress, so the page needs 50 frames to reach 100.
	 */
	public final void drawHint(Graphics g) {
		DrawUtil.fillRect(g, 0, 0, 240, 320, 0x000000);
		g.setClip(0, 0, 240, 320);
		g.setColor(0xCBA402);
		DrawUtil.drawText(g, title, 240 / 2, lineHeight * 2, Graphics.HCENTER | Graphics.TOP);
		DrawUtil.drawText(g, "小提示：", margin, lineHeight * 3,
				Graphics.LEFT | Graphics.TOP);

		for (int i = 0; i < lines.length; i++) {
			DrawUtil.drawText(g, lines[i], margin * 5 - 8, lineHeight * 3 + i
					* lineHeight, Graphics.LEFT | Graphics.TOP);
		}

		advanceLoading();
		drawProgressBar(g);
	}

	/**
	 * loadTicks climbs by 2 per call and is capped at 100; progress mirrors it for updateStage.
	 * The bar end follows the fraction done: margin + barWidth*loadTicks/100 plus an offset.
	 * tileCount = loadTicks/21, so 50 ticks light tiles 0 to 2. shakeOffset falls from 100 by 5
	 * per tick within each 21-tick step: at 50 ticks it is 100 - 8*5 = 60, and it returns to 100
	 * when a new tile appears.
	 */
	private void advanceLoading() {
		loadTicks += 2; 
		if (loadTicks >= 100) {
			loadTicks = 100;
		}
		progress = loadTicks;

		final int rand = 7;
		final int base = 0;
		barStartX = margin + barWidth * loadTicks / 100
				+ DrawUtil.sprites.nextInt(rand) - base;

		tileCount = loadTicks / 21;
		shakeOffset = 100 - loadTicks % 21 * 5;
		DrawUtil.setOffset(0, shakeOffset);
		barX = barStartX;
	}

	/**
	 * Draws the two end-cap sprites and the tile row, then a 12-pixel-high bar. The outer lines
	 * are at barY and barY+11, the inner lines at barY+1 and barY+10, and fill rows barY+2 to
	 * barY+9 run from ox to barX in four colours.
	 */
	private void drawProgressBar(Graphics g) {
		int startX = margin + DrawUtil.sprites.nextInt(0);
		int endX = 240 - startX;

		DrawUtil.sprites.drawSprite(g, margin, barY, 0);
		DrawUtil.sprites.drawSprite(g, 240 - margin
				+ DrawUtil.sprites.nextInt(0), barY, 0x80000000, Graphics.RIGHT | Graphics.TOP);

		int random = 7;
		if (barX < barWidth + margin + DrawUtil.sprites.nextInt(7) - 0) {
			DrawUtil.sprites.drawSprite(g, 240 - margin
					+ DrawUtil.sprites.nextInt(random), barY, 0x80000000 | random,
					Graphics.RIGHT | Graphics.TOP);
			DrawUtil.sprites.drawSprite(g, 240 - margin
					- DrawUtil.sprites.nextInt(random)
					+ DrawUtil.sprites.nextInt(8), barY, 0x80000000
					| 0x80000000 | 8, Graphics.RIGHT | Graphics.TOP);
		}

		// i never exceeds 4, since tileCount = loadTicks/21 and loadTicks is at most 100, which
		// keeps tileIds[i] inside its five entries; only the last tile drawn gets a frame.
		for (int i = 0; i <= tileCount; i++) {
			DrawUtil.sprites.drawSprite(g, tileStartX + i * tileSize, tileY,
					tileIds[i]);
			if (i == tileCount) {
				DrawUtil.drawFrame(g, tileStartX + tileCount * tileSize, tileY,
						tileSize, tileSize);
			}
		}

		// The clip is reset to the full 240x320 screen before the plain line drawing.
		g.setClip(0, 0, 240, 320);
		g.setColor(0x26E0FE);
		g.drawLine(startX, barY, endX, barY);
		g.drawLine(startX, barY + 11, endX, barY + 11);

		g.setColor(0x0E4644);
		g.drawLine(startX, barY + 1, endX, barY + 1);
		g.drawLine(startX, barY + 10, endX, barY + 10);

		int ox = margin + DrawUtil.sprites.nextInt(random) - 0;

		g.setColor(0xB27F42);
		g.drawLine(ox, barY + 2, barX, barY + 2);

		g.setColor(0xFFEA96);
		for (int i = 3; i <= 4; i++) {
			g.drawLine(ox, barY + i, barX, barY + i);
		}

		g.setColor(0xEECA4E);
		for (int i = 5; i <= 7; i++) {
			g.drawLine(ox, barY + i, barX, barY + i);
		}

		g.setColor(0xFFEA96);
		for (int i = 8; i <= 8; i++) {
			g.drawLine(ox, barY + i, barX, barY + i);
		}

		g.setColor(0xFFA146);
		for (int i = 9; i <= 9; i++) {
			g.drawLine(ox, barY + i, barX, barY + i);
		}
	}

	/**
	 * Ids inside GameText.texts are looked up directly. Ids 90, 91, 92 and 95 outside that range
	 * map to named places and 96 to an empty string; every other id, including 93, 94 and 97, gets
	 * a fixed fallback name.
	 */
	public String getTextById(int textId) {
		if (textId >= 0 && textId < GameText.texts.length) {
			return GameText.texts[textId];
		}
		if (textId >= 90 && textId <= 97) {
			switch (textId) {
			case 90:
				return GameText.dreamPathName;
			case 91:
				return GameText.pastVillageName;
			case 92:
				return GameText.trialHallName;
			case 95:
				return GameText.mistRealmName;
			case 96:
				return "";
			}
		}

		return "未知的异界";
	}
	
	/**
	 * Groups of scene types; getLevelGroup returns the 1-based index of the first group that holds
	 * the current scene's sceneType.
	 */
	private static int[][] levelGroups = {
		new int [] {96},
		
		new int [] {
			1,
			2,
			3,
			4,
			15,
			16,
			24,
			25,
			54,
			55,
			56,
			57,
			58,
			59,
			60,
			61,
			62,
			63,
			64,
			65,
			66,
			67,
			68,
			69,
			70,
			71,
			72,
			73,
		},
		
		new int [] {
			5,
			6,
			7,
			8,
			9,
			11,
			12,
			13,
			14,
			17,
			18,
			19,
			21,
			22,
			23,
			29,
			30,
			32,
			33,
			39,
			40,
			41,
			42,
			43,
			44,
			45,
			46,
			47,
			48,
			49,
			50,
			51,
			52,	
			95,
		
		},
		
		new int [] {
			26,
			27,
			28,
			34,
			35,
			36,
			37,
			74,
			75,
			76,
			77,
		},
		
		new int [] {
			0,
			10,
			20,
			31,
			38,
			53,
		},
		
	};

	/**
	 * Sets up the loading page for the scene GameContext currently points at; call it before the
	 * frames that use drawHint and updateStage. The hint comes from DrawUtil.pickIndex and is
	 * wrapped to the width left after a four-character indent and both margins. With 12-pixel
	 * characters and a margin of 14, that is (240 - 48 - 28) / 12 = 13 characters per line.
	 */
	public void initLoading() {
		GameContext context = GameContext.getContext();
		int sceneId = context.getCurrentId();
		title = getTextById(sceneId);
		int total = GameText.hintGroups.length;
		int idx = DrawUtil.pickIndex(total, true);
		String hint = GameText.hintGroups[idx];
		int charWidth = DrawUtil.fontWidth; 
		int indent = charWidth * 4; 
		int availWidth = 240 - indent - (2 * margin);
		int maxChars = availWidth / charWidth;
		lines = DrawUtil.wrapText(hint, maxChars);

		int rand = 7;
		int base = 0;
		barStartX = margin + DrawUtil.sprites.nextInt(rand) - base;
		rightEdge = 240 - margin - DrawUtil.sprites.nextInt(rand) + base;
		// The bar sits two text lines above the bottom, and the five 42-pixel tiles sit 50 pixels
		// above it. They are centred at (240 - 210) >> 1 = 15, because the subtraction binds
		// before the shift.
		barY = 320 - lineHeight * 2;
		barWidth = rightEdge - barStartX;
		tileSize = 42;
		tileStartX = 240 - tileSize * 5 >> 1;
		tileY = barY - 50;
		tileCount = 0;
		shakeOffset = 0;
		// Progress restarts from zero here; only drawHint moves it forward.
		loadTicks = 0;
	}

	private int selectedId;
	private int loadTicks;

	/**
	 * Advances scene loading by one step per call, driven by stage: 0 prepares, 1 loads, 3 takes a
	 * cached scene, and 2 waits for the progress bar. It returns true while stage 2 runs and when
	 * checkRange finishes a range, and false otherwise.
	 */
	public final boolean updateStage(Graphics g) {
		switch (stage) {
		case 0:
			GameContext context = GameContext.getContext();
			selectedId = context.getCurrentId();
			MapScene.mapCount = 0;
			
			// When a scene is already loaded, progress is flushed, that scene is released and the
			// world view is reset before the next load.
			if (loaded) {
				Saver.getInstance().flush();
				scene.release();
				worldView.reset();
				stage = 1;
			} else {
				stage = 1;
			}
			break;

		case 1:
			// Id 50 preloads scenes 39 to 51, and ids 75 and 77 preload 75 to 77, through
			// checkRange, which moves on to stage 3. Every other id goes to SceneLoader and is
			// retried on each call until tryLoad succeeds.
			if (selectedId == 50) {
				rangeStart = 50;
				rangeEnd = 51;
				return checkRange(39, 51);
			} else if (selectedId == 75 || selectedId == 77) {
				rangeStart = 75;
				rangeEnd = 77;
				return checkRange(75, 77);
			}

			if (SceneLoader.tryLoad(this, selectedId)) {
				scene = SceneLoader.takeLoaded();
				enterScene();
				scene.onEnter();
				scene.paintLayer(g);
				SceneManager.getInstance();
				stage = 2;
			}
			break;

		case 2:
			// Stage 2 waits until the hint page has filled the bar; within this class, progress
			// only rises in advanceLoading, called from drawHint. Then the map screen opens, the
			// machine returns to stage 0, sound 3 starts and the key is cleared. Until then the
			// scene keeps updating and drawing.
			if (progress >= 100) {
				openScene();
				scene.onDestroy();
				stage = 0;
				DrawUtil.playSound(3, -1);
				clearKeyState();
			} else {
				scene.onEnter();
				scene.paintLayer(g);
			}
			return true;

		case 3:
			// For a range load, the scene is taken from SceneCache by rangeStart when the selected
			// id equals either bound; stage 2 then waits as it does for a normal load.
			if (selectedId == rangeStart || selectedId == rangeEnd) {
				scene = (MapScene) SceneCache.getSceneById(rangeStart);
				enterScene();
				SceneManager.getInstance();
			}
			stage = 2;
			break;
		}

		return false;
	}

	// 依次预载 start..end 的场景，全部完成且进度满后进入阶段 3
	public boolean checkRange(int start, int end) {
		// stepIndex is static and carries over between calls. Only a successful tryStep moves it
		// on, so the range 75 to 77 takes at least three calls and ends with stepIndex at 78; it
		// goes back to 0 on completion.
		if (stepIndex < start) {
			stepIndex = start;
		}

		if (stepIndex <= end) {
			if (SceneCache.tryStep(this, stepIndex)) {
				stepIndex++;
			}
		}

		if (stepIndex > end && progress >= 100) {
			stepIndex = 0;
			stage = 3;
			return true;
		}

		return false;
	}

	/**
	 * While showHint is set, each frame of the map screen runs command 8, which stops all sound
	 * and returns to the main menu.
	 */
	public void drawOptionalHint() {
		if (showHint) {
			handleCommand(8);
		}
	}

	/**
	 * Prepares the current scene, marks entry in GameContext, centres the view on the player and
	 * sets loaded, which makes the next stage 0 release this scene.
	 */
	private final void enterScene() {
		scene.prepare();
		GameContext ctx = GameContext.getContext();
		ctx.markEntered();
		scene.centerOnPlayer();
		loaded = true;
	}

	public void stopAudio() {
		DrawUtil.stopAll();
	}

	public void onResume() {

	}

	/**
	 * Called by the platform when the canvas is hidden: sound stops, menu mode 29 selects item 2,
	 * and the pause screen takes over.
	 */
	public void hideNotify() {
		stopAudio();
		switch (mainMenu.mode) {
		case 29:
			mainMenu.select(2);
			break;
		}
		showPauseScreen();
	}

	public void showNotify() {
		onResume();
	}

	public final boolean isNotPainting() {
		return !painting;
	}

	/**
	 * keyState holds only the last key pressed, mapped to a game code; releasing any key sets it
	 * back to 16, the no-key value.
	 */
	protected final void keyPressed(int keyCode) {
		keyState = mapKeyCode(keyCode);
	}

	protected final void keyReleased(int keyCode) {
		keyState = 16;
	}

	public final int getKeyState() {
		return keyState;
	}

	public final void clearKeyState() {
		if (GameState.isSuspended()) {
			return;
		}
		keyState = 16;
	}

	private final int mapKeyCode(int rawCode) {
		// keyLayout is set to 0 here, which selects mapKeysA.
		int keyLayout = 0;

		switch (keyLayout) {
		case 0:
		case 2:
		case 3:
			return mapKeysA(rawCode);
		case 1:
		case 5:
			return mapKeysB(rawCode);
		case 4:
			return mapKeysC(rawCode);
		case 6:
			return mapKeysD(rawCode);
		default:
			return 0;
		}

	}

	/**
	 * Maps a raw key code to a game code. For example, -1, 1 or 50 give 1; -5 or 53 give 4, the
	 * centre code isCenterKeyPressed tests; -6 gives 0x10000 and -7 gives 0x20000, the soft-key
	 * codes; 35 gives 0x20 and 42 gives 0x40. Codes without a case, and 49, give 0.
	 */
	private final int mapKeysA(int code) {
		int result = 0x0;

		switch (code) {
		case -1:
		case 1:
		case 50:
			result = 0x1;
			break;
		case -2:
		case 6:
		case 56:
			result = 0x7;
			break;
		case -3:
		case 2:
		case 52:
			result = 0x3;
			break;
		case -4:
		case 5:
		case 54:
			result = 0x5;
			break;
		case -5:
		case 53:
			result = 0x4;
			break;
		case -6:
			result = 0x10000;
			break;
		case -7:
			result = 0x20000;
			break;
		case 35:
			result = 0x20;
			break;
		case 42:
			result = 0x40;
			break;
		case 48:
			result = 0x30;
			break;
		case 49:
			result = 0x0;
			break;
		case 51:
			result = 0x2;
			break;
		case 55:
			result = 0x6;
			break;
		case 57:
			result = 0x8;
			break;
		}

		return result;
	}

	/**
	 * Gives the same game codes as mapKeysA, but -2, -5 and -6 give 3, 5 and 7, and plus or minus
	 * 20, 21 and 22 give the centre and soft-key codes.
	 */
	private final int mapKeysB(int code) {
		int result = 0x0;

		switch (code) {
		case -1:
		case 1:
		case 50:
			result = 0x1;
			break;
		case -2:
		case 2:
		case 52:
			result = 0x3;
			break;
		case -5:
		case 5:
		case 54:
			result = 0x5;
			break;
		case -6:
		case 6:
		case 56:
			result = 0x7;
			break;
		case -20:
		case 20:
		case 53:
			result = 0x4;
			break;
		case -21:
		case 21:
			result = 0x10000;
			break;
		case -22:
		case 22:
			result = 0x20000;
			break;
		case 35:
			result = 0x20;
			break;
		case 42:
			result = 0x40;
			break;
		case 48:
			result = 0x30;
			break;
		case 49:
			result = 0x0;
			break;
		case 51:
			result = 0x2;
			break;
		case 55:
			result = 0x6;
			break;
		case 57:
			result = 0x8;
			break;
		}

		return result;
	}

	/**
	 * Accepts both the mapKeysA and the mapKeysB codes for the centre and soft keys; -8 also gives
	 * 0x20000.
	 */
	private final int mapKeysC(int code) {
		int result = 0x0;

		switch (code) {
		case -1:
		case 1:
		case 50:
			result = 0x1;
			break;
		case -2:
		case 6:
		case 56:
			result = 0x7;
			break;
		case -3:
		case 2:
		case 52:
			result = 0x3;
			break;
		case -4:
		case 5:
		case 54:
			result = 0x5;
			break;
		case -5:
		case 20:
		case 53:
			result = 0x4;
			break;
		case -6:
		case -21:
		case 21:
			result = 0x10000;
			break;
		case -7:
		case -8:
		case -22:
		case 22:
			result = 0x20000;
			break;
		case 35:
			result = 0x20;
			break;
		case 42:
			result = 0x40;
			break;
		case 48:
			result = 0x30;
			break;
		case 49:
			result = 0x0;
			break;
		case 51:
			result = 0x2;
			break;
		case 55:
			result = 0x6;
			break;
		case 57:
			result = 0x8;
			break;
		}

		return result;
	}

	/**
	 * Maps codes such as 116, 98, 102, 104 and 103 to the direction and centre codes. Unlike the
	 * other tables, an unknown code yields 16, the same value as no key.
	 */
	private final int mapKeysD(int code) {
		int result = 0x0;

		switch (code) {
		case -1:
		case 116:
			result = 0x1;
			break;
		case -2:
		case 98:
			result = 0x7;
			break;
		case -3:
		case 102:
			result = 0x3;
			break;
		case -4:
		case 104:
			result = 0x5;
			break;
		case -5:
		case 103:
			result = 0x4;
			break;
		case -6:
			result = 0x10000;
			break;
		case -7:
			result = 0x20000;
			break;
		case 106:
			result = 0x20;
			break;
		case 110:
			result = 0x8;
			break;
		case 114:
			result = 0x0;
			break;
		case 117:
			result = 0x40;
			break;
		case 118:
			result = 0x6;
			break;
		case 121:
			result = 0x2;
			break;
		default:
			result = 16;
			break;
		}

		return result;
	}

	/**
	 * With keyLayout 0, the right soft key is 131072 (0x20000), the code mapKeysA gives for -7.
	 */
	public final boolean isRightSoftPressed() {
		int keyLayout = 0;

		switch (keyLayout) {
		case 0:
		case 1:
		case 4:
		case 5:
		case 6:
			return keyState == 131072;
		case 2:
		case 3:
			return keyState == 65536;
		}

		return false;
	}

	/**
	 * With keyLayout 0, the left soft key is 65536 (0x10000), the code mapKeysA gives for -6.
	 */
	public final boolean isLeftSoftPressed() {
		int keyLayout = 0;

		switch (keyLayout) {
		case 0:
		case 1:
		case 4:
		case 5:
		case 6:
			return keyState == 65536;
		case 2:
		case 3:
			return keyState == 131072;
		}

		return false;
	}

	/**
	 * Confirm is either the centre key (4) or the left soft key (65536).
	 */
	public final boolean isConfirmKeyPressed() {
		return isCenterKeyPressed() || isKeyOk();
	}

	public boolean isBackKeyPressed() {
		// While GameState is locked, the back key never registers.
		if (GameState.isLocked()) {
			return false;
		}

		int keyLayout = 0;

		// keyLayout is fixed at 0, so this tests keyState == 131072 (0x20000), the value mapKeysA gives
		// for -7.
		switch (keyLayout) {
		case 0:
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
			return keyState == 131072;
		case 1:
			return keyState == 65536;
		}

		return false;
	}

	public final boolean isCenterKeyPressed() {
		return keyState == 4;
	}

	/**
	 * Returns false while suspended; with keyLayout 0 it matches the left soft key, 65536.
	 */
	public final boolean isKeyOk() {
		if (GameState.isSuspended()) {
			return false;
		}

		int keyLayout = 0;

		switch (keyLayout) {
		case 0:
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
			return keyState == 65536;
		case 1:
			return keyState == 131072;
		}

		return false;
	}

	public final boolean isPoundPressed() {
		return keyState == 32;
	}

	public final boolean isStarPressed() {
		return keyState == 64;
	}

	/**
	 * Returns 0 both when locked and for keyLayout 0.
	 */
	public final int getKeyIndex() {
		if (GameState.isLocked()) {
			return 0;
		}

		int keyLayout = 0;

		switch (keyLayout) {
		case 0:
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
			return 0;
		case 1:
			return 1;
		}

		return 0;
	}

	protected void pointerPressed(int x, int y) {
	}

	protected void pointerReleased(int x, int y) {
	}

	private long startTime;

	/**
	 * 记录计时起点（秒）
	 */
	public void recordStartTime() {
		// Whole seconds, so play time is counted at one-second resolution.
		startTime = GameState.currentTimeMillis() / 1000;
	}

	private long playTime;

	/**
	 * 累计游戏时间
	 */
	public void accumulatePlayTime() {
		// Adds the seconds since the last mark and moves the mark to now, so repeated calls never
		// count the same interval twice.
		playTime += (GameState.currentTimeMillis() / 1000) - startTime;
		recordStartTime();
	}

	/**
	 * 获取游戏时间的二进制数据
	 */
	public byte[] getTimeBytes() {
		// Stores the hours and whole minutes of total play time and drops the seconds. For
		// example, 3725 seconds gives 1 hour and 62 % 60 = 2 minutes. The byte cast keeps the low
		// 8 bits, so hours above 127 come out negative.
		byte[] timeBuf = { 0, 0 };
		accumulatePlayTime();
		timeBuf[0] = (byte) (playTime / 60 / 60); // 小时
		timeBuf[1] = (byte) (playTime / 60 % 60); // 分钟
		return timeBuf;
	}

	/**
	 * 恢复游戏时间
	 */
	public void restoreTime(int[] buffer) {
		// The inverse of getTimeBytes: {1, 2} gives (60 + 2) * 60 = 3720 seconds, and the clock
		// restarts from now.
		playTime = ((buffer[0] * 60) + buffer[1]) * 60;
		recordStartTime();
	}

	/**
	 * 创建存储器
	 */
	protected void createDataStore() {
		dataStore = new RecordTable();
	}

	/**
	 * 关闭存储器
	 */
	protected void closeDataStore() {
		dataStore = null;
	}

	/**
	 * 保存进度
	 */
	protected void saveLevelProgress(int levelId, int difficulty) {
		// The record is keyed by the current scene's sceneType, not by a parameter, so scene must
		// be set. The first save for a scene creates a new SaveRecord.
		SaveRecord store = (SaveRecord) dataStore.get(scene.sceneType);
		if (store == null) {
			store = new SaveRecord();
		}
		store.set(levelId, difficulty);
		dataStore.put(scene.sceneType, store);
	}

	/**
	 * 指定记录是否有数据
	 */
	protected boolean hasRecord(int recordType, int levelId) {
		// True only when a record exists for recordType and it holds an entry for levelId.
		SaveRecord store = (SaveRecord) dataStore.get(recordType);
		if (store != null
				&& (store.get(levelId) != null)) {
			return true;
		}
		return false;
	}

	/**
	 * For example, sceneType 96 gives 1, 95 gives 3 and 10 gives 5; the result is -1 when no scene
	 * is loaded or the type is in no group.
	 */
	public static int getLevelGroup() {
		if (scene == null) {
			return -1;
		}
		for (int i = 0; i < levelGroups.length; i++) {
			for (int j = 0; j < levelGroups[i].length; j++) {
				if (scene.sceneType == levelGroups[i][j]) {
					return i + 1;
				}
			}
		}
		return -1;
	}

	public static int sceneId = -1;
	public static int backSceneId = -1;
	public int previousSceneId;
	int previousState;
	public int displayMode;
	int hintId;

	public static int getSceneId() {
		return sceneId;
	}

	/**
	 * The scene that was current before the last scene change.
	 */
	public static int getBackSceneId() {
		return backSceneId;
	}

	public static void resetState() {
		if (instance != null) {
			instance.clearKeyState();
		}
	}

	public static PlayerInfo getPlayer() {
		// Needs a loaded scene.
		return scene.getPlayerInfo();
	}

	public static GameState getMain() {
		return GameState.current;
	}

	/**
	 * The loop repaints once the boot has loaded what the screens draw with.
	 */
	public boolean isActive() {
		return !GameState.isLocked();
	}

	public void setPreviousState(int state) {
		previousState = state;
	}

	public String getSceneName(int sceneType) {
		return getTextById(sceneType);
	}

	/**
	 * True when the sprite with this id was spawned and registered in that scene.
	 */
	public boolean isVisible(int sceneType, int spriteId) {
		// This SceneManager is the one in com.obvilio.game, not the imported com.obvilio.other one
		// used for overlays.
		MapScene s = com.obvilio.game.SceneManager.get(sceneType);
		return s != null && s.getSprite(spriteId) != null;
	}

	/**
	 * 7 loads the scene GameContext points at, 10 opens the game menu, 11 the info panel and 2
	 * goes back to the main menu.
	 */
	public void changeState(int state) {
		switch (state) {
		case 10:
		case 11:
			// The in-map menu gives way to the screen; the map behind it keeps its earlier state.
			scene.stateId = scene.returnState;
			openDialog();
			// State 11 also switches the manager to its scene 6, as showDialog does.
			if (state == 11) {
				manager.switchScene(6);
			}
			break;
		default:
			// Every other state is passed to handleCommand as a main-menu command.
			handleCommand(state);
			break;
		}
	}

	public void startRoute(int start, int end, boolean wait) {
		openWorld(start, end, wait);
	}

	/**
	 * The player on the map takes the look of the party member in the slot.
	 */
	public void selectSlot(int slot) {
		Deck member = GameContext.getInstance().getCharacter(slot);
		scene.getPlayer().setAppearance(scene.sceneType, member.getSpriteType(), 0);
	}

	public void showHint(int hintId) {
		this.hintId = hintId;
		showHint = true;
	}

	public void openScreen(int screenId) {
		handleCommand(screenId);
	}

	public void closeScreen() {
		closeOverlay();
	}

	public void resumeGame() {
		closeOverlay();
	}

	/**
	 * The confirm key on the map opens the in-map menu; its first item returns to returnState.
	 */
	public void openMapMenu() {
		// returnState keeps the map's state so that changeState 10 or 11 can restore it when the
		// menu gives way to a screen.
		scene.returnState = scene.stateId;
		scene.stateId = 4;
	}

	// The key names below read or clear keyState as the methods above do: fire and the left soft
	// key confirm, the right soft key goes back, and * and # turn pages.

	public final int getKeyCode() {
		return keyState;
	}

	public final int getDirection() {
		return keyState;
	}

	public final int getAction() {
		return keyState;
	}

	public final int takeKey() {
		return keyState;
	}

	public final int getKeyPressed() {
		return keyState;
	}

	public final boolean isConfirmPressed() {
		return isConfirmKeyPressed();
	}

	public final boolean isConfirm() {
		return isConfirmKeyPressed();
	}

	public final boolean isConfirmKey() {
		return isConfirmKeyPressed();
	}

	public final boolean isSelect() {
		return isConfirmKeyPressed();
	}

	public final boolean isSelectPressed() {
		return isConfirmKeyPressed();
	}

	public final boolean isBackPressed() {
		return isBackKeyPressed();
	}

	public final boolean isBack() {
		return isBackKeyPressed();
	}

	public final boolean isCancel() {
		return isBackKeyPressed();
	}

	public final boolean isCancelPressed() {
		return isBackKeyPressed();
	}

	public final boolean isSkipPressed() {
		return isRightSoftPressed();
	}

	public final boolean isPageUpPressed() {
		return isStarPressed();
	}

	public final boolean isPageDownPressed() {
		return isPoundPressed();
	}

	public final boolean isUp() {
		return isStarPressed();
	}

	public final boolean isDown() {
		return isPoundPressed();
	}

	public final boolean isKeyDown() {
		// Any value other than 16 counts as a held key, including 0 from unmapped codes.
		return keyState != 16;
	}

	public final void clearKeys() {
		clearKeyState();
	}

	public final void clearKey() {
		clearKeyState();
	}

	public final void clear() {
		clearKeyState();
	}

	public final void consume() {
		clearKeyState();
	}

	public final void reset() {
		clearKeyState();
	}

	public final void resetKeys() {
		clearKeyState();
	}

	public final void releaseAll() {
		clearKeyState();
	}
}
