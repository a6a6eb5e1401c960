/*
 * Shows that a run scoring below a full table of 100000s goes straight into a new game. Once the
 * table is cleared, a run's score opens the name editor and is saved at rank 0 with the typed
 * name.
 */
package com.quadalio.Santa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class NameEntryTest extends GameRun {
	@Test
	public void onlyAQualifyingScoreGetsANameAtItsRank() {
		launch().toMenu(0);
		for (int i = 0; i < 10; i++)
			GameState.instance.addScore("ELF", 100000, 9);
		GameContext game = play();
		host.open(93, 440, "FailMenuScreen");
		host.tap(160, 402);
		assertFalse("a full table of better scores skips the editor",
				host.waitFor(() -> host.screen().equals("HighScoreScreen"), 2000));
		assertEquals("GameContext", host.screen());
		// skip the restarted run's intro, quit it, clear the table, play again
		host.waitFor(() -> host.pixel(268, 453) == 0x5A5A5A, 8000);
		host.tap(290, 462);
		host.waitMs(500);
		host.open(274, 35, "SettingsScreen");
		host.tap(160, 420);
		host.menu();
		host.open(170, 336, "HighScoreScreen");
		host.tap(100, 420);
		host.tap(240, 420);
		host.menu();
		game = play();
		host.tap(93, 440);
		host.until("FailMenuScreen", 30000);
		// Read once the fail screen shows, so the saved entry can be compared with the run's final
		// score.
		int score = game.score;
		host.waitMs(500);
		host.open(160, 402, "HighScoreScreen");
		// up: B, right, left, right, down: a space then Z, OK
		host.tap(160, 225);
		host.tap(297, 285);
		host.tap(10, 285);
		host.tap(297, 285);
		host.tap(160, 345);
		host.tap(160, 427);
		GameState saved = saved();
		assertEquals("BZ", saved.scores[0].name);
		assertEquals(score, saved.scores[0].score);
		// 215, 420 restarts a run from the high-score screen.
		host.tap(215, 420);
		host.until("GameContext", 5000);
		// the restarted run shows its intro's skip button
		assertTrue(host.waitFor(() -> host.pixel(268, 453) == 0x5A5A5A, 8000));
	}
}
