package com.cytenia.alnoZa.main;

import AlnoZa.TESquare;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

/**
 * Static screen state machine. The byte codes passed to setState pick the screen: 0 character
 * select, 1 square game, 2 game, 3 pause, 4 story, 5 menu, 6 splash.
 */
public final class GameFlow {
	private static Screen currentScreen = null;
	public static Screen previousScreen = null;
	public static TESquare midlet = null;
	public static boolean paused = false;
	public static int playerIndex = -1;
	private static byte state = -1;
	public static byte lastState = -1;
	public static boolean playerWon = false;
	public static boolean loadingFlag = false;

	/**
	 * Acts only when the code changes, except that asking for 5 again still builds a fresh
	 * MenuScreen. Most branches release the outgoing screen before replacing it.
	 */
	public static final void setState(byte state) {
		if (state != GameFlow.state) {
			// This must run before the assignment so lastState holds the outgoing code. Case 0 and
			// resumeState rely on that.
			saveState();
			GameFlow.state = state;
			switch (state) {
			case 0:
				SoundManager.getInstance();
				currentScreen.release();
				// When coming back from the game (2), the stored string of beaten opponents and the
				// player index are reloaded. CharacterSelectScreen's constructor reads playerIndex, so
				// this must happen before it is built.
				if (lastState == 2) {
					readSnapshot();
					readPlayer();
				}
				currentScreen = new CharacterSelectScreen();
				System.gc();
				break;
			case 6:
				currentScreen = new SplashScreen();
				break;
			case 1:
				currentScreen.release();
				currentScreen = new SquareGameScreen();
				break;
			case 4:
				currentScreen.release();
				currentScreen = new StoryScreen();
				break;
			case 2:
				// The game screen is a reused singleton, so its resources are loaded before the
				// old screen is dropped.
				GameScreen.getInstance().loadResources();
				currentScreen.release();
				currentScreen = GameScreen.getInstance();
				break;
			case 3:
				// The outgoing screen is kept, not released, so resumeState can put it back.
				if (GameFlow.state != GameFlow.lastState) {
					GameFlow.previousScreen = currentScreen;
					currentScreen = new PauseMenu();
					System.gc();
				}
				break;
			// previousScreen is set only when empty, so opening the menu again keeps the first
			// underlying screen.
			case 5:
				if (previousScreen == null)
					previousScreen = currentScreen;
				currentScreen = new MenuScreen();
				break;
			}
		} else if (state == 5) {
			if (previousScreen == null)
				previousScreen = currentScreen;
			currentScreen = new MenuScreen();
		}
	}

	public static final Screen getScreen() {
		return currentScreen;
	}

	/**
	 * Appends the level digit to the stored string of beaten opponents when it is not already
	 * present. For example, beaten "03" and level 5 store "035".
	 */
	public static final void saveSnapshot(int level) {
		if (level < 0 && level > 9) {
			return;
		}
		System.out.println("addplayer: " + level);
		if (ResourceLoader.getInstance().beaten != null
				&& ResourceLoader.getInstance().beaten.indexOf("" + level) == -1) {
			writeRecord("snap", ResourceLoader.getInstance().beaten + level);
		} else if (ResourceLoader.getInstance().beaten == null) {
			writeRecord("snap", "" + level);
		}
	}

	/**
	 * A store that does not exist makes the open throw, and the exception is swallowed, so
	 * clearing twice is harmless. playerIndex is reset either way.
	 */
	public static final void clearSnapshot() {
		RecordStore rs = null;
		playerIndex = -1;
		try {
			rs = RecordStore.openRecordStore("snap", false);
			rs.closeRecordStore();
			RecordStore.deleteRecordStore("snap");
		} catch (Exception e) {
		}
	}

	public static final void savePlayer(int index) {
		writeRecord("player", index + "");
	}

	/**
	 * Each store holds exactly one record. Deleting and recreating the store gives the new record
	 * ID 1, which the readers fetch with getRecord(1). Any failure is silently ignored.
	 */
	private static void writeRecord(String name, String text) {
		RecordStore rs = null;
		try {
			// Opened and closed first because deleteRecordStore throws while the store is open in
			// this MIDlet.
			rs = RecordStore.openRecordStore(name, false);
			rs.closeRecordStore();
			RecordStore.deleteRecordStore(name);
		} catch (Exception e) {
		}
		try {
			rs = RecordStore.openRecordStore(name, true);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream daos = new DataOutputStream(baos);
			daos.writeUTF(text);
			byte[] buffer = baos.toByteArray();
			rs.addRecord(buffer, 0, buffer.length);
			daos.close();
			baos.close();
			rs.closeRecordStore();
		} catch (Exception e) {
			try {
				rs.closeRecordStore();
			} catch (Exception e1) {
			}
		}
	}

	/**
	 * Returns null when the store is missing or unreadable. Even then ResourceLoader.beaten is
	 * overwritten with that null.
	 */
	public static final String readSnapshot() {
		String value = null;
		RecordStore rs = null;
		try {
			rs = RecordStore.openRecordStore("snap", false);
			ByteArrayInputStream bais = new ByteArrayInputStream(
					rs.getRecord(1));
			DataInputStream dais = new DataInputStream(bais);
			value = dais.readUTF();
			dais.close();
			bais.close();
			rs.closeRecordStore();
			rs = null;
		} catch (Exception e) {
			// rs is still null if the open failed. The resulting exception is caught by the inner
			// catch.
			try {
				rs.closeRecordStore();
			} catch (Exception e1) {
			}
		}

		ResourceLoader.getInstance().beaten = value;
		return value;
	}

	/**
	 * On any failure, playerIndex keeps its previous value.
	 */
	public static final void readPlayer() {
		RecordStore rs = null;

		try {
			rs = RecordStore.openRecordStore("player", false);
			ByteArrayInputStream bais = new ByteArrayInputStream(
					rs.getRecord(1));
			DataInputStream dais = new DataInputStream(bais);
			playerIndex = Integer.valueOf(dais.readUTF()).intValue();
			dais.close();
			bais.close();
			rs.closeRecordStore();
			rs = null;
		} catch (Exception e) {
			try {
				rs.closeRecordStore();
			} catch (Exception e1) {
			}
		}
	}

	/**
	 * Restores the screen saved by state 3 without calling setState, so no new screen is built.
	 * true returns to the code from before the pause. false picks 2 or 1 from PauseMenu.savedState
	 * and otherwise leaves state unchanged.
	 */
	public static final void resumeState(boolean toLastState) {
		currentScreen.release();
		if (toLastState) {
			state = GameFlow.lastState;
			GameFlow.lastState = 3;
		} else {
			if (PauseMenu.savedState == 2)
				state = 2;
			else if (PauseMenu.savedState == 1)
				state = 1;
			GameFlow.lastState = 3;
		}
		currentScreen = previousScreen;
		if (currentScreen == null)
			currentScreen = new SquareGameScreen();
		previousScreen = null;
	}

	public static final void saveState() {
		GameFlow.lastState = state;
	}

	/**
	 * The number of characters in the beaten string, or 0 when none is stored.
	 */
	public static final int getSnapshotLength() {
		if (ResourceLoader.getInstance().beaten == null)
			return 0;
		return ResourceLoader.getInstance().beaten.length();
	}

	public static final void setPlayerState(int index, boolean won) {
		playerIndex = index;
		playerWon = won;
	}
}
