/*
 * Drives a match to a win through the Phone harness, then checks the win story, skipping through
 * it, and the next match's opponent and target. The static helpers below are named as strings in
 * Phone.inside and Phone.await calls, so renaming one breaks those calls without any compile
 * error.
 */
package com.cytenia.alnoZa.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class WinStoryTest {

	@Test
	public void reachingTheTargetWinsTellsTheStoryAndRaisesTheNextTarget() throws Exception {
		Phone.start();
		Phone.newGameAgainst(1);
		winTheMatch();
		// beaten() prefixes GameFlow.readSnapshot(), so this expects the snapshot to read 1 after
		// beating opponent 1.
		assertEquals("beaten 1", Phone.inside(WinStoryTest.class, "beaten"));

		Phone.key(Phone.SELECT);
		Phone.awaitScreen("StoryScreen");
		String story = (String) Phone.inside(WinStoryTest.class, "story");
		// Either of the two texts is accepted, read from the story screen's textToType field.
		assertTrue(story, story.equals("Well played! The red knight wins this round.")
				|| story.equals("Victory for the red knight. The next rival waits."));
		Phone.key(Phone.SELECT);
		// This SELECT is expected to leave no characters still to type, and the next SELECT leaves
		// the story screen.
		assertEquals(new Integer(0), Phone.inside(WinStoryTest.class, "charsLeft"));
		Phone.key(Phone.SELECT);
		Phone.await(Phone.class, "selectReady");
		Phone.key(Phone.RIGHT);
		Phone.key(Phone.SELECT);
		assertEquals(new Integer(-1), Phone.inside(CharacterSelectTest.class, "pending"));
		Phone.chooseOpponent(1);
		// After the win, choosing an opponent should give opponent 2 with a target of 3000.
		assertEquals("opponent 2, target 3000", Phone.inside(CharacterSelectTest.class, "match"));
	}

	/** Brings the score within one landing of the target, then lands a crash gem on its colour. */
	static void winTheMatch() throws Exception {
		Phone.await(GameplayTest.class, "playing");
		Phone.inside(WinStoryTest.class, "oneLandingFromTheTarget");
		Phone.inside(GameplayTest.class, "dropCrashGemOnItsColour");
		// DOWN is held until the board reports the win and then released, so no held key carries
		// into the SELECT presses that follow.
		Phone.hold(Phone.DOWN);
		Phone.await(WinStoryTest.class, "won");
		Phone.release(Phone.DOWN);
	}

	static void oneLandingFromTheTarget() throws Exception {
		Board board = GameplayTest.board();
		java.lang.reflect.Field score = Board.class.getDeclaredField("score");
		score.setAccessible(true);
		// Writes the private score field by reflection, 10 short of the target, so that one
		// clearing landing can reach it.
		score.setInt(board, board.getTargetScore() - 10);
	}

	static boolean won() throws Exception {
		// Polled by Phone.await in winTheMatch until the board's state field equals 2.
		return GameplayTest.board().state == 2;
	}

	static String beaten() {
		return "beaten " + GameFlow.readSnapshot();
	}

	static Object story() throws Exception {
		return Phone.field(GameFlow.getScreen(), "textToType");
	}

	static Object charsLeft() throws Exception {
		return Phone.field(GameFlow.getScreen(), "charsRemaining");
	}
}
