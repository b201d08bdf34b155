/*
 * Holds up to eight screens in slots: the intro in slot 0 is created at once and the rest on their
 * first switchScene. render dispatches on step. Step 0 paints and updates the current screen, and
 * steps 1 to 4 move an offset 50 pixels per frame until finishTransition zeroes it. Only step 0
 * calls update, so screens get no input during a transition.
 */
package com.obvilio.other;

import javax.microedition.lcdui.Graphics;

public class SceneManager {
	private int sceneIndex;
	private int step;
	private Screen[] scenes = new Screen[8];
	public boolean ready;

	private int offsetX;
	private int offsetY;
	private boolean pendingExit;
	private static SceneManager instance;
	
	private final void startFirstScene() {
		step = 0;
		ready = true;
		this.sceneIndex = 0;
		scenes[this.sceneIndex].enter();
	}
	/**
	 * Slot is nextIndex plus one, e.g. 1 selects slot 2, the item screen.
	 */
	public final void switchScene(int nextIndex) {
		sceneIndex = nextIndex + 1;
		if(scenes[sceneIndex] == null){
			switch(sceneIndex){
				case 1:
				{
					scenes[1] = new UnitListScreen(this);
				}break;
				case 2:
				{
					scenes[2] = new ItemUseScreen(this);
				}break;
				case 3:
				{
					scenes[3] = new ListScreen(this);
				}break;
				case 4:
				{
					scenes[4] = new ItemSelectScreen(this);
				}break;
				case 5:
				{
					scenes[5] = new CraftScreen(this);
				}break;
				case 6:
				{
					scenes[6] = new OptionPanel(this);
				}break;
				case 7:
				{
					scenes[7] = new InfoPanel(this);
				}break;
			}
		}
		// enter runs on every switch, so a screen starts fresh each time.
		scenes[sceneIndex].enter();
		startSlideIn();
	}
	public final void returnToFirst() {
		sceneIndex = 0;
		startSlideIn();
	}
	/**
	 * Settle adds 50 per frame from -320, reaching 30 on the seventh frame and ending the slide.
	 * settle paints at 0,0 throughout.
	 */
	public final void startSlideIn() {
		step = 4;
		offsetX = 0;
		offsetY = -320;
	}

	private final void finishTransition() {
		step = 0;
		ready = true;
		offsetX = 0;
		offsetY = 0;
	}
	public final void render(Graphics g) {
		switch(step){
			case 0:
			{
				drawCurrent(g);
			}break;
			case 1:
			{
				slideOut(g);
			}break;
			case 2:
			{
				slideIn(g);
			}break;
			case 3:
			{
				slideUp(g);
			}break;
			case 4:
			{
				settle(g);
			}break;
		}
	}
	private final void slideOut(Graphics g) {
		offsetX -= 50;
		if(offsetX <= 0){
			finishTransition();
		}
		scenes[this.sceneIndex].paint(g,offsetX,offsetY);
	}
	private final void slideIn(Graphics g) {
		offsetX += 50;
		if(offsetX >= 0){
			finishTransition();
		}
		scenes[this.sceneIndex].paint(g,offsetX,offsetY);
	}
	private final void slideUp(Graphics g) {
		offsetY -= 50;
		if(offsetY <= 0){
			finishTransition();
		}
		scenes[this.sceneIndex].paint(g,offsetX,offsetY);
	}
	private final void settle(Graphics g) {
		offsetY += 50;
		if(offsetY >= 0){
			finishTransition();
		}
		scenes[this.sceneIndex].paint(g,0,0);
	}
	private final void drawCurrent(Graphics g) {
		scenes[this.sceneIndex].paint(g,offsetX,offsetY);
		scenes[this.sceneIndex].update();
	}
	/**
	 * Returns false while a scene other than the first is idle, unless requestExit was called;
	 * that request is used up by the call that returns true.
	 */
	public final boolean isReady() {
		if(step == 0&&sceneIndex != 0){
			if(!pendingExit){
				return false;
			}
		}
		if(pendingExit){
			pendingExit = false;
		}
		return true;
	}
	/**
	 * Each call restarts scene 0 and calls its enter, not only the first call.
	 */
	public static final SceneManager getInstance() {
		if (instance == null) {
			instance = new SceneManager();
		}
		instance.startFirstScene();
		return instance;
	}
	private SceneManager() {
		scenes[0] = new IntroScreen(this);
	}
	public void requestExit() {
		pendingExit = true;
	}
}
