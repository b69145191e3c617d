/*
 * Drives the title menu items, new game, continue, help, about and exit, from a MIDlet restarted
 * before each test. The helpers store and read progress through GameFlow and read the menu
 * screens' private fields.
 */
package com.cytenia.alnoZa.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Before;
import org.junit.Test;

public class TitleMenuTest {

	/**
	 * Runs before each test, so each starts from a new MIDlet at a loaded title.
	 */
	@Before
	public void startAtTheTitle() throws Exception {
		Phone.start();
		Phone.await(Phone.class, "titleReady");
	}

	@Test
	public void newGameForgetsProgressAndTellsTheStoryFirst() throws Exception {
		// Player 3 with opponents 2 and 5 beaten, then player 3 set as after a match.
		Phone.inside(TitleMenuTest.class, "saveProgress", new Integer(3), "25");
		Phone.inside(TitleMenuTest.class, "afterAMatch", new Integer(3));
		Phone.key(Phone.SELECT);
		// Starting a new game clears the snapshot and sets the player to -1.
		assertEquals("snap null, player -1", Phone.inside(TitleMenuTest.class, "progress"));
		// a key during the countdown changes the choice no more
		Phone.key(Phone.DOWN);
		Phone.await(Phone.class, "storyScrolls");
		Phone.key(Phone.SELECT);
		// One select past the story stays on the title screen; a second leads to character select.
		assertEquals("SquareGameScreen", Phone.screen());
		Phone.key(Phone.SELECT);
		Phone.awaitScreen("CharacterSelectScreen");
		// The select screen opens with no character chosen.
		assertEquals(Boolean.FALSE, Phone.inside(TitleMenuTest.class, "characterChosen"));
	}

	@Test
	public void continueWithNothingSavedOpensAFreshCharacterSelect() throws Exception {
		assertEquals("snap null, player -1", Phone.inside(TitleMenuTest.class, "progress"));
		Phone.choose(1);
		Phone.awaitScreen("CharacterSelectScreen");
		assertEquals(Boolean.FALSE, Phone.inside(TitleMenuTest.class, "characterChosen"));
	}

	@Test
	public void helpScrollsItsPageAndReturnsToTheTitle() throws Exception {
		// Item 2 is help; select opens page 1 with no scroll.
		Phone.choose(2);
		Phone.awaitScreen("MenuScreen");
		Phone.key(Phone.SELECT);
		assertEquals("page 1 at 0", Phone.inside(TitleMenuTest.class, "help"));
		Phone.key(Phone.DOWN);
		Phone.key(Phone.DOWN);
		Phone.key(Phone.UP);
		// Two downs and an up leave the page scrolled to 20.
		assertEquals("page 1 at 20", Phone.inside(TitleMenuTest.class, "help"));
		Phone.key(Phone.SELECT);
		// Select returns to page 0 and keeps the scroll; the right soft key goes back to the
		// title.
		assertEquals("page 0 at 20", Phone.inside(TitleMenuTest.class, "help"));
		Phone.key(Phone.SOFT_RIGHT);
		assertEquals("SquareGameScreen", Phone.screen());
	}

	@Test
	public void aboutScrollsAndReturnsToTheTitle() throws Exception {
		Phone.choose(3);
		Phone.awaitScreen("MenuScreen");
		Phone.key(Phone.DOWN);
		// Item 3 is about; one down scrolls it to 10, and select returns to the title.
		assertEquals(new Integer(10), Phone.inside(TitleMenuTest.class, "aboutScroll"));
		Phone.key(Phone.SELECT);
		assertEquals("SquareGameScreen", Phone.screen());
	}

	@Test
	public void exitDestroysTheMidlet() throws Exception {
		// Item 4 ends the MIDlet, so midlet() finds none.
		Phone.choose(4);
		assertNull(Phone.midlet());
	}

	static void saveProgress(Integer player, String beaten) {
		GameFlow.savePlayer(player.intValue());
		for (int i = 0; i < beaten.length(); i++) {
			// Each digit of beaten is one opponent index saved in turn, e.g. "25" saves 2, then 5.
			GameFlow.saveSnapshot(beaten.charAt(i) - '0');
			GameFlow.readSnapshot();
		}
	}

	static void afterAMatch(Integer player) {
		GameFlow.setPlayerState(player.intValue(), false);
	}

	static String progress() {
		return "snap " + GameFlow.readSnapshot() + ", player " + GameFlow.playerIndex;
	}

	static Boolean characterChosen() throws Exception {
		// hasSaved is the select screen's flag that a character was already chosen.
		return (Boolean) Phone.field(GameFlow.getScreen(), "hasSaved");
	}

	static String chosen() {
		return "character " + CharacterSelectScreen.selectedIndex + ", beaten " + ResourceLoader.getInstance().beaten;
	}

	static String help() throws Exception {
		Screen menu = GameFlow.getScreen();
		return "page " + Phone.field(menu, "menuState") + " at " + Phone.field(menu, "scrollY");
	}

	static Object aboutScroll() throws Exception {
		return Phone.field(GameFlow.getScreen(), "aboutScrollY");
	}
}
