/*
 * Follows the main menu after the sound setup. Its buttons slide in, touches start to count once
 * they stop, and the looping menu music starts. A held touch wobbles the button's cursor, and the
 * back key exits.
 */
package com.quadalio.Santa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.view.KeyEvent;

import org.junit.Test;

import render.Sound;

public class MainMenuTest extends GameRun {
	@Test
	public void buttonsSlideInWobbleAndBackExits() {
		launch().chooseLanguage(0).toTitle().tap(160, 377);
		host.until("MainScreen", 10000);
		host.waitMs(300);
		assertNotEquals("no button before the slide-in", 0xC82832, host.pixel(125, 230));
		// the five buttons stand in place: play, how to, scores, options, exit
		assertTrue(host.waitFor(() -> host.pixel(125, 230) == 0xC82832 && host.pixel(125, 430) == 0x5A5A5A, 8000));
		MainScreen menu = (MainScreen) host.level();
		// hitTest only reports the play button, index 0, after the slide-in, so the test polls
		// rather than asserting at once.
		assertTrue("touches count once the slide-in ends", host.waitFor(() -> menu.hitTest(170, 236) == 0, 8000));
		assertTrue(host.waitFor(() -> Sound.current == GameScene.sounds[2], 3000));
		assertTrue(GameScene.sounds[2].player.isLooping());
		assertTrue(GameScene.sounds[2].player.isPlaying());

		// A 50 by 40 crop left of the play button's touch point, taken before the press; any later
		// difference means the cursor moved.
		Bitmap still = Bitmap.createBitmap(host.frame(), 55, 205, 50, 40);
		host.down(170, 236);
		assertTrue("the touched button's cursor wobbles", host.waitFor(
				() -> !still.sameAs(Bitmap.createBitmap(host.frame(), 55, 205, 50, 40)), 3000));
		// Releasing away from the button, at 10, 10, leaves the menu on screen.
		host.up(10, 10);
		host.waitMs(300);
		assertEquals("MainScreen", host.screen());
		host.key(KeyEvent.KEYCODE_BACK);
		assertTrue(host.waitFor(() -> host.activity().isFinishing(), 3000));
	}
}
