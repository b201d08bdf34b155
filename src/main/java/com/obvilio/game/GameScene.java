/*
 * A map scene that reads its cell data from a resource stream in two steps, spawns pooled sprites
 * for the cells around the camera, and paints each frame according to a numeric state. Callers
 * call load repeatedly: the first call reads the header, and the second reads the cells and
 * registers the scene and its renderer with SceneManager under the scene type. In states 0 and 1,
 * onEnter updates sprites, cell triggers and scripts, then moves the camera toward the player;
 * updateVisibleCells spawns the sprites of the cell under the camera and its right, lower and
 * diagonal neighbours. The static activeIds is shared by every scene, so an id it already holds is
 * not spawned again until removeSprite or release drops it.
 */
package com.obvilio.game;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import com.obvilio.engine.AnimationData;
import com.obvilio.engine.TileMap;
import com.obvilio.engine.TileMapLayer;
import com.obvilio.gameUtil.SelectionListener;
import com.obvilio.gameUtil.TextPanel;
import com.obvilio.util.DrawUtil;
import com.obvilio.util.ResourceReader;

public class GameScene extends MapScene implements SelectionListener {

	/**
	 * The scene that load is building; the first step sets it and the second step reads into it.
	 */
	public static GameScene current;
	/**
	 * String forms of the spawned sprite ids. spawn checks and adds them, removeSprite removes
	 * one, and release clears them all.
	 */
	static Vector activeIds = new Vector();

	/**
	 * Reads the player info from the scene registered under InputHandler.sceneId, not from this
	 * instance.
	 */
	public PlayerInfo getPlayerInfo() {
		return SceneManager.get(InputHandler.sceneId).currentPlayerInfo;
	}

	/**
	 * State 4 paints the menu over the scene, and states 5 and 6 paint result screens instead of
	 * the scene; states not listed paint nothing.
	 */
	public void paintLayer(Graphics g) {
		switch (stateId) {
		default:
			break;
		case 7: // '\007'
			drawScene(g);
			break;
		case 0: // '\0'
		case 1: // '\001'
		case 2: // '\002'
		case 3: // '\003'
		case 15: // '\017'
			drawScene(g);
			break;
		case 4: // '\004'
			drawScene(g);
			paintMenu(g);
			break;
		case 5: // '\005'
			updateResult(g);
			break;
		case 6: // '\006'
			paintResult(g);
			break;
		}
	}

	/**
	 * World updates run only in states 0 and 1, but input is handled in every state. The camera
	 * follows the player last, so sprites for a newly entered cell are spawned after this frame's
	 * updates.
	 */
	public final void onEnter() {
		switch (stateId) {
		case 0: // '\0'
		case 1: // '\001'
			updateSprites();
			runCellTriggers();
			updateScripts();
			focusPlayer();
			break;
		}
		handleInput();
	}

	public void drawScene(Graphics graphics) {
		prepareFrame();
		paintOverlay(graphics);
		drawSprites(graphics);
		drawBottomText(graphics);
		drawIcon(graphics);
		// Display mode 3 hides the dialog.
		if (inputHandler.displayMode != 3)
		{
			drawHud(graphics);
		}
	}

	private final void drawHud(Graphics g) {
		if (dialog != null) {
			dialog.draw(g);
		}
	}

	private final void drawBottomText(Graphics g) {
		// Labels appear only when the player info enables soft keys and the world view is drawing
		// the map.
		if (getPlayerInfo().showSoftKeys && mapView.isMapDrawing()) {
			// The left-bottom and right-bottom anchors place the labels in the lower corners of the
			// 240x320 screen.
			DrawUtil.drawText(g, GameText.leftLabel, 2, 318, Graphics.LEFT | Graphics.BOTTOM, 273,
					16579820);
			DrawUtil.drawText(g, GameText.rightLabel, 238, 318, Graphics.RIGHT | Graphics.BOTTOM, 273, 16579820);
			return;
		}
	}

	/**
	 * Pixel coordinates are divided by one scene's pixel size to get a grid column and row, and
	 * the grid entry is the scene type looked up in SceneManager. For example, with scenes 240
	 * wide in a 3-column grid, x=500 gives column 2, while x=720 gives column 3 and returns null.
	 */
	public GameScene sceneAt(int x, int y) {
		if (x / renderer.getMapPixelWidth() > TileMap.sceneGrid[0].length - 1
				|| y / renderer.getMapPixelHeight() > TileMap.sceneGrid.length - 1) {
			return null;
		} else {
			return SceneManager.get(TileMap.sceneGrid[y
					/ renderer.getMapPixelHeight()][x / renderer.getMapPixelWidth()]);
		}
	}

	public void setup(InputHandler input, int sceneId) {
		// Types 39 to 51 and 75 to 77 get a TileMap renderer, and all other types get a
		// TileMapLayer; both are 240x320.
		if (sceneId < 52 && sceneId > 38)
			renderer = new TileMap(240, 320);
		else if (sceneId >= 75 && sceneId <= 77)
			renderer = new TileMap(240, 320);
		else
			renderer = new TileMapLayer(240, 320);
		inputHandler = input;
	}

	/**
	 * The reads follow the stream's layout: the preload list, the trigger ids per cell, the active
	 * cell ids, then the sprite ids per cell. load calls this after loadHeader on the same stream.
	 */
	public void loadCells() throws IOException {
		preloadCount = stream.read();
		for (int m = 0; m < preloadCount; m++) {
			preloadList[m][0] = ResourceReader.readByte(stream);
			// The first byte is unsigned, so a negative signed value gets 256 added: -56 becomes
			// 200.
			if (preloadList[m][0] < 0)
				preloadList[m][0] += 256;
			byte v = ResourceReader.readByte(stream);
			byte t = ResourceReader.readByte(stream);
			// The second value is the sum of two signed bytes; entry 99 overrides it with 20.
			preloadList[m][1] = v + t;
			if (preloadList[m][0] == 99)
				preloadList[m][1] = 20;
		}

		// The divisions are integer divisions: a 320x240 map with cellRows and cellCols of 80
		// gives 4 * 3 = 12 cells.
		cellCount = renderer.getMapPixelHeight() / cellRows
				* (renderer.getMapPixelWidth() / cellCols);
		cellTriggers = new int[cellCount][];
		for (int n = 0; n < cellCount; n++) {
			// The count is a signed byte, so any count of 128 or more reads as negative and leaves
			// the cell null, the same as 0.
			byte count = ResourceReader.readByte(stream);
			if (count > 0) {
				cellTriggers[n] = new int[count];
				for (int i = 0; i < count; i++)
				{
					cellTriggers[n][i] = ResourceReader.readShort(stream);
				}

			}
		}

		// active cells are only kept for the current scene; other scenes just consume the count and ids
		if (sceneType == InputHandler.getSceneId()) {
			activeCellCount = ResourceReader.readByte(stream);
			activeCells = new int[activeCellCount];
			for (int i = 0; i < activeCellCount; i++)
			{
				activeCells[i] = ResourceReader.readShort(stream);
			}

		} else {
			for (int i = ResourceReader.readByte(stream); i > 0; i--)
			{
				ResourceReader.readShort(stream);
			}
		}
		cellSprites = new int[cellCount][];
		for (int n = 0; n < cellCount; n++) {
			// Here the count comes from stream.read(), which is unsigned (0 to 255). A cell with
			// no sprites stays null, and updateVisibleCells checks for that.
			int count = stream.read();
			if (count > 0) {
				cellSprites[n] = new int[count];
				for (int i = 0; i < count; i++) {
					cellSprites[n][i] = ResourceReader.readShort(stream);
				}

			}
		}

	}

	public void drawIcon(Graphics g) {
		// Scene type 0 shows no name.
		if (sceneType != 0)
			DrawUtil.drawText(g, inputHandler
					.getSceneName(sceneType), 120, 0, Graphics.HCENTER | Graphics.TOP, 0xffffff,
					255);
	}

	public void drawSprites(Graphics g) {
		AvatarView[] list = null;
		int num = 0;
		// No sprites are drawn while a transition runs.
		if (Transition.isActive())
			return;
		list = visibleSprites;
		num = visibleCount;
		sortSprites(list, num);
		// camera coordinates are fixed-point with 10 fractional bits
		int camX = cameraX >> 10;
		int camY = cameraY >> 10;
		for (int i = 0; i < num; i++) {
			// The clip is reset before each sprite, so every draw starts from the full 240x320
			// screen whatever the previous draw left.
			g.setClip(0, 0, 240, 320);
			list[i].draw(g, camX, camY, flashOffset);
		}
	}

	public void focusPlayer() {
		moveCameraTowards(getPlayer(), getViewWidth(), getViewHeight());
		updateVisibleCells();
		int camX = cameraX >> 10;
		int camY = cameraY >> 10;
		renderer.setCamera(camX, camY);
	}

	/**
	 * Only the trigger ids of cell 0 of the scene under the camera's top-left corner are used.
	 * Each zone is loaded before its trigger is tried.
	 */
	public void runCellTriggers() {
		MapScene gs = sceneAt(cameraX >> 10, cameraY >> 10);
		int[][] ids = gs.cellTriggers;
		if (ids[0] == null) {
			return;
		}
		int triggerIds[] = ids[0];
		int len = triggerIds.length;
		for (int m = 0; m < len; m++) {
			gs.findZoneById(triggerIds[m]).load();
			gs.tryTrigger(triggerIds[m]);
		}
	}

	/**
	 * Marks the current scene's visible list stale and frees the id in both maps, both keyed by
	 * its string form. Clearing active returns the sprite to its pool for spawn to reuse.
	 */
	public void removeSprite(int id) {
		SceneManager.get(InputHandler.getSceneId()).markListDirty();
		AvatarView item = (AvatarView) spritesById.remove(String.valueOf(id));
		activeIds.removeElement(String.valueOf(id));
		if (item != null) {
			item.active = false;
		}
	}

	/**
	 * A negative spriteType means the type comes from the zone whose id is the id's last digit: id
	 * 53 uses zone 3, in cell 5. An id of 0 or more is recorded in activeIds and placed in its
	 * cell. An id of -1 gets a fresh id from nextId and is bound to this scene. Any other id, or a
	 * full pool, returns null.
	 */
	public AvatarView spawn(int spriteType, int id, int cellIndex) {
		Zone zone = null;
		AvatarView item = null;
		AvatarView[][] items = spritePools;
		if (activeIds.contains(String.valueOf(id))) {
			return null;
		}
		if (spriteType < 0) {
			zone = findZoneById(id % 10);
			if (zone == null)
				return null;
			spriteType = zone.getId();
		}
		try {
			// take the first inactive sprite of the set
			for (int i = 0, len = items[spriteType].length; i < len; i++) {
				item = items[spriteType][i];
				if (!item.active) {
					break;
				}
			}
			// After the loop, item is the first inactive sprite or, when none is free, the last
			// one; if it is still active, all sprites of the set are in use.
			if (item.active) {
				return null;
			}
			if (id >= 0) {
				zone.activate();
				activeIds.addElement(String.valueOf(id));
				item.attach(SceneManager.get(InputHandler.getSceneId()), id);
				// The grid width turns the cell index into a column and a row: with width 3, cell
				// 5 is column 2, row 1, placed at (2*cellCols, 1*cellRows).
				item.placeAt(zone, cellIndex
						% TileMap.sceneGrid[0].length
						* cellCols, cellIndex
						/ TileMap.sceneGrid[0].length
						* cellRows);
				registerSprite(item, id);
				return item;
			}
			if (id == -1) {
				int newId = nextId();
				item.attach(this, newId);
				item.reset();
				registerSprite(item, newId);

				return item;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Unlike focusPlayer, this snaps straight to the player. Resetting currentCell to -1 stops the
	 * next updateVisibleCells from returning early, and until then isNearActive keeps every
	 * sprite.
	 */
	public void centerOnPlayer() {
		snapCameraTo(player, getViewWidth(), getViewHeight());
		int camX = cameraX >> 10;
		int camY = cameraY >> 10;
		renderer.setCamera(camX, camY);
		currentCell = -1;
	}

	/**
	 * Finds the grid cell under the camera and spawns the cell-0 sprite ids of up to four scenes
	 * around it. It then records the cell and rebuilds the visible list, which removes sprites
	 * more than one cell away.
	 */
	public void updateVisibleCells() {
		int cols = renderer.getMapPixelWidth();
		int rows = renderer.getMapPixelHeight();
		int camX = cameraX >> 10;
		int camY = cameraY >> 10;
		GameScene gamescene = sceneAt(camX, camY);
		renderer.setCamera(camX, camY);
		gamescene.renderer.setCamera(camX, camY);
		int col = camX / cols;
		int row = camY / rows;
		// the current cell and its right, lower and lower-right neighbours
		int[] cellIndexs = new int[4];
		cellIndexs[0] = row * TileMap.sceneGrid[0].length + col;
		// The camera is still in the cell whose sprites were already spawned.
		if (cellIndexs[0] == currentCell) {
			return;
		}
		// With grid width 3 and the camera at row 1, column 1, the indexes are 4, 5, 7 and 8.
		cellIndexs[3] = (row + 1) * TileMap.sceneGrid[0].length + col
				+ 1;
		cellIndexs[2] = (row + 1) * TileMap.sceneGrid[0].length + col;
		cellIndexs[1] = row * TileMap.sceneGrid[0].length + col + 1;
		GameScene gscenes[] = new GameScene[4];
		// The scene under the camera is included when either link value is negative, or when it is
		// the current or back scene.
		if (getPlayerInfo().linkX < 0 || getPlayerInfo().linkY < 0
				|| gamescene.getSceneType() == InputHandler.getSceneId()
				|| gamescene.getSceneType() == InputHandler.getBackSceneId()) {
			gscenes[0] = gamescene;
		}
		// The right and lower neighbours must lie inside the grid and need a non-negative link on
		// their axis; the diagonal needs only to lie inside the grid.
		if (col < TileMap.sceneGrid[0].length - 1 && getPlayerInfo().linkX >= 0)
			gscenes[1] = sceneAt(camX + cols, camY);
		if (row < TileMap.sceneGrid.length - 1 && getPlayerInfo().linkY >= 0)
			gscenes[2] = sceneAt(camX, camY + rows);
		if (col < TileMap.sceneGrid[0].length - 1
				&& row < TileMap.sceneGrid.length - 1)
			gscenes[3] = sceneAt(camX + cols, camY + rows);
		int len = 0;
		int n = 0;
		int slots[][] = new int[4][];
		for (int m = 0; m < gscenes.length; m++) {
			if (gscenes[m] != null) {
				slots[m] = gscenes[m].cellSprites[0];
				if (slots[m] != null) {
					n += slots[m].length;
				}
			}
		}
		try {
			int cell = 0;
			int i = 0;
			// Cells are walked in order 0 to 3. i counts the ids spawned until all n are done, and
			// cells without sprite ids add none.
			while (i < n) {
				len = 0;
				// sprite ids are cell index * 10 + slot
				for (int j = 0; slots[cell] != null && j < slots[cell].length; j++) {
					i++;
					preList[len++] = cellIndexs[cell] * 10 + slots[cell][j];
				}

				for (int k = 0; k < len; k++) {
					// slots[cell] is non-null only when gscenes[cell] is, so this scene exists
					// whenever ids were collected.
					gscenes[cell].spawn(-1, preList[k], cellIndexs[cell]);
				}

				cell++;
			}
			markListDirty();
			currentCell = cellIndexs[0];
			collectVisible();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void collectVisible() {
		// Runs only while listCurrent is false and then sets it, so a second call does nothing until
		// the flag is cleared.
		if (listCurrent)
			return;
		listCurrent = true;
		int num = 0;
		AvatarView[] list = visibleSprites;
		AvatarView item = null;
		for (Enumeration en = (spritesById).elements(); en
				.hasMoreElements();) {
			item = (AvatarView) en.nextElement();
			// Sprites near the current cell stay, and only those on screen enter the list.
			if (isNearActive(item.spriteId)) {
				if (item.isOnScreen()) {
					list[num++] = item;
				}
				continue;
			}
			// Any other sprite is removed through its own scene, which frees its id and pool slot.
			item.scene.removeSprite(item.spriteId);
		}

		visibleCount = num;
	}

	/**
	 * A negative type is read as an unsigned byte (-2 becomes 254). Each set is built once with
	 * five sprites, the pool that spawn searches.
	 */
	public void loadSpriteSet(int spriteType, int count) {
		if (spriteType < 0) {
			spriteType += 256;
		}
		if (spritePools[spriteType] != null) {
			return;
		}
		spritePools[spriteType] = new AvatarView[5];
		for (int i = 0; i < 5; i++) {
			spritePools[spriteType][i] = AvatarView.create(spriteType,
					AnimationData.getAnimation(spriteType));
		}
	}

	/**
	 * Spawn ids, and every id while currentCell is -1, count as near. Otherwise the sprite's cell
	 * is id / 10 and must be within one row and one column of currentCell. With grid width 3 and
	 * current cell 4, id 83 (cell 8) is near, but id 203 (cell 20, row 6) is not.
	 */
	public boolean isNearActive(int spriteId) {
		if (isSpawnId(spriteId)) {
			return true;
		}
		if (currentCell == -1)
			return true;
		int cell = spriteId / 10;
		int row = cell / TileMap.sceneGrid[0].length;
		int col = cell % TileMap.sceneGrid[0].length;
		if (row > currentCell / TileMap.sceneGrid[0].length + 1
				|| row < currentCell
						/ TileMap.sceneGrid[0].length - 1)
			return false;
		if (col > currentCell % TileMap.sceneGrid[0].length + 1
				|| col < currentCell
						% TileMap.sceneGrid[0].length - 1)
			return false;
		else
			return true;
	}

	/**
	 * x and y are one scene's pixel size, so the spans cover the whole grid. The camera is kept so
	 * a 240x320 screen stays inside it, and at 0 when the world is smaller: 3 columns of 240 allow
	 * camX up to 480. Storing the value back drops the fractional bits.
	 */
	public void clampCamera(int x, int y) {
		int xSpan = x * TileMap.sceneGrid[0].length;
		int ySpan = y * TileMap.sceneGrid.length;
		int camX = cameraX >> 10;
		int camY = cameraY >> 10;
		camX = Math.max(Math.min(camX, xSpan - 240), 0);
		camY = Math.max(Math.min(camY, ySpan - 320), 0);
		cameraX = camX << 10;
		cameraY = camY << 10;
	}

	/**
	 * Resets the scene ids, clears the shared activeIds, and releases and unregisters every scene
	 * along with its renderer.
	 */
	public void release() {
		Enumeration scenes = SceneManager.getScenes().elements();
		InputHandler.sceneId = -1;
		InputHandler.backSceneId = -1;
		activeIds.removeAllElements();
		while (scenes.hasMoreElements()) {
			GameScene scene = (GameScene) scenes.nextElement();
			scene.releaseScene();
			SceneManager.removeScene(scene.getSceneType());
			SceneManager.removeRenderer(scene.getSceneType());
		}
	}

	public void releaseScene() {
		super.release();
	}

	/**
	 * Forwards to the scene registered under the current scene id, whatever this instance is.
	 */
	public void startRouteNoWait(int route[], int startIndex, int endIndex) {
		SceneManager.get(InputHandler.getSceneId()).setRoute(route, startIndex, endIndex);
	}

	/**
	 * The router prepares the route before building the zone whose event script runs it.
	 */
	public void setRoute(int route[], int startIndex, int endIndex) {
		routeStart = startIndex;
		routeEnd = endIndex;
		SceneManager router = SceneManager.getRouter();
		router.prepare(route);
		runEventScript(router.createZone(route));
	}

	/**
	 * The dialog was closed: input returns, and a bubble opened from the menu goes back to the
	 * state the menu was opened from.
	 */
	public void onIndexSelected(int index) {
		dialog = null;
		if (stateId == 7) {
			stateId = returnState;
		}
	}

	/**
	 * A shopkeeper's message opens trade list extra1 of context extra2.
	 */
	public void onMessage(int type, String content, int extra1, int extra2) {
		inputHandler.openListScreen(extra1, extra2);
	}

	/**
	 * Shows the text in a bubble that a key closes; until then canInput is false.
	 */
	public void onText(String text) {
		dialog = TextPanel.getInstance(this);
		dialog.showBubble(text);
	}

	/**
	 * mapCount drives two steps. The first step opens entry (type % 10) of /res/scene(type /
	 * 10).bin, so type 47 reads entry 7 of scene4.bin, then reads the header and returns false.
	 * The second step reads the cells, registers the scene and returns true. A scene that is
	 * already registered returns true at once, and exceptions print and return false.
	 */
	public static boolean load(InputHandler input, int sceneType) {
		if ((sceneType == 1 || sceneType == 0) && Config.skipIntro
				&& !Config.debugMode && Config.startLevels[1] > 0) {
			sceneType = Config.startLevels[1];
		}
		try {
			switch (mapCount) {
			case 0: // '\0'
				if (SceneManager.getScenes().get(new Integer(sceneType)) != null)
					return true;
				current = new GameScene();
				current.setup(input, sceneType);
				int sceneGroup = sceneType / 10;
				int scene = sceneType % 10;
				current.sceneType = sceneType;

				stream = ResourceReader.openEntry("/res/scene"
						+ sceneGroup + ".bin", scene);
				current.loadHeader();
				mapCount = 2;
				break;
			case 2: // '\002'
				current.loadCells();
				current.closeStream();
				mapCount = 4;
				current.preloadAll();
				current.onFocus();
				current.onResume(sceneType);
				SceneManager.getScenes().put(new Integer(sceneType), current);
				SceneManager.getRenderers().put(new Integer(sceneType),
						current.renderer);
				// Back to step one, so the next call starts a new scene.
				mapCount = 0;
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	private InputHandler inputHandler;
	/**
	 * Taken from InputHandler when the scene is created.
	 */
	private WorldView mapView = InputHandler.getWorldView();
	private int activeCellCount;
	/**
	 * Filled only when this scene is the current one.
	 */
	private int[] activeCells;
	// Room for one cell's sprite ids, as MapScene.pendingIds.
	private int[] preList = new int[40];

	/**
	 * The pixel size of one scene of the world grid.
	 */
	private int getViewWidth() {
		return renderer.getMapPixelWidth();
	}

	private int getViewHeight() {
		return renderer.getMapPixelHeight();
	}

	/**
	 * Advances the screen flash and gathers the sprites on screen again, as the camera moves.
	 */
	private void prepareFrame() {
		stepFlash();
		markListDirty();
		collectVisible();
	}

	private void updateSprites() {
		updateActiveSprites();
	}

	/**
	 * Points the scene's input at the handler it was set up with.
	 */
	private void onFocus() {
		input = inputHandler;
	}
}
