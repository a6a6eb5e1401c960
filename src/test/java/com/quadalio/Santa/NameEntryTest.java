package com.quadalio.Santa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class NameEntryTest extends GameRun {
	@Test
	public void qualifyingScoreGetsANameAndOthersSkipTheEditor() {
		launch().toMenu(0);
		for (int i = 0; i < 9; i++)
			GameState.instance.addScore("ELF", 100000, 9);
		GameContext game = play();
		host.tap(93, 440);
		host.until("FailMenuScreen", 30000);
		int score = game.score;
		host.waitMs(500);
		host.tap(160, 402);
		host.until("HighScoreScreen", 5000);
		host.waitMs(500);
		// up: B, right, left, right, down: a space then Z, OK
		host.tap(160, 225);
		host.tap(297, 285);
		host.tap(10, 285);
		host.tap(297, 285);
		host.tap(160, 345);
		host.tap(160, 427);
		GameState saved = saved();
		assertEquals("BZ", saved.scores[9].text);
		assertEquals(score, saved.scores[9].width);
		host.tap(215, 420);
		host.until("GameContext", 5000);
		// the restarted run: the same score does not beat the table's lowest
		host.waitFor(() -> host.pixel(268, 453) == 0x5A5A5A, 8000);
		host.tap(290, 462);
		host.waitMs(500);
		host.tap(93, 440);
		host.until("FailMenuScreen", 30000);
		assertEquals(score, game.score);
		host.waitMs(500);
		host.tap(160, 402);
		assertFalse(host.waitFor(() -> host.screen().equals("HighScoreScreen"), 2000));
		assertEquals("GameContext", host.screen());
	}
}
