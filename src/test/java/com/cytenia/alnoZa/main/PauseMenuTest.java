/*
 * Walks the pause menu from the game, the title and character select, with keys and with the
 * platform's pauseApp, checking by identity that the same screen object comes back.
 */
package com.cytenia.alnoZa.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class PauseMenuTest {

	@Test
	public void thePauseMenuLeadsBackToTheGameHelpTitleSelectOrOut() throws Exception {
		Phone.start();
		Phone.newGameAgainst(1);
		Phone.await(GameplayTest.class, "playing");
		// Held to compare by identity: resuming must return this screen object, not a new one.
		Object game = Phone.inside(PauseMenuTest.class, "screen");

		Phone.key(Phone.SOFT_LEFT);
		assertEquals("PauseMenu", Phone.screen());
		// The first item resumes, and the board is back in state 1.
		Phone.key(Phone.SELECT);
		assertSame(game, Phone.inside(PauseMenuTest.class, "screen"));
		assertEquals(new Integer(1), Phone.inside(PauseMenuTest.class, "boardState"));

		Phone.key(Phone.SOFT_LEFT);
		// Item 1 opens the help MenuScreen; down and select there return to the game.
		Phone.choose(1);
		assertEquals("MenuScreen", Phone.screen());
		Phone.key(Phone.DOWN);
		Phone.key(Phone.SELECT);
		assertSame(game, Phone.inside(PauseMenuTest.class, "screen"));

		// A pause from the platform opens the same menu, and the right soft key resumes.
		MIDletBridge.getMIDletAccess().pauseApp();
		assertEquals("PauseMenu", Phone.screen());
		Phone.key(Phone.SOFT_RIGHT);
		assertSame(game, Phone.inside(PauseMenuTest.class, "screen"));

		Phone.key(Phone.SOFT_LEFT);
		// Item 3 leads to character select, and item 3 of its pause menu returns to the same
		// select screen.
		Phone.choose(3);
		Phone.awaitScreen("CharacterSelectScreen");
		Phone.await(Phone.class, "selectReady");
		Object select = Phone.inside(PauseMenuTest.class, "screen");
		Phone.key(Phone.SOFT_LEFT);
		Phone.choose(3);
		assertSame(select, Phone.inside(PauseMenuTest.class, "screen"));

		Phone.key(Phone.SOFT_LEFT);
		// Item 2 goes to the title; from a pause there, item 4 ends the MIDlet.
		Phone.choose(2);
		Phone.await(Phone.class, "titleReady");

		MIDletBridge.getMIDletAccess().pauseApp();
		Phone.choose(4);
		assertNull(Phone.midlet());
	}

	@Test
	public void pausedOverTheTitleTheMenuReturnsToTheTitle() throws Exception {
		Phone.start();
		Phone.await(Phone.class, "titleReady");
		Object title = Phone.inside(PauseMenuTest.class, "screen");
		MIDletBridge.getMIDletAccess().pauseApp();
		// Over the title, item 2 returns to the title screen and help's right soft key comes back
		// to it as well.
		Phone.choose(2);
		assertSame(title, Phone.inside(PauseMenuTest.class, "screen"));

		MIDletBridge.getMIDletAccess().pauseApp();
		Phone.choose(1);
		assertEquals("MenuScreen", Phone.screen());
		Phone.key(Phone.SOFT_RIGHT);
		assertSame(title, Phone.inside(PauseMenuTest.class, "screen"));
		// GameFlow's private state is a byte, 1 again after returning.
		assertEquals(new Byte((byte) 1), Phone.inside(PauseMenuTest.class, "state"));
	}

	static Object state() throws Exception {
		return Phone.field(GameFlow.class, "state");
	}

	static Object screen() {
		return GameFlow.getScreen();
	}

	static Object boardState() throws Exception {
		return new Integer(GameplayTest.board().state);
	}
}
