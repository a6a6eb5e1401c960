/*
 * Checks a first start's defaults. It then saves a music volume and one score, exits and
 * relaunches, and reads them back: the score sits at rank 0 and the rest of the table is still
 * empty.
 */
package com.quadalio.Santa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PersistenceTest extends GameRun {
	@Test
	public void settingsAndScoresAreReadBackOnTheNextStart() {
		launch().until("LevelSelectScreen", 20000);
		GameState fresh = GameState.instance;
		assertTrue(fresh.fresh);
		assertEquals(50, fresh.musicVolume);
		assertEquals(50, fresh.sfxVolume);
		for (LabelInfo entry : fresh.scores)
			assertNull(entry.name);
		// toMenu(2) picks the third language, which the relaunched state must report.
		host.toMenu(2);
		GameState.instance.musicVolume = 73;
		GameState.instance.addScore("ELF", 1234, 5);
		// Writes the record before the exit, so the relaunch reads these values from storage.
		GameState.instance.save();
		host.tap(170, 436);
		assertTrue(host.waitFor(() -> host.activity().isFinishing(), 3000));
		host.relaunch().until("PauseScreen", 20000);
		GameState read = GameState.instance;
		assertEquals(2, read.language);
		assertEquals(73, read.musicVolume);
		assertEquals("ELF", read.scores[0].name);
		assertEquals(1234, read.scores[0].score);
		assertEquals(5, read.scores[0].level);
		assertNull(read.scores[1].name);
	}
}
