/*
 * Drives one run: skips the intro cut-scene, tilts to move Santa, and compares two jump heights.
 * It then keeps jumping until the platform image changes, sampling frames for the speed-up flash,
 * the distance label and the gift effect, and finally waits for the fail screen.
 */
package com.quadalio.Santa;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PlayTest extends GameRun {
	@Test
	public void climbScrollsScoresAndChangesZone() {
		launch().toMenu(0);
		host.tap(170, 236);
		host.until("GameContext", 10000);
		GameContext game = GameContext.instance;
		// the loading screen's logo, then the talk box of the intro cut-scene
		assertTrue(host.waitFor(() -> host.pixel(95, 140) == 0xC8141E, 3000));
		assertTrue(host.waitFor(() -> host.pixel(100, 290) == 0xFFFFFF, 6000));
		host.tap(290, 462);
		// skipped: the play screen's snowflake button shows
		assertTrue(host.waitFor(() -> host.pixel(274, 35) == 0xAADCFF, 1000));
		PhysicsSprite santa = game.santaAnimator;
		host.tilt(-5, 0, 9);
		assertTrue(host.waitFor(() -> santa.velX > 50, 1000));
		host.tilt(0, 0, 9);
		host.waitMs(300);

		int middle = jump(santa, 93);
		assertTrue("first landing scores", game.score > 0);
		int large = jump(santa, 245);
		assertTrue(large > middle);
		assertTrue(host.waitFor(() -> game.talkActive, 1000));

		boolean flash = false, label = false, gift = false;
		long end = System.currentTimeMillis() + 90000;
		// Stops when currentImage1 becomes standImage1 or after 90 s, so a run that never gets
		// there fails on the asserts below instead of hanging.
		while (game.currentImage1 != game.standImage1 && System.currentTimeMillis() < end) {
			// Taps the large jump only while Santa stands with |velY| at most 5, so taps are not
			// spent in mid-air.
			if (santa.grounded && Math.abs(santa.velY) <= 5)
				host.tap(245, 440);
			host.waitMs(20);
			int centre = host.pixel(62, 217);
			// Counts as the flash when red is at least 240 and green is 40 to 120; for example,
			// 0xF05000 has red 240 and green 80.
			flash |= (centre >> 16) >= 240 && (centre >> 8 & 0xFF) >= 40 && (centre >> 8 & 0xFF) <= 120;
			label |= host.shows(0xFFF078);
			gift |= host.shows(0xFAC81E);
		}
		assertTrue(game.scrollSpeed > 50);
		assertTrue("speed-up flash", flash);
		assertTrue("NPC distance label", label);
		assertTrue("gift effect", gift);
		assertTrue("earth platforms after the first zones", game.currentImage1 == game.standImage1);
		assertTrue(game.layers.size() < 7);
		host.until("FailMenuScreen", 30000);
	}

	/** Taps an arrow button and returns how high Santa rose above where he stood. */
	private int jump(PhysicsSprite santa, int x) {
		int from = santa.drawY;
		host.tap(x, 440);
		int top = from;
		assertTrue(host.waitFor(() -> !santa.grounded, 1500));
		// Keeps the largest drawY seen while airborne; the result is a height because drawY grows
		// as Santa rises.
		while (!santa.grounded) {
			top = Math.max(top, santa.drawY);
			host.waitMs(20);
		}
		return top - from;
	}
}
