/*
 * Runs the attacks of opponents 0, 1, 2 and 4 on the running game's board, reached through
 * Phone.inside so each scenario body executes in the MIDlet's class loader. Each scenario builds
 * the bottom rows with board, lets the chosen opponent's timer schedule its attack through attack,
 * then checks the cells right after the attack and again after a number of tick calls. row turns a
 * board row into a string, so a whole row is checked with one assertion.
 */
package com.cytenia.alnoZa.main;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The attacks each opponent sends (action 100 + its index), run on the game's own board while the
 * title shows, so that only these calls move it.
 */
public class BoardLogicTest {

	/**
	 * Runs once for the class, so every test here shares one running MIDlet and its one board.
	 */
	@BeforeClass
	public static void startPhone() throws Exception {
		Phone.start();
		Phone.await(Phone.class, "titleReady");
	}

	@Test
	public void aCounterRowLandsAndTurnsBackIntoGems() throws Exception {
		// The test method only hands over; the scenario runs inside the MIDlet, where Board and
		// BoardLogic are the game's own classes.
		Phone.inside(BoardLogicTest.class, "counterRow");
	}

	@Test
	public void aScrollPushesTheWellUpAndBack() throws Exception {
		Phone.inside(BoardLogicTest.class, "scroll");
	}

	@Test
	public void aBombTakesAwayTheBlockItHitsUntilItsTimerRunsOut() throws Exception {
		Phone.inside(BoardLogicTest.class, "bomb");
	}

	@Test
	public void frozenGemsThawBackToTheirColour() throws Exception {
		Phone.inside(BoardLogicTest.class, "freeze");
	}

	/**
	 * Each string is one row, and the last string is row 12, the bottom: three strings fill rows
	 * 10, 11 and 12 (13 - 3 + i). The shared board is reset and its pending work cleared first.
	 */
	private static Board board(String... bottomRows) throws Exception {
		Board board = GameplayTest.board();
		board.reset();
		board.clearPending();
		for (int i = 0; i < bottomRows.length; i++) {
			for (int c = 0; c < 8; c++) {
				char ch = bottomRows[i].charAt(c);
				// '.' writes 0 and a digit its value, so only types 0 to 9 can be written this
				// way.
				board.cellTypes[13 - bottomRows.length + i][c] = (byte) (ch == '.' ? 0 : ch - '0');
			}
		}
		board.rebuildOverlay();
		return board;
	}

	/** Lets the opponent's timer run out, then runs the attack it schedules. */
	private static BoardLogic attack(Board board, int opponent) throws Exception {
		BoardLogic logic = (BoardLogic) Phone.field(board, "dropper");
		logic.setLevel(opponent);
		// -1 means nothing is pending; the assertion below then expects this opponent's action,
		// e.g. 102 for opponent 2.
		while (logic.getPendingAction() == -1) {
			logic.updateTimers();
		}
		assertEquals(100 + opponent, logic.getPendingAction());
		logic.runPendingAction();
		return logic;
	}

	private static void tick(BoardLogic logic, int times) {
		for (int i = 0; i < times; i++) {
			logic.tick();
		}
	}

	/**
	 * Eight types joined by single spaces with none at the end, e.g. "1 2 3 4 0 0 0 0".
	 */
	private static String row(Board board, int row) {
		StringBuffer sb = new StringBuffer();
		for (int c = 0; c < 8; c++) {
			sb.append(board.cellTypes[row][c]).append(c < 7 ? " " : "");
		}
		return sb.toString();
	}

	static void counterRow() throws Exception {
		// The 2 in column 0 makes that column's counter rest on row 11, while the other seven land
		// on row 12.
		Board board = board("2.......");
		BoardLogic logic = attack(board, 0);
		BlockBoard falling = board.getBlockBoard();
		assertEquals(8, falling.count);
		while (falling.count != 0) {
			falling.update();
		}
		assertEquals("2 100 100 100 100 100 100 100", row(board, 12));
		assertEquals("100 0 0 0 0 0 0 0", row(board, 11));
		StringBuffer colours = new StringBuffer();
		for (int c = 0; c < 8; c++) {
			int r = c == 0 ? 11 : 12;
			// Each landed counter starts at 6, and its subtype is kept to check the colour it
			// turns into.
			assertEquals(6, board.cellCounts[r][c]);
			colours.append(board.cellSubtypes[r][c]);
		}
		// Five ticks leave the counter in place; the sixth turns each counter into its saved
		// subtype and drops its count to 0.
		tick(logic, 5);
		assertEquals(100, board.cellTypes[11][0]);
		tick(logic, 1);
		for (int c = 0; c < 8; c++) {
			int r = c == 0 ? 11 : 12;
			assertEquals(colours.charAt(c) - '0', board.cellTypes[r][c]);
			assertEquals(0, board.cellCounts[r][c]);
		}
	}

	static void scroll() throws Exception {
		Board board = board(
				"44......",
				"44......",
				"1234....");
		// A 2 x 2 slot over the 4s in rows 10-11, columns 0-1.
		board.slots.addElement(new int[] {10, 0, 2, 2});
		BoardLogic logic = attack(board, 1);
		assertEquals("4 4 0 0 0 0 0 0", row(board, 10));
		assertEquals("1 2 3 4 0 0 0 0", row(board, 11));
		assertEquals("101 101 101 101 101 101 101 101", row(board, 12));
		// The attack pushes a row of 101s in at the bottom, moving every row, and the slot's top,
		// up by one, from 10 to 9.
		assertEquals(9, ((int[]) board.slots.elementAt(0))[0]);
		tick(logic, 5);
		assertEquals("4 4 0 0 0 0 0 0", row(board, 11));
		assertEquals("1 2 3 4 0 0 0 0", row(board, 12));
		assertEquals(10, ((int[]) board.slots.elementAt(0))[0]);
	}

	static void bomb() throws Exception {
		String full = "33333333";
		// Eight full rows of 3 fill rows 5 to 12, and one 8 x 8 slot covers all 64 cells.
		Board board = board(full, full, full, full, full, full, full, full);
		int[] block = {5, 0, 8, 8};
		board.slots.addElement(block);
		board.rebuildOverlay();
		BoardLogic logic = attack(board, 2);
		int bombs = 0;
		int held = 0;
		for (int r = 5; r < 13; r++) {
			for (int c = 0; c < 8; c++) {
				bombs += board.cellTypes[r][c] == 102 ? 1 : 0;
				held += board.cellTypes[r][c] == 112 ? 1 : 0;
			}
		}
		// 4 bombs and 60 held cells make up all 64 cells, and the slot is taken away.
		assertEquals(4, bombs);
		assertEquals(60, held);
		assertEquals(0, board.slots.size());
		tick(logic, 5);
		for (int r = 5; r < 13; r++) {
			// replaceAll("", " ") puts a space around each character and trim drops the outer two,
			// giving the "3 3 3 3 3 3 3 3" form of row.
			assertEquals(full.replaceAll("", " ").trim(), row(board, r));
		}
		assertEquals(1, board.slots.size());
		// assertEquals on an int[] compares by equals, which for arrays is identity, so the very
		// array added above must come back.
		assertEquals(block, board.slots.elementAt(0));
	}

	static void freeze() throws Exception {
		Board board = board("12341234");
		// Opponent 4's attack freezes every gem of the bottom row as 104; six ticks thaw each back
		// to its colour.
		BoardLogic logic = attack(board, 4);
		assertEquals("104 104 104 104 104 104 104 104", row(board, 12));
		tick(logic, 6);
		assertEquals("1 2 3 4 1 2 3 4", row(board, 12));
	}
}
