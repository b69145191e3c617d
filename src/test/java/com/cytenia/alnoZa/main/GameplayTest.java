package com.cytenia.alnoZa.main;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class GameplayTest {

	@Test
	public void aCrashGemClearsItsColourAndAFullWellLosesTheMatch() throws Exception {
		Phone.start();
		Phone.newGameAgainst(1);
		Phone.await(GameplayTest.class, "playing");
		Phone.inside(GameplayTest.class, "dropCrashGemOnItsColour");
		Phone.hold(Phone.DOWN);
		Phone.await(GameplayTest.class, "scored");
		assertEquals("score 40, column 4 empty", Phone.inside(GameplayTest.class, "column4"));

		Phone.await(GameplayTest.class, "lost");
		Phone.release(Phone.DOWN);
		Phone.key(Phone.SELECT);
		Phone.awaitScreen("CharacterSelectScreen");
	}

	static Board board() throws Exception {
		return (Board) Phone.field(GameScreen.getInstance(), "console");
	}

	static boolean playing() throws Exception {
		Actor[] movers = (Actor[]) Phone.field(board(), "movers");
		return board().state == 1 && movers[0].isMoving() && movers[0].getY() < 60;
	}

	/** Two plain 1s on the floor of column 4; the falling pair becomes a 1 on a crash gem of 1. */
	static void dropCrashGemOnItsColour() throws Exception {
		Board board = board();
		Actor[] movers = (Actor[]) Phone.field(board, "movers");
		board.cellTypes[12][4] = 1;
		board.cellTypes[11][4] = 1;
		movers[0].setDirection((byte) 5);
		movers[1].setDirection((byte) 1);
	}

	static boolean scored() throws Exception {
		return board().getScore() > 0;
	}

	static String column4() throws Exception {
		Board board = board();
		String column = "empty";
		for (int row = 0; row < 13; row++) {
			if (board.cellTypes[row][4] != 0 && row >= 9) {
				column = "holds " + board.cellTypes[row][4] + " at " + row;
			}
		}
		return "score " + board.getScore() + ", column 4 " + column;
	}

	static boolean lost() throws Exception {
		return board().state == 3;
	}
}
