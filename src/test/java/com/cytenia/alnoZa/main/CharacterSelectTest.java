/*
 * Walks character select with key presses from a fresh MIDlet and reads the outcome through helper
 * methods run inside the game. The helpers read CharacterSelectScreen's statics, the screen's text
 * fields by reflection, and the player GameFlow keeps in storage.
 */
package com.cytenia.alnoZa.main;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CharacterSelectTest {

	@Test
	public void choosingACharacterThenAnOpponentStartsTheirMatch() throws Exception {
		Phone.start();
		Phone.newGame();
		Phone.await(Phone.class, "selectReady");
		// right once, down once, left twice wraps from column 1 to 3: character 7
		int[] keys = {Phone.RIGHT, Phone.DOWN, Phone.LEFT, Phone.LEFT};
		for (int i = 0; i < keys.length; i++) {
			Phone.key(keys[i]);
		}
		Phone.key(Phone.SELECT);
		// you reports both the cursor's character and the one GameFlow stored, so the choice must
		// already be saved.
		assertEquals("you 7, saved 7", Phone.inside(CharacterSelectTest.class, "you"));
		// Up from the character's cell and select picks opponent 3, whose intro and detail text
		// must show before the match starts.
		Phone.key(Phone.UP);
		Phone.key(Phone.SELECT);
		Phone.await(Phone.class, "detailShown");
		assertEquals("opponent 3: You are the night thief, ready to clear the well."
				+ " / I am the gold monk. Beat my score if you can!", Phone.inside(CharacterSelectTest.class, "texts"));
		Phone.key(Phone.SELECT);
		// Only the first 21 characters of the intro text are compared.
		assertEquals("The night thief steps", Phone.inside(CharacterSelectTest.class, "intro").toString().substring(0, 21));
		Phone.key(Phone.SELECT);
		Phone.awaitScreen("GameScreen");
		// The match that starts is against the pending opponent, with 2000 as its target score.
		assertEquals("opponent 3, target 2000", Phone.inside(CharacterSelectTest.class, "match"));
	}

	@Test
	public void withAllEightBeatenTheNinthIsOffered() throws Exception {
		Phone.start();
		Phone.await(Phone.class, "titleReady");
		// Player 0 with opponents 0 to 7 all beaten; item 1 of the title menu then opens character
		// select.
		Phone.inside(TitleMenuTest.class, "saveProgress", new Integer(0), "01234567");
		Phone.choose(1);
		Phone.await(Phone.class, "selectReady");
		Phone.key(Phone.LEFT);
		Phone.key(Phone.SELECT);
		// With all eight beaten, left and select leave opponent 8 pending.
		assertEquals(new Integer(8), Phone.inside(CharacterSelectTest.class, "pending"));
	}

	@Test
	public void withAllEightBeatenButNoCharacterSelectChoosesTheNinth() throws Exception {
		Phone.start();
		Phone.await(Phone.class, "titleReady");
		// player -1: no character chosen
		Phone.inside(TitleMenuTest.class, "saveProgress", new Integer(-1), "01234567");
		Phone.choose(1);
		Phone.await(Phone.class, "selectReady");
		Phone.key(Phone.SELECT);
		assertEquals("you 8, saved 8", Phone.inside(CharacterSelectTest.class, "you"));
	}

	static String you() {
		return "you " + CharacterSelectScreen.selectedIndex + ", saved " + readPlayer();
	}

	/**
	 * Reads the stored player into GameFlow.playerIndex, takes it, then puts the kept value back,
	 * so the check leaves the game's in-memory player as it was.
	 */
	private static int readPlayer() {
		int kept = GameFlow.playerIndex;
		GameFlow.readPlayer();
		int saved = GameFlow.playerIndex;
		GameFlow.playerIndex = kept;
		return saved;
	}

	static String texts() throws Exception {
		Screen select = GameFlow.getScreen();
		return "opponent " + CharacterSelectScreen.pendingId + ": " + Phone.field(select, "introText") + " / "
				+ Phone.field(select, "detailText");
	}

	static Object intro() throws Exception {
		return Phone.field(GameFlow.getScreen(), "introText");
	}

	static Object pending() {
		return new Integer(CharacterSelectScreen.pendingId);
	}

	static String match() throws Exception {
		Board board = GameplayTest.board();
		return "opponent " + CharacterSelectScreen.pendingId + ", target " + board.getTargetScore();
	}
}
