/*
 * Checks GameFlow's saved progress, read and written inside the running game: the stored player
 * and the snapshot string of beaten opponents.
 */
package com.cytenia.alnoZa.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class GameFlowTest {

	@Test
	public void progressRecordsReadWriteAndClear() throws Exception {
		Phone.start();
		Phone.await(Phone.class, "titleReady");
		Phone.inside(GameFlowTest.class, "records");
	}

	static void records() {
		assertNull(GameFlow.readSnapshot());
		assertNull(ResourceLoader.getInstance().beaten);
		// With no player stored, readPlayer leaves the in-memory index at 4.
		GameFlow.playerIndex = 4;
		GameFlow.readPlayer();
		assertEquals(4, GameFlow.playerIndex);
		GameFlow.clearSnapshot();
		// Clearing twice with nothing saved works, and clearing sets the player to -1.
		GameFlow.clearSnapshot();
		assertEquals(-1, GameFlow.playerIndex);

		GameFlow.saveSnapshot(3);
		assertEquals("3", GameFlow.readSnapshot());
		GameFlow.saveSnapshot(5);
		// Each beaten opponent adds its digit in order, "3" then "35".
		assertEquals("35", GameFlow.readSnapshot());
		// an opponent beaten again leaves the others beaten
		GameFlow.saveSnapshot(3);
		assertEquals("35", GameFlow.readSnapshot());
		assertEquals(2, GameFlow.getSnapshotLength());

		GameFlow.clearSnapshot();
		assertNull(GameFlow.readSnapshot());
		assertEquals(0, GameFlow.getSnapshotLength());
	}
}
