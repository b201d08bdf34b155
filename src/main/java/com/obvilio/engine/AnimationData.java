/*
 * Loads multi-part animations by id, keeps them in a static cache, and draws them through a Sprite
 * renderer. loadAnimation parses one entry of a packed file into two tables. Frames are lists of
 * part ids with signed byte offsets. Poses are runs of frame indices, each pose with a rectangle.
 * It then loads the Sprite chosen by the entry's style byte. Each draw method takes the action
 * from the low 16 bits of flags and, with a pose step, picks a frame. It hands every part of that
 * frame to the renderer, and the top two flag bits mirror the offsets and are passed along with
 * the part id.
 */
package com.obvilio.engine;

import com.obvilio.util.ResourceReader;

import java.io.InputStream;

import javax.microedition.lcdui.Graphics;

public class AnimationData {
	/**
	 * Last level given for each id; it has as many slots as cache, so ids run from 0 to 299.
	 */
	private static int[] levels = new int[300];
	/**
	 * An entry stays here once parsed and is returned to every later caller of loadAnimation and
	 * getAnimation.
	 */
	private static AnimationData[] cache = new AnimationData[300];
	private short frameCount;
	/**
	 * Per frame, the number of parts; partIds, offsetX and offsetY hold that many entries for the
	 * frame.
	 */
	private short[] partCounts;
	private short[][] partIds;
	private byte[][] offsetX;
	private byte[][] offsetY;
	private short poseCount;
	private short[] poseSizes;
	/**
	 * Per pose, the frame index used at each step, stored unsigned so from 0 to 255.
	 */
	private short[][] poseParts;
	/**
	 * Per pose, four signed bytes: x, y, width and height.
	 */
	public byte[][] poseRects;
	/**
	 * Left, top, right and bottom of the whole animation, in that order.
	 */
	public short[] bounds = new short[4];
	/**
	 * Unsigned style byte from the file, passed to Sprite.loadSprite and Sprite.setLock.
	 */
	private short styleId;
	private Sprite renderer;
	int animationId;

	private AnimationData() {
	}

	public final short getPoseCount() {
		return poseCount;
	}

	public final int getAnimationId() {
		return animationId;
	}

	public final Sprite getRenderer() {
		return renderer;
	}

	/**
	 * An index outside poseSizes is caught and printed, and 0 is returned.
	 */
	public final short getPoseSize(int pose) {
		try {
			return poseSizes[pose];
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	public final void drawPose(Graphics gfx, int x, int y, int flags, int pose,
			int imageIndex) {
		// the two top bits of flags mirror the parts horizontally / vertically
		int flipX = flags & 0x80000000;
		int flipY = flags & 0x40000000;
		int action = flags & 0xFFFF;
		try {
			// poseParts is indexed first by the action, then by the step, which yields the frame
			// whose parts are drawn.
			short frame = poseParts[action][pose];
			int parts = partCounts[frame];
			short[][] ids = partIds;
			byte[][] dxs = offsetX;
			byte[][] dys = offsetY;
			Sprite sprite = renderer;
			for (int p = 0; p < parts; p++) {
				// The short is sign-extended and then masked to 24 bits, so the flip bits ORed in
				// below stay separate; an id of -1 becomes 0xFFFFFF.
				int part = ids[frame][p] & 0xFFFFFF;
				int dx = dxs[frame][p];
				// Mirroring negates the offset around the anchor, so a part at dx 5 lands at x -
				// 5.
				if (flipX != 0) {
					dx = -dx;
				}
				int dy = dys[frame][p];
				if (flipY != 0) {
					dy = -dy;
				}
				sprite.drawRegion(gfx, x + dx, y + dy, part | flipX | flipY, imageIndex, 0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Walks the parts the same way as drawPose, but draws through drawFrameRegion with the clip
	 * rectangle and catches nothing here.
	 */
	public final void drawPoseClipped(Graphics gfx, int x, int y, int flags,
			int pose, int imageIndex, int clipX, int clipY, int clipW, int clipH) {
		int flipX = flags & 0x80000000;
		int flipY = flags & 0x40000000;
		int action = flags & 0xFFFF;
		short frame = poseParts[action][pose];
		int parts = partCounts[frame];
		for (int p = 0; p < parts; p++) {
			int part = partIds[frame][p] & 0xFFFFFF;
			int dx = offsetX[frame][p];
			if (flipX != 0) {
				dx = -dx;
			}
			int dy = offsetY[frame][p];
			if (flipY != 0) {
				dy = -dy;
			}
			renderer.drawFrameRegion(gfx, x + dx, y + dy, part | flipX | flipY, imageIndex,
					0, clipX, clipY, clipW, clipH);
		}
	}

	public void drawPoseScaled(Graphics gfx, int x, int y, int flags, int pose,
			int imageIndex, int scale) {
		int flipX = flags & 0x80000000;
		int flipY = flags & 0x40000000;
		short frame = poseParts[(flags & 0xFFFF)][pose];
		int parts = partCounts[frame];
		try {
			for (int p = 0; p < parts; p++) {
				int part = partIds[frame][p] & 0xFFFFFF;
				int dx = offsetX[frame][p];
				// Example: an x offset of 23 at scale 230 gives 23*230*100/23000 = 23, so the part
				// sits 46 from the anchor.
				int scaledDx = 0;
				int scaledDy = 0;
				// the offsets grow by scale / 230 of their size
				scaledDx = offsetX[frame][p] * scale * 100 / 23000;
				scaledDy = offsetY[frame][p] * scale * 100 / 23000;
				if (flipX != 0) {
					dx = -dx;
					scaledDx = -scaledDx;
				}
				dx += scaledDx;
				int dy = offsetY[frame][p];
				if (flipY != 0) {
					dy = -dy;
				}
				dy += scaledDy;
				renderer.drawFrameAt(gfx, x + dx, y + dy, part | flipX | flipY, imageIndex,
						scale);
			}
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("ID : " + animationId);
		}
	}

	/**
	 * The anchor and the mirrored offset go to drawClipped separately, with scale as the last
	 * argument; ImageSprite.drawClipped shrinks the offset by the fraction of width still shown.
	 */
	public void drawPoseRaw(Graphics gfx, int x, int y, int flags, int pose,
			int imageIndex, int scale) {
		int flipX = flags & 0x80000000;
		int flipY = flags & 0x40000000;
		short frame = poseParts[(flags & 0xFFFF)][pose];
		int parts = partCounts[frame];
		try {
			for (int p = 0; p < parts; p++) {
				int part = partIds[frame][p] & 0xFFFFFF;
				int dx = offsetX[frame][p];
				if (flipX != 0) {
					dx = -dx;
				}
				int dy = offsetY[frame][p];
				if (flipY != 0) {
					dy = -dy;
				}
				renderer.drawClipped(gfx, x, y, dx, dy, part | flipX | flipY, imageIndex, scale);
			}
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("ID : " + animationId);
		}
	}

	/**
	 * A stored level of 1 is never overwritten, yet Sprite.setLock still gets the new level.
	 * cache[id] must already be filled.
	 */
	public static void setLevel(int id, int level) {
		if (levels[id] != 1) {
			levels[id] = level;
		}
		Sprite.setLock(cache[id].styleId, level);
	}

	public static AnimationData loadAnimation(int id, int level) {
		// Ids that arrive as signed bytes are mapped back, so -56 becomes 200; -1 means no
		// animation.
		if (id < -1) {
			id += 256;
		} else if (id == -1) {
			return null;
		}
		if (cache[id] != null) {
			setLevel(id, level);
			return cache[id];
		}
		AnimationData anim = new AnimationData();
		try {
			anim.animationId = id;
			// Ten animations share a file: id 23 reads entry 3 of /res/singleani2.bin.
			int index = id / 10;
			int subIndex = id % 10;
			InputStream in = ResourceReader.openEntry("/res/singleani" + index + ".bin", subIndex);

			// leading byte is not used
			ResourceReader.readByte(in);

			// The layout after the skipped byte is a style byte and a frame count. Then comes a
			// part count per frame, and per part an id short plus x and y offset bytes.
			anim.styleId = (short) ResourceReader.readByte(in); // styleID
			if (anim.styleId < 0) {
				anim.styleId += 256;
			}
			anim.frameCount = ResourceReader.readShort(in);

			anim.partCounts = new short[anim.frameCount];
			anim.partIds = new short[anim.frameCount][];
			anim.offsetX = new byte[anim.frameCount][];
			anim.offsetY = new byte[anim.frameCount][];
			for (int k = 0; k < anim.frameCount; k++) {
				anim.partCounts[k] = ResourceReader.readShort(in);
				anim.partIds[k] = new short[anim.partCounts[k]];
				anim.offsetX[k] = new byte[anim.partCounts[k]];
				anim.offsetY[k] = new byte[anim.partCounts[k]];
				for (int j = 0; j < anim.partCounts[k]; j++) {
					anim.partIds[k][j] = ResourceReader.readShort(in);
					anim.offsetX[k][j] = ResourceReader.readByte(in);
					anim.offsetY[k][j] = ResourceReader.readByte(in);
				}
			}
			// Next come the pose count and, per pose, four rectangle bytes, a step count and that
			// many unsigned frame bytes. Four bound shorts close the entry.
			anim.poseCount = ResourceReader.readShort(in);
			anim.poseRects = new byte[anim.poseCount][4];
			anim.poseSizes = new short[anim.poseCount];
			anim.poseParts = new short[anim.poseCount][];
			for (int k = 0; k < anim.poseCount; k++) {
				anim.poseRects[k][0] = ResourceReader.readByte(in);
				anim.poseRects[k][1] = ResourceReader.readByte(in);
				anim.poseRects[k][2] = ResourceReader.readByte(in);
				anim.poseRects[k][3] = ResourceReader.readByte(in);
				anim.poseSizes[k] = ResourceReader.readShort(in);
				anim.poseParts[k] = new short[anim.poseSizes[k]];
				for (int j = 0; j < anim.poseSizes[k]; j++) {
					anim.poseParts[k][j] = (short) ResourceReader.readByte(in);
					if (anim.poseParts[k][j] < 0) {
						anim.poseParts[k][j] += 256;
					}
				}
			}
			anim.bounds[0] = ResourceReader.readShort(in);
			anim.bounds[1] = ResourceReader.readShort(in);
			anim.bounds[2] = ResourceReader.readShort(in);
			anim.bounds[3] = ResourceReader.readShort(in);

			// An exception before this point leaves the cache untouched and returns null.
			cache[id] = anim;
			in.close();
			in = null;
			anim.renderer = Sprite.loadSprite(anim.styleId, level);

			levels[id] = level;
		} catch (Exception e) {
			anim = null;
		}
		return anim;
	}

	/**
	 * A missing entry is loaded at level 2; a cached one is returned without changing its level.
	 */
	public static AnimationData getAnimation(int id) {
		if ((cache.length <= id) || (cache[id] == null)) {
			return loadAnimation(id, 2);
		}
		return cache[id];
	}

	public int getPoseX(int pose) {
		try {
			return poseRects[pose][0];
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	public int getPoseY(int pose) {
		try {
			return poseRects[pose][1];
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	public int getBoundLeft() {
		return bounds[0];
	}

	public int getBoundTop() {
		return bounds[1];
	}

	public int getPoseWidth(int pose) {
		try {
			return poseRects[pose][2];
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * Unlike the other pose getters, a bad index throws here instead of returning 0.
	 */
	public int getPoseHeight(int pose) {
		return poseRects[pose][3];
	}

	public int getBoundRight() {
		return bounds[2];
	}

	public int getBoundBottom() {
		return bounds[3];
	}

	// Frame bounds relative to the anchor, taken from the pose rectangle of the frame.
	int getLeft(int frame) {
		return getPoseX(frame);
	}

	int getTop(int frame) {
		return getPoseY(frame);
	}

	int getRight(int frame) {
		// Example: a pose at x -10 with width 20 has its right edge at 10.
		return getPoseX(frame) + getPoseWidth(frame);
	}

	int getBottom(int frame) {
		return getPoseY(frame) + getPoseHeight(frame);
	}
}
