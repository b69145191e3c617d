/*
 * Plays real falls in the running game by holding keys, with helper methods inside the MIDlet that
 * read the board's fields, set the falling pair's types and place gems. One match against opponent
 * 1 covers a plain landing, a crash gem scoring, and losing when the well fills.
 */
package com.cytenia.alnoZa.main;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class GameplayTest {

	@Test
	public void crashGemsClearTheirColourScoreAndAFullWellLosesTheMatch() throws Exception {
		Phone.start();
		Phone.newGameAgainst(1);
		// playing holds once the board is in state 1 and a new pair falls near the top.
		Phone.await(GameplayTest.class, "playing");
		assertEquals("costume", Phone.inside(GameplayTest.class, "besideTheWell"));
		// the first pair: two crash gems that touch nothing of their colour
		Phone.inside(GameplayTest.class, "nextPair", new Integer(6), new Integer(7));
		// DOWN is held until a gem rests in row 12 of column 4 and the next pair falls.
		Phone.hold(Phone.DOWN);
		Phone.await(GameplayTest.class, "landedAndPlaying", new Integer(12));
		Phone.release(Phone.DOWN);
		// Column 4 reads top to bottom: the upper 7 rests on the lower 6, and no points were
		// scored.
		assertEquals("score 0, column 4: 7 6", Phone.inside(GameplayTest.class, "column4"));

		Phone.inside(GameplayTest.class, "dropCrashGemOnItsColour");
		Phone.hold(Phone.DOWN);
		Phone.await(GameplayTest.class, "scored");
		// The crash gem clears itself, the 1 it carries and the two 1s below, four cells for 40
		// points, leaving 7 and 6.
		assertEquals("score 40, column 4: 7 6", Phone.inside(GameplayTest.class, "column4"));

		// DOWN stays held, so pairs keep dropping until the board reaches state 3; select then
		// leads to character select.
		Phone.await(GameplayTest.class, "lost");
		Phone.release(Phone.DOWN);
		Phone.key(Phone.SELECT);
		Phone.awaitScreen("CharacterSelectScreen");
	}

	static Board board() throws Exception {
		return (Board) Phone.field(GameScreen.getInstance(), "console");
	}

	/** What the game screen shows at (103, 180): left of the score panel, right of the well. */
	static String besideTheWell() throws Exception {
		GameScreen game = GameScreen.getInstance();
		Image screen = Image.createImage(176, 208);
		game.paint(screen.getGraphics());
		return pixel(screen, 103, 180) == pixel((Image) Phone.field(game, "actorImage"), 97, 179) ? "costume" : "backdrop";
	}

	private static int pixel(Image image, int x, int y) {
		int[] rgb = new int[1];
		image.getRGB(rgb, 0, 1, x, y, 1, 1);
		return rgb[0];
	}

	static boolean playing() throws Exception {
		Actor[] movers = (Actor[]) Phone.field(board(), "movers");
		// movers[0] is the lower gem of the falling pair; y < 60 means it is still near the top.
		return board().state == 1 && movers[0].isMoving() && movers[0].getY() < 60;
	}

	static boolean landedAndPlaying(Integer row) throws Exception {
		return board().cellTypes[row.intValue()][4] != 0 && playing();
	}

	static void nextPair(Integer lower, Integer upper) throws Exception {
		Actor[] movers = (Actor[]) Phone.field(board(), "movers");
		movers[0].setType(lower.byteValue());
		movers[1].setType(upper.byteValue());
	}

	/** Two plain 1s on top of column 4; the falling pair becomes a 1 on a crash gem of 1. */
	static void dropCrashGemOnItsColour() throws Exception {
		Board board = board();
		int top = 0;
		// Finds the first filled cell of column 4 from the top; the two cells above it take the
		// 1s, so at least two rows must be empty.
		while (top < 13 && board.cellTypes[top][4] == 0) {
			top++;
		}
		board.cellTypes[top - 1][4] = 1;
		board.cellTypes[top - 2][4] = 1;
		nextPair(new Integer(5), new Integer(1));
	}

	static boolean scored() throws Exception {
		return board().getScore() > 0;
	}

	static String column4() throws Exception {
		Board board = board();
		String column = "";
		// Only filled cells are listed, top to bottom, each after a space.
		for (int row = 0; row < 13; row++) {
			if (board.cellTypes[row][4] != 0) {
				column += " " + board.cellTypes[row][4];
			}
		}
		return "score " + board.getScore() + ", column 4:" + column;
	}

	static boolean lost() throws Exception {
		return board().state == 3;
	}
}
