package com.cytenia.alnoZa.util;

import java.util.Vector;

/**
 * The match rules of the 13 x 8 well. Grids are [row][column]; cell types are 0 empty, 1-4 a
 * plain gem, 5-8 a crash gem of colour type - 4, 9 the diamond, 100 and up special cells that
 * take part in no match. A piece is byte[]{row, column, type}, a slot int[]{row, column, width,
 * height}, and a removed cell int[]{row, column, type, group}.
 */
public final class MatchResolver {
	private static final int ROWS = 13;
	private static final int COLUMNS = 8;
	/** points for each removed cell */
	private static final int CELL_POINTS = 10;
	/** up, down, left, right */
	private static final int[] ROW_STEPS = {-1, 1, 0, 0};
	private static final int[] COLUMN_STEPS = {0, 0, -1, 1};

	private int scoreGain;
	private int groupId;

	/**
	 * Writes each piece's type into the grid.
	 */
	public final void markMatches(Vector pieces, byte[][] cellTypes, int[][] cellIds) {
		for (int i = 0; i < pieces.size(); i++) {
			byte[] piece = (byte[]) pieces.elementAt(i);
			cellTypes[piece[0]][piece[1]] = piece[2];
		}
	}

	/**
	 * Clears every crash gem that touches its colour, with all the cells joined to it, then turns
	 * each run of one plain colour, at least 2 x 2 and in no slot, into a new slot.
	 */
	public final Vector collectMatches(Vector slots, byte[][] cellTypes, int[][] cellIds) {
		Vector removed = new Vector();
		clearCrashGems(removed, slots, cellTypes, cellIds);

		for (int row = 0; row < ROWS; row++) {
			for (int col = 0; col < COLUMNS; col++) {
				int type = cellTypes[row][col];
				if (type < 1 || type > 4 || slotAt(slots, row, col) != null) {
					continue;
				}
				int width = 1;
				while (col + width < COLUMNS && isFree(slots, cellTypes, row, col + width, type)) {
					width++;
				}
				int height = 1;
				while (row + height < ROWS && isFreeSpan(slots, cellTypes, row + height, col, width, type)) {
					height++;
				}
				if (width >= 2 && height >= 2) {
					slots.addElement(new int[]{row, col, width, height});
				}
			}
		}
		return removed;
	}

	/**
	 * Lands the crash gems and diamonds of big (null finds nothing). A diamond does not stay: it
	 * clears itself and, when it rests on a colour, every cell of that colour as one group.
	 */
	public final Vector findSlotMatches(Vector big, Vector slots, byte[][] cellTypes, int[][] cellIds) {
		Vector removed = new Vector();
		if (big == null) {
			return removed;
		}
		for (int i = 0; i < big.size(); i++) {
			byte[] piece = (byte[]) big.elementAt(i);
			int row = piece[0];
			int col = piece[1];
			if (piece[2] != 9) {
				cellTypes[row][col] = piece[2];
				continue;
			}
			groupId++;
			removeCell(removed, slots, cellTypes, cellIds, row, col, 9);
			int color = colorAt(cellTypes, row + 1, col);
			if (color == 0) {
				continue;
			}
			for (int r = 0; r < ROWS; r++) {
				for (int c = 0; c < COLUMNS; c++) {
					if (colorOf(cellTypes[r][c]) == color) {
						removeCell(removed, slots, cellTypes, cellIds, r, c, cellTypes[r][c]);
					}
				}
			}
		}
		clearCrashGems(removed, slots, cellTypes, cellIds);
		return removed;
	}

	/**
	 * The points gained since the last call.
	 */
	public final int getScoreGain() {
		int gain = scoreGain;
		scoreGain = 0;
		return gain;
	}

	public final void reset() {
		scoreGain = 0;
		groupId = 0;
	}

	private void clearCrashGems(Vector removed, Vector slots, byte[][] cellTypes, int[][] cellIds) {
		for (int row = 0; row < ROWS; row++) {
			for (int col = 0; col < COLUMNS; col++) {
				int type = cellTypes[row][col];
				if (type < 5 || type > 8 || !touchesColor(cellTypes, row, col, type - 4)) {
					continue;
				}
				groupId++;
				// Cells are removed as they are reached, so each is taken once.
				Vector stack = new Vector();
				stack.addElement(new int[]{row, col});
				removeCell(removed, slots, cellTypes, cellIds, row, col, type);
				while (stack.size() != 0) {
					int[] cell = (int[]) stack.lastElement();
					stack.removeElementAt(stack.size() - 1);
					for (int d = 0; d < 4; d++) {
						int r = cell[0] + ROW_STEPS[d];
						int c = cell[1] + COLUMN_STEPS[d];
						if (colorAt(cellTypes, r, c) == type - 4) {
							stack.addElement(new int[]{r, c});
							removeCell(removed, slots, cellTypes, cellIds, r, c, cellTypes[r][c]);
						}
					}
				}
			}
		}
	}

	private void removeCell(Vector removed, Vector slots, byte[][] cellTypes, int[][] cellIds,
			int row, int col, int type) {
		removed.addElement(new int[]{row, col, type, groupId});
		cellTypes[row][col] = 0;
		cellIds[row][col] = 0;
		int[] slot = slotAt(slots, row, col);
		if (slot != null) {
			slots.removeElement(slot);
		}
		scoreGain += CELL_POINTS;
	}

	private boolean touchesColor(byte[][] cellTypes, int row, int col, int color) {
		for (int d = 0; d < 4; d++) {
			if (colorAt(cellTypes, row + ROW_STEPS[d], col + COLUMN_STEPS[d]) == color) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The colour of a cell, 0 outside the well.
	 */
	private static int colorAt(byte[][] cellTypes, int row, int col) {
		return row >= 0 && row < ROWS && col >= 0 && col < COLUMNS ? colorOf(cellTypes[row][col]) : 0;
	}

	/**
	 * 1-4 for a plain or crash gem, 0 for anything else.
	 */
	private static int colorOf(int type) {
		if (type >= 1 && type <= 4) {
			return type;
		}
		if (type >= 5 && type <= 8) {
			return type - 4;
		}
		return 0;
	}

	private boolean isFree(Vector slots, byte[][] cellTypes, int row, int col, int type) {
		return cellTypes[row][col] == type && slotAt(slots, row, col) == null;
	}

	private boolean isFreeSpan(Vector slots, byte[][] cellTypes, int row, int col, int width, int type) {
		for (int c = col; c < col + width; c++) {
			if (!isFree(slots, cellTypes, row, c, type)) {
				return false;
			}
		}
		return true;
	}

	private static int[] slotAt(Vector slots, int row, int col) {
		for (int i = 0; i < slots.size(); i++) {
			int[] slot = (int[]) slots.elementAt(i);
			if (row >= slot[0] && row < slot[0] + slot[3] && col >= slot[1] && col < slot[1] + slot[2]) {
				return slot;
			}
		}
		return null;
	}
}
