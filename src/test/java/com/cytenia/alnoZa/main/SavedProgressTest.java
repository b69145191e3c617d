/*
 * Wins a match with file record stores, restarts the MIDlet over the same stores, and checks that
 * continue shows the saved character and beaten opponent.
 */
package com.cytenia.alnoZa.main;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class SavedProgressTest {

	@Test
	public void aWinIsWhatContinueShowsInTheNextStart() throws Exception {
		// MicroEmulator keeps its file record stores under the user's home
		File home = Files.createTempDirectory("phone-home").toFile();
		// A fresh temporary home starts the stores empty, and the restart finds the same
		// directory.
		System.setProperty("user.home", home.getPath());
		Phone.start("--rms", "file");
		Phone.newGameAgainst(2);
		WinStoryTest.winTheMatch();

		Phone.start("--rms", "file");
		Phone.await(Phone.class, "titleReady");
		Phone.choose(1);
		Phone.await(Phone.class, "selectReady");
		assertEquals(Boolean.TRUE, Phone.inside(TitleMenuTest.class, "characterChosen"));
		// Opponent 2 was beaten, two steps right of character 0.
		assertEquals("character 0, beaten 2", Phone.inside(TitleMenuTest.class, "chosen"));
	}
}
