package com.quadalio.Santa;

import java.util.Vector;
import render.Image;

public final class CollisionChecker {
	public int layerIndex;
	public int startY;
	public int bottomY;
	public int topY;
	public Image image;
	public int drawOffsetX;

	/**
	 * World y of the tile: with 50 rows, row 10 gives 800 + bottomY.
	 */
	private void setRect(ParamSet param, int row, int col) {
		param.values[0] = col * 20;
		param.values[1] = GameContext.instance.tileMap[layerIndex].length * 20 - row * 20 + bottomY;
		param.values[2] = 20;
		param.values[3] = 20;
	}

	private boolean isZeroByte(byte b) {
		return b == 0;
	}

	/**
	 * Maps the y-up box to rows counted down from topY. Rows outside the map or on a spawn slot
	 * are skipped. A zero byte is reported as solid with alpha 1.
	 */
	public final void collectCollisions(Vector collisions, int x, int y, int width, int height) {
		int[] bounds = GameUtils.tileRange(x, topY - (y + height - 1), width,
				height, 20, 20);
		for (int row = bounds[1]; row <= bounds[3]; row++) {
			if (GameUtils.isRowOutOfRange(row,
					GameContext.instance.tileMap[layerIndex])) {
				continue;
			}
			if (GameContext.instance.isSpawnSlot(topY - row * 20)) {
				continue;
			}
			for (int col = bounds[0]; col <= bounds[2]; col++) {
				if (GameUtils.isIndexOutOfRange(col,
						GameContext.instance.tileMap[layerIndex][row])) {
					continue;
				}
				if (isZeroByte(GameContext.instance.tileMap[layerIndex][row][col])) {
					ParamSet param = new ParamSet();
					param.alpha = 1;
					setRect(param, row, col);
					collisions.addElement(param);
				}
			}
		}
	}

	public final boolean testCell(int x, int y) {
		return GameUtils.isWithinSpan(x, y, bottomY, topY);
	}

	public final boolean testCellEdge(int x, int y) {
		return GameUtils.isWithinSpanInclusive(x, y, bottomY, topY);
	}

	public final boolean testRegion(int x, int y) {
		return GameUtils.bothBelow(bottomY, topY, x, y);
	}
}
