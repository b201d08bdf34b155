/*
 * seed must run first with the start node; the search then loops on current, expanding it, and
 * advance. levelRemaining counts nodes left in the level being read, and when it reaches zero,
 * levelStart moves up to the previous level's mark, which frees older slots for reuse.
 */
package com.obvilio.gameUtil;

/**
 * Ring buffer of path nodes for a breadth-first search; it grows when the
 * write position catches up with the start of the oldest kept level.
 */
public class PathQueue {
	private PathNode[] nodes = new PathNode[100];
	private int readIndex, writeIndex;
	private int levelStart, levelMark, levelRemaining, nextLevelCount;

	/**
	 * Scans backward from the newest node down to levelStart, so the duplicate check covers only
	 * the levels still kept, not the whole search history.
	 */
	boolean hasPosition(int x, int y) {
		int i = writeIndex;
		do {
			i--;
			if (i < 0) i = nodes.length - 1;
			if (nodes[i].matches(x, y)) return true;
		} while (i != levelStart);
		return false;
	}

	PathNode current() {
		if (readIndex == writeIndex) return null;
		return nodes[readIndex];
	}

	void advance() {
		readIndex++;
		if (readIndex == nodes.length) readIndex = 0;
		levelRemaining--;
		if (levelRemaining == 0) {
			levelStart = levelMark;
			levelMark = readIndex;
			levelRemaining = nextLevelCount;
			nextLevelCount = 0;
		}
	}

	void seed(PathNode node) {
		levelStart = levelMark = 0;
		levelRemaining = 1;
		nextLevelCount = 0;
		nodes[writeIndex++] = node;
	}

	void push(PathNode node) {
		if (writeIndex == levelStart) grow();
		nextLevelCount++;
		nodes[writeIndex++] = node;
		if (writeIndex == nodes.length) writeIndex = 0;
	}

	/**
	 * Unrolls the ring so the kept data starts at 0: with 100 slots and levelStart 30, slots 30 to
	 * 99 move to 0 to 69 and 0 to 29 to 70 to 99, and writing resumes at 100 in the 150-slot
	 * array.
	 */
	private final void grow() {
		PathNode[] old = nodes;
		int oldLen = old.length;
		int newLen = oldLen + 50;
		nodes = new PathNode[newLen];
		System.arraycopy(old, levelStart, nodes, 0, oldLen - levelStart);
		System.arraycopy(old, 0, nodes, oldLen - levelStart, levelStart);
		readIndex -= levelStart;
		if (readIndex < 0) readIndex += oldLen;
		levelMark -= levelStart;
		if (levelMark < 0) levelMark += oldLen;
		writeIndex = oldLen;
		levelStart = 0;
	}
}
