/*
 * Tests MatchResolver on a 13-row by 8-column well of byte colour codes, built from strings by
 * well() and read back by bottom() in the same notation. collectMatches and findSlotMatches clear
 * cells in place and return int arrays that start with row, column and colour. Runs are kept as
 * slots in the shared Vector until a landed piece, given as {row, column, colour}, clears them.
 * Gains are read through getScoreGain.
 */
package com.cytenia.alnoZa.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.Vector;

import org.junit.Test;

public class MatchResolverTest {
	private final MatchResolver resolver = new MatchResolver();
	private final Vector slots = new Vector();
	/**
	 * Same shape as the well; every resolver call receives it.
	 */
	private final int[][] ids = new int[13][8];

	/** The bottom rows of the well, one digit a cell ('.' empty). */
	private static byte[][] well(String... bottomRows) {
		byte[][] cells = new byte[13][8];
		for (int i = 0; i < bottomRows.length; i++) {
			for (int c = 0; c < 8; c++) {
				char ch = bottomRows[i].charAt(c);
				// Rows are packed against the bottom: with four strings the first goes to row 9
				// and the last to row 12. For example, "5......." as the first of four puts colour
				// 5 at cells[9][0].
				cells[13 - bottomRows.length + i][c] = (byte) (ch == '.' ? 0 : ch - '0');
			}
		}
		return cells;
	}

	private static String bottom(byte[][] cells, int rows) {
		StringBuffer sb = new StringBuffer();
		// Reads only the last rows rows and ends each with '|', so a two-row result looks like
		// "........|...2422.|".
		for (int r = 13 - rows; r < 13; r++) {
			for (int c = 0; c < 8; c++) {
				sb.append(cells[r][c] == 0 ? "." : String.valueOf(cells[r][c]));
			}
			sb.append('|');
		}
		return sb.toString();
	}

	private static Vector pieces(int[][] pieces) {
		Vector v = new Vector();
		for (int i = 0; i < pieces.length; i++) {
			// Each {row, column, colour} triple is narrowed to bytes, the layout the resolver
			// reads pieces in.
			v.addElement(new byte[] {(byte) pieces[i][0], (byte) pieces[i][1], (byte) pieces[i][2]});
		}
		return v;
	}

	@Test
	public void crashGemsClearWhatTheirColourJoins() {
		byte[][] cells = well(
				"5.......",
				"2.....2.",
				".55.1...",
				"..11.5..");
		Vector removed = resolver.collectMatches(slots, cells, ids);
		// The top 5 has no 1 beside it and the right 5 touches a 1 only diagonally; the left 5
		// joins the 1s below through the other 5, as one group in the order found.
		assertEquals("5.......|2.....2.|....1...|.....5..|", bottom(cells, 4));
		// Rows 11 and 12 are the third and fourth well strings: {11, 1, 5, 1} is the 5 at column 1
		// of ".55.1...".
		int[][] expected = {{11, 1, 5, 1}, {11, 2, 5, 1}, {12, 2, 1, 1}, {12, 3, 1, 1}};
		assertEquals(expected.length, removed.size());
		for (int i = 0; i < expected.length; i++) {
			assertArrayEquals(expected[i], (int[]) removed.elementAt(i));
		}
		assertEquals(40, resolver.getScoreGain());
		// Four cleared cells give 40, and the second read returns 0, so reading the gain also
		// resets it.
		assertEquals(0, resolver.getScoreGain());
	}

	@Test
	public void runsOfOneColourBecomeSlotsUntilCleared() {
		byte[][] cells = well(
				"333.44..",
				"33.2422.");
		resolver.markMatches(pieces(new int[][] {{12, 2, 3}}), cells, ids);
		resolver.collectMatches(slots, cells, ids);
		assertEquals(1, slots.size());
		assertArrayEquals(new int[] {11, 0, 3, 2}, (int[]) slots.elementAt(0));
		resolver.collectMatches(slots, cells, ids);
		// A second collectMatches leaves the count at 1, so a run already held as a slot is not
		// added again.
		assertEquals(1, slots.size());

		Vector removed = resolver.findSlotMatches(pieces(new int[][] {{10, 0, 7}}), slots, cells, ids);
		assertEquals(0, slots.size());
		assertEquals(7, removed.size());
		// The colour 7 piece at row 10 clears every 3 and empties the slots, while the 44 and 2422
		// cells stay.
		assertEquals("........|....44..|...2422.|", bottom(cells, 3));
	}

	@Test
	public void theDiamondClearsTheColourItLandsOn() {
		byte[][] cells = well(
				"1...6..2",
				"2..11.22",
				"1.2.1.22");
		slots.addElement(new int[] {11, 6, 2, 2});
		// Both pieces have colour 9, and the hand-made slot above is for colour 2.
		Vector removed = resolver.findSlotMatches(pieces(new int[][] {{9, 7, 9}, {12, 3, 9}}), slots, cells, ids);
		assertEquals("1.......|...11...|1...1...|", bottom(cells, 3));
		assertEquals(0, slots.size());
		assertEquals(10, removed.size());
		assertArrayEquals(new int[] {9, 7, 9, 1}, (int[]) removed.elementAt(0));
		assertArrayEquals(new int[] {12, 3, 9, 2}, (int[]) removed.elementAt(9));
		assertEquals(100, resolver.getScoreGain());
		// Ten removed entries give 100, the same 10 per entry as the 40 for four cells. Passing
		// null pieces returns an empty Vector.
		assertEquals(0, resolver.findSlotMatches(null, slots, cells, ids).size());
	}

	@Test
	public void aLandedCrashGemClearsItsColourAndResetForgetsTheGain() {
		byte[][] cells = well("..33....");
		Vector removed = resolver.findSlotMatches(pieces(new int[][] {{12, 4, 7}, {12, 0, 8}}), slots, cells, ids);
		// The 3s go while the colour 8 piece stays in column 0.
		assertEquals("8.......|", bottom(cells, 1));
		assertEquals(3, removed.size());
		// Here the gain is never read first, so this shows that reset alone clears it.
		resolver.reset();
		assertEquals(0, resolver.getScoreGain());
	}
}
