/*
 * Defines a screen contract: enter prepares state, update advances it, and paint draws it at an
 * offset.
 */
package com.obvilio.other;

import javax.microedition.lcdui.Graphics;

public interface Screen {
	void update();
	void paint(Graphics offscreenGraphics, int offsetX, int offsetY);
	void enter();
}
