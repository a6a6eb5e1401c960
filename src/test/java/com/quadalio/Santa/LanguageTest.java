/*
 * Checks the first-run language choice. A stray touch is ignored, the second button saves language
 * 1, and the menu then shows the choose_f image. After an exit, a relaunch goes straight to the
 * intro with the saved language.
 */
package com.quadalio.Santa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import ut.ResourceLoader;

public class LanguageTest extends GameRun {
	@Test
	public void firstRunChoiceIsSavedAndPicksTheImages() throws Exception {
		launch().until("LevelSelectScreen", 20000);
		host.waitMs(300);
		host.tap(10, 10);
		host.waitMs(300);
		assertEquals("a touch off the buttons does nothing", "LevelSelectScreen", host.screen());
		host.tap(150, 230);
		host.until("PauseScreen", 10000);
		assertEquals(1, saved().language);
		host.toTitle().toMenuFromTitle();
		assertTrue(MainScreen.imgMenuButtons.getBitmap().sameAs(ResourceLoader.loadImage("choose_f").getBitmap()));
		host.tap(170, 436);
		// Exiting finishes the activity, which relaunch then tears down before starting a new one.
		assertTrue(host.waitFor(() -> host.activity().isFinishing(), 3000));
		// a later start skips the language screen
		host.relaunch().until("PauseScreen", 20000);
		assertEquals(1, GameState.instance.language);
	}
}
