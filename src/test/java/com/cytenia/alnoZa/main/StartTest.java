/*
 * Checks that the splash gives way to the title and that every image the title, the loader and the
 * board's sprite sheet hold has loaded.
 */
package com.cytenia.alnoZa.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class StartTest {

	@Test
	public void splashGivesWayToTheTitleOnceEverythingIsLoaded() throws Exception {
		Phone.start();
		// SplashScreen must show before the title, in that order.
		Phone.awaitScreen("SplashScreen");
		Phone.awaitScreen("SquareGameScreen");
		Phone.await(StartTest.class, "itemsInPlace");
		// missingImages returns "" only when no image slot is null.
		assertEquals("", Phone.inside(StartTest.class, "missingImages"));
	}

	static boolean itemsInPlace() throws Exception {
		return ResourceLoader.loaded && Integer.valueOf(1).equals(Phone.field(GameFlow.getScreen(), "itemsReady"));
	}

	/** Names every image the title and the game hold that did not load. */
	static String missingImages() throws Exception {
		StringBuffer missing = new StringBuffer();
		Screen title = GameFlow.getScreen();
		check(missing, "title", new Object[] {SquareGameScreen.titleImage, Phone.field(title, "backImage")});
		check(missing, "items", (Object[]) Phone.field(title, "itemImages"));
		ResourceLoader loader = ResourceLoader.getInstance();
		check(missing, "loader", new Object[] {loader.gsImage, loader.bigImage});
		check(missing, "actors", loader.actorImages);
		check(missing, "names", loader.nameImages);
		check(missing, "tiles", loader.tileImages);
		Board board = GameplayTest.board();
		// The sprite sheet holds one frame array per sequence, each checked as a group.
		Image[][] frames = (Image[][]) Phone.field(board.getSpriteSheet(), "frames");
		for (int i = 0; i < frames.length; i++) {
			check(missing, "game sequence " + i, frames[i]);
		}
		return missing.toString();
	}

	private static void check(StringBuffer missing, String what, Object[] images) {
		for (int i = 0; i < images.length; i++) {
			if (images[i] == null) {
				// Each null is named by group and index, e.g. "tiles 3; ".
				missing.append(what).append(' ').append(i).append("; ");
			}
		}
	}
}
