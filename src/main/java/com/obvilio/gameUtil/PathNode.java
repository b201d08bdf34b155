/*
 * Grid cell in a breadth-first path search, holding byte coordinates and the node it was reached
 * from, so a path is rebuilt by following parent links. expand pushes walkable neighbours not
 * already in the PathQueue.
 */
package com.obvilio.gameUtil;

import com.obvilio.engine.TileMapLayer;

class PathNode {
	byte x;
	byte y;
	PathNode parent;

	PathNode(int x, int y, PathNode parent) {
		this.x = (byte) x;
		this.y = (byte) y;
		this.parent = parent;
	}

	boolean matches(int i, int j) {
		return x == i && y == j;
	}

	void expand(TileMapLayer layer, PathQueue queue) {
		// Direction 0 is y - 1, 1 is x + 1, 2 is y + 1 and 3 is x - 1.
		for (int dir = 0; dir < 4; dir++) {
			int nx = x + deltaX(dir);
			int ny = y + deltaY(dir);
			if (!layer.isWalkable(nx, ny)) continue;
			if (queue.hasPosition(nx, ny)) continue;
			queue.push(new PathNode(nx, ny, this));
		}
	}

	private final int deltaX(int d) {
		switch (d) {
			case 1: return 1;
			case 3: return -1;
			default: return 0;
		}
	}

	private final int deltaY(int d) {
		switch (d) {
			case 0: return -1;
			case 2: return 1;
			default: return 0;
		}
	}
}
