/*
 * Draws sprite frames cut from PNG images loaded out of a packed resource. It draws them either
 * straight through Graphics.drawRegion or with nearest-neighbour resizing in drawStretched. load
 * reads a frame table from the caller's stream and takes PNG bytes from a companion file. It
 * builds each further image by overwriting one block of those bytes with data from the same
 * stream. drawFrame and drawFrameRegion turn rotation and mirror bits into a MIDP transform, while
 * drawFrameAt and drawClipped set the shared Sprite.mirrorBit and resize the frame. Screen culling
 * assumes a 240 by 320 display.
 */
package com.obvilio.engine;

import com.obvilio.game.GameState;
import com.obvilio.util.ResourceReader;

import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Sprite whose frames are regions of one or more PNG images. Per frame, cropX/cropY give the
 * source corner and frameWidth/frameHeight the region width and height.
 */
public final class ImageSprite extends Sprite {
	private short kind;
	private Image[] images;
	// drawRegion transform per rotation (row) and mirror state (column)
	public static final int[][] transforms = {
			new int[] { 0, 2, 1, 3 },
			new int[] { 5, 4, 7, 6 },
			new int[] { 3, 1, 2, 0 },
			new int[] { 6, 7, 4, 5 } };

	private ImageSprite() {
	}

	public void drawFrame(Graphics gfx, int x, int y, int flags, int imageIndex,
			int extra, boolean extraFlag) {
		try {
			int mirror = 0;
			int transform = 0;
			// Horizontal mirroring is the XOR of the caller's bit 31 and the frame's bit 15, so
			// setting both cancels out. Bits 30 and 14 do the same vertically, and both mirrors
			// together give column 3.
			if ((flags >> 31 & 0x1 ^ flags >> 15 & 0x1) != 0) {
				mirror = 1;
			}
			if ((flags >> 30 & 0x1 ^ flags >> 14 & 0x1) != 0) {
				mirror = mirror > 0 ? 3 : 2;
			}
			int rawFlags = flags;
			int frame = flags & 0xFFF;
			int drawW = frameWidth[frame];
			int drawH = frameHeight[frame];
			// Bits 12 and 13 pick a row of transforms, whose entries are MIDP game Sprite
			// transform constants. The two quarter-turn rows swap the drawn width and height, so
			// the anchor shift below uses the rotated size.
			switch (rawFlags & 0x3000) {
			case 0:
				transform = transforms[0][mirror];
				break;
			case 4096:
				drawW = frameHeight[frame];
				drawH = frameWidth[frame];
				transform = transforms[3][mirror];
				break;
			case 8192:
				transform = transforms[2][mirror];
				break;
			case 12288:
				drawW = frameHeight[frame];
				drawH = frameWidth[frame];
				transform = transforms[1][mirror];
			}
			// A flipped frame is anchored at its right or bottom edge, so x moves left by the
			// drawn width.
			if ((rawFlags & 0x80000000) != 0) {
				x -= drawW;
			}
			if ((rawFlags & 0x40000000) != 0) {
				y -= drawH;
			}
			gfx.drawRegion(images[imageIndex], cropX[frame], cropY[frame],
					frameWidth[frame], frameHeight[frame], transform, x, y, Graphics.LEFT | Graphics.TOP);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Decodes the transform as drawFrame does, then limits the draw to where the frame meets the
	 * given clip rectangle.
	 */
	public void drawFrameRegion(Graphics gfx, int x, int y, int flags,
			int imageIndex, int extra, int clipX, int clipY, int clipW,
			int clipH) {
		try {
			int mirror = 0;
			int transform = 0;
			if ((flags >> 31 & 0x1 ^ flags >> 15 & 0x1) != 0) {
				mirror = 1;
			}
			if ((flags >> 30 & 0x1 ^ flags >> 14 & 0x1) != 0) {
				mirror = mirror > 0 ? 3 : 2;
			}
			int rawFlags = flags;
			int frame = flags & 0xFFF;
			int drawW = frameWidth[frame];
			int drawH = frameHeight[frame];
			switch (rawFlags & 0x3000) {
			case 0:
				transform = transforms[0][mirror];
				break;
			case 4096:
				drawW = frameHeight[frame];
				drawH = frameWidth[frame];
				transform = transforms[3][mirror];
				break;
			case 8192:
				transform = transforms[2][mirror];
				break;
			case 12288:
				drawW = frameHeight[frame];
				drawH = frameWidth[frame];
				transform = transforms[1][mirror];
			}
			if ((rawFlags & 0x80000000) != 0) {
				x -= drawW;
			}
			if ((rawFlags & 0x40000000) != 0) {
				y -= drawH;
			}
			// Nothing is drawn when the frame lies wholly off the 240 by 320 screen or wholly
			// outside the clip rectangle.
			if ((x > 240) || (x + drawW < 0) || (y > 320)
					|| (y + drawH < 0)) {
				return;
			}
			int visX = x;
			int visW = drawW;
			int visY = y;
			int visH = drawH;
			if ((x + drawW <= clipX) || (x >= clipX + clipW)
					|| (y + drawH <= clipY) || (y >= clipY + clipH)) {
				return;
			}
			// Example: x 10 and width 30 with a clip from 20, width 100, gives visX 20 and visW 30
			// - (20 - 10) = 20.
			if (visX < clipX) {
				visX = clipX;
				visW = drawW - (clipX - x);
			}
			if (x + drawW > clipX + clipW) {
				visW = clipX + clipW - visX;
			}
			if (visY < clipY) {
				visY = clipY;
				visH = drawH - (clipY - y);
			}
			if (y + drawH > clipY + clipH) {
				visH = clipY + clipH - visY;
			}
			// The whole region is drawn at x, y and the clip trims it; the clip is still set after
			// the call returns.
			gfx.setClip(visX, visY, visW, visH);
			gfx.drawRegion(images[imageIndex], cropX[frame], cropY[frame],
					frameWidth[frame], frameHeight[frame], transform, x, y, Graphics.LEFT | Graphics.TOP);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected static Sprite load(InputStream in, int id) {
		int index = id / 10;
		int subIndex = id % 10;
		ImageSprite sprite = new ImageSprite();
		try {
			// The stream holds a kind byte and the frame count. Then come, per frame, crop x and y
			// shorts and the width and height as unsigned bytes (0 to 255). An image-count byte
			// follows, and for more than one image a patch offset and length.
			sprite.kind = (short) ResourceReader.readByte(in);
			sprite.frameCount = ResourceReader.readShort(in);

			sprite.cropX = new short[sprite.frameCount];
			sprite.cropY = new short[sprite.frameCount];
			sprite.frameWidth = new short[sprite.frameCount];
			sprite.frameHeight = new short[sprite.frameCount];

			for (int n = 0; n < sprite.frameCount; n++) {
				sprite.cropX[n] = ResourceReader.readShort(in);
				sprite.cropY[n] = ResourceReader.readShort(in);
				sprite.frameWidth[n] = (short) ResourceReader.readByte(in);
				if (sprite.frameWidth[n] < 0) {
					sprite.frameWidth[n] += 256;
				}
				sprite.frameHeight[n] = (short) ResourceReader.readByte(in);
				if (sprite.frameHeight[n] < 0) {
					sprite.frameHeight[n] += 256;
				}
			}
			sprite.imageCount = ResourceReader.readByte(in);

			short patchOffset = 0;
			short patchLength = 0;
			byte[] patch = null;

			sprite.images = new Image[sprite.imageCount];

			if (sprite.imageCount > 1) {
				patchOffset = ResourceReader.readShort(in);
				patchLength = ResourceReader.readShort(in);
			}
			id = index;
			subIndex %= 10;
			// Id 23 reads its PNG bytes from entry 3 of /res/singlepng2.bin.
			byte[] pngData = ResourceReader.readEntryBytes("/res/singlepng" + id + ".bin", subIndex);

			// every further image is the first PNG with one block of bytes replaced
			for (int n = 0; n < sprite.imageCount; n++) {
				if (n > 0) {
					if (patch == null) {
						patch = new byte[patchLength];
					}
					// Patches are read from the same stream after the header, and they add up
					// because pngData is not restored between images.
					in.read(patch);
					System.arraycopy(patch, 0, pngData, patchOffset,
							patchLength);
				}
				sprite.images[n] = Image.createImage(pngData, 0,
						pngData.length);
			}
			patch = null;
			pngData = null;
			// On success the caller's stream is closed here; any exception returns null.
			in.close();
			in = null;
			sprite.imageWidth = sprite.images[0].getWidth();
			sprite.imageHeight = sprite.images[0].getHeight();
		} catch (Exception e) {
			sprite = null;
		}
		return sprite;
	}

	public void drawFrameAt(Graphics gfx, int x, int y, int flags, int imageIndex,
			int scale) {
		if (GameState.isDrawingSuspended()) {
			return;
		}
		try {
			int effect = 0;
			int rawFlags = flags;
			flags &= 0xFFF;
			// Sprite.mirrorBit is static and is overwritten on every call.
			Sprite.mirrorBit = rawFlags >> 31 & 0x1;
			if (Sprite.mirrorBit != 0) {

				effect |= 0x2000;
				// The scaled size is w + w*scale/230, so width 46 at scale 115 becomes 46 +
				// 46*115*100/23000 = 69. A mirrored frame shifts left by that amount.
				x -= frameWidth[flags]
						+ frameWidth[flags] * scale * 100 / 23000;
			}
			if ((x > 240)
					|| (x + frameWidth[flags] + frameWidth[flags] * scale
							* 100 / 23000 < 0) || (y > 320)
					|| (y + frameHeight[flags] + frameHeight[flags] * scale
							* 100 / 23000 < 0)) {
				return;
			}
			// drawStretched reads pixels from images[0] only.
			drawStretched(gfx, x, y,
					frameWidth[flags] + frameWidth[flags] * scale
							* 100 / 23000, frameHeight[flags] + frameHeight[flags]
							* scale * 100 / 23000, cropX[flags],
					cropY[flags], frameWidth[flags], frameHeight[flags], effect);
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println(" SptSetImage::draw() Err: "
					+ e + flags);
		}
	}

	/**
	 * Resizes a source region to targetW by targetH by nearest neighbour, one row at a time
	 * through getRGB and drawRGB. It first resets the clip to the full screen, so a clip left by
	 * drawFrameRegion does not cut it.
	 */
	private void drawStretched(Graphics gfx, int x, int y, int targetW,
			int targetH, int srcX, int srcY, int srcW, int srcH, int effect) {
		gfx.setClip(0, 0, 240, 320);
		if ((targetH <= 0) || (targetW <= 0)) {
			return;
		}
		int[] srcRow = new int[srcW];
		int[] dstRow = new int[targetW];

		int lastSrcY = -1;
		for (int row = 0; row < targetH; row++) {
			int rowSrcY = srcY + row * srcH / targetH;
			// A source row is fetched only when it changes. Scaling 10 rows to 20 maps target rows
			// 0 and 1 to srcY, so that row is read once.
			if (lastSrcY != rowSrcY) {
				images[0].getRGB(srcRow, 0, srcW, srcX, rowSrcY, srcW, 1);
				// this colour is treated as transparent
				for (int j = 0; j < srcRow.length; j++) {
					// Masking with 0xFFFFFF zeroes the alpha byte, so drawRGB with processAlpha
					// true leaves those pixels out.
					if (srcRow[j] == -11451340) {
						srcRow[j] &= 0xFFFFFF;
					}
				}
			}
			int srcCol = 0;
			if ((effect & 0x2000) == 0) {
				for (int j = 0; j < targetW; j++) {
					srcCol = j * srcW / targetW;
					dstRow[j] = srcRow[srcCol];
				}
			} else {
				for (int j = 0; j < targetW; j++) {
					srcCol = j * srcW / targetW;
					// Mirrored output reads source columns from the right end.
					dstRow[j] = srcRow[srcRow.length - 1 - srcCol];
				}
			}

			lastSrcY = rowSrcY;
			// Rows above the screen are skipped. For x below 0 the first -x pixels are dropped: x
			// -5 and width 20 draws 15 pixels from dstRow[5] at x 0.
			if ((y + row >= 0) && (x >= 0)) {
				gfx.drawRGB(dstRow, 0, targetW, x, y + row, targetW, 1,
						true);
			} else if ((x < 0) && (y + row >= 0)) {
				gfx.drawRGB(dstRow, 0 - x, targetW + x, 0, y + row, targetW
						+ x, 1, true);
			}
		}
	}

	/**
	 * Draws a frame narrowed by progress pixels, with its height cut in proportion and the offset
	 * dirX, dirY scaled by the same remaining fraction.
	 */
	public void drawClipped(Graphics gfx, int x, int y, int dirX, int dirY,
			int flags, int imageIndex, int progress) {
		if (GameState.isDrawingSuspended()) {
			return;
		}
		try {
			int effect = 0;
			int rawFlags = flags;

			flags &= 0xFFF;
			Sprite.mirrorBit = rawFlags >> 31 & 0x1;
			// The clamp keeps at least one pixel of width: progress 50 on a frame 40 wide becomes
			// 39.
			if (progress >= frameWidth[flags]) {
				progress = frameWidth[flags] - 1;
			}
			int progressY = (frameHeight[flags] * progress) / frameWidth[flags];
			if (Sprite.mirrorBit != 0) {
				effect |= 0x2000;
				x -= frameWidth[flags] - progress;
			}
			if ((x > 240) || (x + (frameWidth[flags] - progress) < 0)
					|| (y > 320) || (y + frameHeight[flags] - progressY < 0)) {
				return;
			}
			// Example: width 40, height 20 and progress 10 give progressY 5 and a 30 by 15 draw,
			// and dirX 8 becomes 8*30/40 = 6.
			drawStretched(gfx,
					x + (dirX * (frameWidth[flags] - progress) / frameWidth[flags]),
					y + (dirY * (frameWidth[flags] - progress) / frameWidth[flags]),
					frameWidth[flags] - progress, frameHeight[flags] - progressY,
					cropX[flags], cropY[flags], frameWidth[flags],
					frameHeight[flags], effect);
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println(" SptSetImage::draw() Err: "
					+ e + flags);
		}
	}
}
