/*
 * Taps the arrow button at 93, 440 once and waits up to 30 s for the run to fail. It then checks
 * that the game-over sound plays once, that the fail screen draws the score, and that the
 * high-score screen leads back to the main menu.
 */
package com.quadalio.Santa;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import render.Sound;

public class GameOverTest extends GameRun {
	@Test
	public void fallShowsTheScoreWithTheGameOverSound() {
		launch().toMenu(0);
		play();
		host.tap(93, 440);
		host.until("FailMenuScreen", 30000);
		assertSame(GameScene.sounds[0], Sound.current);
		assertTrue(GameScene.sounds[0].player.isPlaying());
		assertFalse(GameScene.sounds[0].player.isLooping());
		host.waitMs(300);
		boolean digits = false;
		// Any pixel of exactly this colour on row 266, between x 133 and 200, counts as a drawn
		// digit.
		for (int x = 133; x < 201; x++)
			digits |= host.pixel(x, 266) == 0x781414;
		assertTrue("the score in the fail font", digits);
		host.open(160, 402, "HighScoreScreen");
		host.tap(160, 427);
		host.tap(77, 420);
		host.until("MainScreen", 5000);
	}
}
