/*
 * Runs the timed board events: updateTimers raises a pending action every 800 of its calls, chosen
 * as 100 + level, and runPendingAction applies it to grids shared with Board. Later, tick expires
 * the marked cells and hands their saved values back to Board.resolveMatches. The grids are
 * Board's own cellTypes, cellSubtypes and cellCounts arrays, so every write here changes the board
 * directly. A marked cell holds an action code or 112 in cells, the value it covered in
 * savedValues and a countdown in timers; when the countdown reaches zero, clearCell restores or
 * undoes the effect. updateTimers also drives the countdown and shake effects.
 */
package com.cytenia.alnoZa.main;

import java.util.Vector;

/**
 * This class contains the algorithms of the game,
 * it also serves as an action executer.
 */
public final class BoardLogic {
	//Actions and effects
	private static final byte ACT_NEWROW       = 100;
	/**
	 * Each code is 100 plus the level that raises it. ACT_NEWROW, ACT_SCROLL, ACT_BOMB and
	 * ACT_FROZEN also serve as cell markers that clearCell recognises.
	 */
	private static final byte ACT_SCROLL       = 101;
	private static final byte ACT_BOMB         = 102;
	private static final byte ACT_ROTATE       = 103;
	private static final byte ACT_FROZEN       = 104;
	private static final byte ACT_LEVELUP_EFCT = 105;
	private static final byte ACT_PAUSE_EFCT   = 106;
	private static final byte ACT_SWELLUP      = 107;
	private static final byte ACT_DEFLATE      = 108;

	/** Ticks between two actions, per difficulty */
	private static final int[] delays = {800, 800, 800};
	/** The number of cells shuffled, per difficulty */
	private static final int[] levelSteps = {8, 16, 24};
	/** current operation*/
	private byte pendingAction = -1;
	/**
	 * The value a marked cell covered, handed back by clearCell and then zeroed.
	 */
	private byte[][] savedValues;
	/** The overlay grid*/
	public byte[][] overlayGrid;
	/**
	 * Countdown in ticks per cell: tick decrements every nonzero entry and calls clearCell when it
	 * reaches zero.
	 */
	private byte[][] timers;
	/**
	 * Indexed [row][column] over 13 rows and 8 columns.
	 */
	private byte[][] cells;
	/** rows moved by a scroll */
	private int shiftHeight = 1;

	/**
	 * updateTimers calls since startCountdown, or -1 when idle.
	 */
	private int phaseTimer;
	private int delayCounter;
	private int effectTimer;
	/**
	 * Scratch list of {row, column, value} byte triples for Board.resolveMatches, emptied before
	 * each use.
	 */
	private Vector pendingPieces;

	private int level;
	/**
	 * Indexes delays and levelSteps, so only 0 to 2 are valid.
	 */
	private byte difficulty;

	/** whether the slots removed by a bomb have been put back */
	public boolean linked;

	/** slots removed by a bomb */
	public Vector changes;
	private Board gameField;
	private BlockBoard blockBoard;

	/** ticks since the last action */
	private int tickCount;

	/**
	 * Binding UI component
	 * @param board The UI component
	 */
	public BoardLogic(final Board board) {
		gameField = board;
		blockBoard = gameField.getBlockBoard();
		// These are Board's arrays themselves, not copies, so effects written here show up on the
		// board with no hand-off.
		savedValues = gameField.cellSubtypes;
		timers = gameField.cellCounts;
		cells = gameField.cellTypes;
		phaseTimer = -1;
		effectTimer = -1;
		pendingPieces = new Vector();
		linked = false;
		changes = new Vector();
		pendingAction = -1;
	}

	public final byte getPendingAction() {
		return pendingAction;
	}

	public final void setLevel(final int l) {
		level = l;
	}

	public final void setDifficulty(final byte d) {
		difficulty = d;
	}

	/**
	 * Codes without a case, such as a level above 8 or -1 when nothing is pending, do nothing but
	 * are still cleared.
	 */
	public final void runPendingAction() {
		switch (pendingAction) {
			case ACT_NEWROW:
				addNewRow();
				break;
			case ACT_SCROLL:
				scrollBoard();
				break;
			case ACT_FROZEN:
				freezeCells();
				break;
			case ACT_BOMB:
				dropBomb();
				break;
			case ACT_ROTATE:
				scramblePieces();
				break;
			case ACT_LEVELUP_EFCT:
				startShake();
				break;
			case ACT_PAUSE_EFCT:
				startPause();
				break;
			case ACT_SWELLUP:
				startCountdown();
				break;
			case ACT_DEFLATE:
				fillRandomRow();
				break;
			default:
				break;
		}
		pendingAction = -1;
		gameField.setShowFlash(true);
	}

	private void addNewRow() {
		gameField.setPhase((byte) 1);
		blockBoard.spawnRow(1);
	}

	private void scramblePieces() {
		pendingPieces.removeAllElements();
		// Shuffles the values of the chosen cells among themselves: piece i targets position i
		// with the value read from position order[i], so with order {2,0,1} cell 0 receives cell
		// 2's value. All values are read before resolveMatches writes any of them.
		Vector positions = gameField.pickRandomCells(levelSteps[difficulty]);
		byte[] order = randomPermutation(positions.size());
		for (int i = 0; i < order.length; i++) {
			byte[] from = (byte[]) positions.elementAt(order[i]);
			byte[] to = (byte[]) positions.elementAt(i);
			pendingPieces.addElement(new byte[]{to[0], to[1], cells[from[0]][from[1]]});
		}
		if (pendingPieces.size() != 0) {
			gameField.resolveMatches(pendingPieces, null);
		}
	}

	private void dropBomb() {
		// Top-left corner of a 2x2 blast covering rows tr..tr+1 and columns tc..tc+1; these ranges
		// keep the blast inside the 13x8 grid.
		int tr = GameUtils.randomInt(5, 11);
		int tc = GameUtils.randomInt(0, 6);
		overlayGrid = new byte[13][8];
		for (int x = tr; x < tr + 2; x++) {
			for (int y = tc; y < tc + 2; y++) {
				// A slot hit by the blast is removed whole and kept in changes for clearCell to
				// put back. Its whole area (tile[3] rows from tile[0], tile[2] columns from
				// tile[1]) gets its value saved, marker 112 and a 5-tick countdown.
				int[] tile = gameField.removeSlotAt(x, y);
				if (tile != null && tile.length != 0) {
					changes.addElement(tile);
					for (int dx = tile[0]; dx < tile[0] + tile[3]; dx++) {
						for (int dy = tile[1]; dy < tile[1] + tile[2]; dy++) {
							savedValues[dx][dy] = cells[dx][dy];
							overlayGrid[dx][dy] = gameField.overlay[dx][dy];
							timers[dx][dy] = 5;
							cells[dx][dy] = 112;
							gameField.cellIds[dx][dy] = 0;
							gameField.overlay[dx][dy] = 0;
						}
					}
				} else if (cells[x][y] < 100) {
					savedValues[x][y] = cells[x][y];
					timers[x][y] = 5;
				}
				// Every blast cell ends as ACT_BOMB, replacing the 112 it got if it lay inside a
				// removed slot.
				cells[x][y] = ACT_BOMB;
				gameField.cellIds[x][y] = 0;
			}
		}
	}

	private void scrollBoard() {
		// Rows move up by shiftHeight in ascending order, so each source row is copied before it
		// is overwritten.
		for (int x = shiftHeight; x < 13; x++) {
			for (int y = 0; y < 8; y++) {
				cells[x - shiftHeight][y] = cells[x][y];
				gameField.cellIds[x - shiftHeight][y] = gameField.cellIds[x][y];
				gameField.overlay[x - shiftHeight][y] = gameField.overlay[x][y];
			}
		}
		// The loop runs backwards so that removeElementAt does not skip the next slot; slots
		// pushed above row 0 are discarded.
		for (int t = gameField.slots.size() - 1; t >= 0; t--) {
			int[] tile = (int[]) gameField.slots.elementAt(t);
			tile[0] -= shiftHeight;
			System.out.println(tile[0]);
			if (tile[0] >= 0) {
				gameField.slots.setElementAt(tile, t);
			} else {
				gameField.slots.removeElementAt(t);
			}
		}
		for (int x = 13 - shiftHeight; x < 13; x++) {
			for (int y = 0; y < 8; y++) {
				cells[x][y] = 101;
				gameField.cellIds[x][y] = 0;
				gameField.overlay[x][y] = 0;
			}
		}
		// Only the first new cell gets a countdown (timers[12][0] when shiftHeight is 1); when it
		// expires, clearCell shifts the board back down.
		timers[13 - shiftHeight][0] = 5;
	}

	private void freezeCells() {
		// Each returned cell saves its value, becomes ACT_FROZEN and thaws after 6 ticks.
		Vector positions = gameField.pickRandomCells(8);
		for (int i = 0; i < positions.size(); i++) {
			byte[] idx = (byte[]) positions.elementAt(i);
			gameField.cellCounts[idx[0]][idx[1]] = 6;
			gameField.cellSubtypes[idx[0]][idx[1]] = cells[idx[0]][idx[1]];
			cells[idx[0]][idx[1]] = ACT_FROZEN;
			gameField.cellIds[idx[0]][idx[1]] = 0;
		}
	}

	private void startCountdown() {
		// Ignored while a countdown runs; updateTimers calls setLevel(1) after 200 of its calls.
		if (phaseTimer == -1) {
			phaseTimer = 0;
			gameField.setLevel(-1);
		}
	}

	private void startPause() {
		// tick keeps the board paused for four calls (5 to 1) and unpauses on the fifth, when the
		// counter reaches 0.
		delayCounter = 5;
	}

	private void startShake() {
		if (effectTimer == -1) {
			effectTimer = 0;
			gameField.shake();
		}
	}

	/**
	 * Fill a random row.
	 * @see Board#resolveMatches(java.util.Vector, java.util.Vector)
	 */
	private void fillRandomRow() {
		pendingPieces.removeAllElements();
		// Rewrites all 8 columns of one random row with the values 1,2,3,4,1,2,3,4 (col % 4 + 1),
		// removing any slot there first.
		byte randomRow = (byte) GameUtils.randomInt(0, 12);
		for (byte col = 0; col < 8; col++) {
			gameField.removeSlotAt(randomRow, col);
			pendingPieces.addElement(new byte[]{randomRow, col, (byte)(col % 4 + 1)});
		}
		if (pendingPieces.size() != 0) {
			gameField.resolveMatches(pendingPieces, null);
		}
		gameField.setPhase((byte) 1);
		blockBoard.beginFall();
	}

	/**
	 * Advance the board state by one logic frame.
	 */
	public final void tick() {
		// Expired cells queue their values here, and the whole batch goes to resolveMatches after
		// the full scan.
		pendingPieces.removeAllElements();
		for (int row = 0; row < 13; row++) {
			for (int col = 0; col < 8; col++) {
				if (timers[row][col] != 0) {
					timers[row][col]--;
					if (timers[row][col] == 0) {
						clearCell(row, col);
					}
				}
			}
		}
		if (pendingPieces.size() != 0) {
			gameField.resolveMatches(pendingPieces, null);
			pendingPieces.removeAllElements();
		}
		if (delayCounter != 0) {
			delayCounter--;
			if (delayCounter == 0) {
				gameField.setPaused(false);
			} else {
				gameField.setPaused(true);
				return;
			}
		}
	}

	private void clearCell(final int row, final int col) {
		switch (cells[row][col]) {
			case ACT_BOMB:
				if (savedValues[row][col] > 0) {
					pendingPieces.addElement(new byte[]{(byte) row, (byte) col, savedValues[row][col]});
				}
				savedValues[row][col] = 0;
				cells[row][col] = 0;
				// Removed slots are restored when the first bomb cell expires; linked stays true
				// until Board.update or reset() clears it.
				if (!linked) {
					for (int i = 0; i < changes.size(); i++) {
						gameField.slots.addElement(changes.elementAt(i));
					}
					changes.removeAllElements();
					linked = true;
				}
				break;
			// Reverse of scrollBoard: rows move down by shiftHeight, copied bottom-up so that no
			// source row is overwritten first, and the top shiftHeight rows are emptied.
			case ACT_SCROLL:
				for (int x = 13 - shiftHeight - 1; x >= 0; x--) {
					for (int y = 0; y < 8; y++) {
						cells[x + shiftHeight][y] = cells[x][y];
						gameField.cellIds[x + shiftHeight][y] = gameField.cellIds[x][y];
						gameField.overlay[x + shiftHeight][y] = gameField.overlay[x][y];
					}
				}
				for (int t = gameField.slots.size() - 1; t >= 0; t--) {
					int[] tile = (int[]) gameField.slots.elementAt(t);
					tile[0] += shiftHeight;
					if (tile[0] >= 0) {
						gameField.slots.setElementAt(tile, t);
					} else {
						gameField.slots.removeElementAt(t);
					}
				}
				for (int x = 0; x < shiftHeight; x++) {
					for (int y = 0; y < 8; y++) {
						cells[x][y] = 0;
						gameField.cellIds[x][y] = 0;
						gameField.overlay[x][y] = 0;
					}
				}
				break;
			// Only the saved value is queued; the marker in cells is not cleared here.
			case ACT_NEWROW:
				pendingPieces.addElement(new byte[]{(byte) row, (byte) col, savedValues[row][col]});
				savedValues[row][col] = 0;
				break;
			case ACT_FROZEN:
				pendingPieces.addElement(new byte[]{(byte) row, (byte) col, savedValues[row][col]});
				savedValues[row][col] = 0;
				break;
			// 112 marks the rest of a slot area removed by dropBomb.
			case 112:
				if (savedValues[row][col] > 0) {
					pendingPieces.addElement(new byte[]{(byte) row, (byte) col, savedValues[row][col]});
				}
				savedValues[row][col] = 0;
				cells[row][col] = 0;
				break;
			default:
				break;
		}
	}

	/**
	 * Step internal animation timers.
	 */
	public final void updateTimers() {
		// tickCount keeps counting while an action is pending, so the next action is raised 800
		// calls after the previous one, or at once if that one was run later than that.
		tickCount++;
		if (phaseTimer != -1) {
			phaseTimer++;
			if (phaseTimer >= 200) {
				phaseTimer = -1;
				gameField.setLevel(1);
			}
		}
		if (effectTimer != -1) {
			effectTimer++;
			if (effectTimer < 100) {
				gameField.shake();
			} else {
				effectTimer = -1;
				gameField.resetOffset();
			}
		}
		if (pendingAction == -1) {
			if (tickCount >= delays[difficulty]) {
				// For example, level 2 gives 102, ACT_BOMB.
				pendingAction = (byte) (100 + level);
				gameField.setShowAlert(true);
				tickCount = 0;
			}
		}
	}

	/**
	 * Returns 0..length-1 in random order by redrawing until an unused value comes up; length 0
	 * gives an empty array.
	 */
	private byte[] randomPermutation(final int length) {
		byte[] result = new byte[length];
		boolean[] exists = new boolean[length];
		int value;
		for (int i = 0; i < length; i++) {
			do {
				value = GameUtils.randomInt(0, length - 1);
			} while (exists[value]);
			exists[value] = true;
			result[i] = (byte) value;
		}
		return result;
	}

	/**
	 * Reset runtime state.
	 */
	public final void reset() {
		// delayCounter, changes, shiftHeight and the grids are left unchanged.
		pendingAction = -1;
		linked = false;
		tickCount = 0;
		phaseTimer = -1;
		effectTimer = -1;
	}
}
