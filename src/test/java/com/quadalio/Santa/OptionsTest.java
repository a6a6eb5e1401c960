/*
 * Moves both sliders on the options screen and changes the language through it. It checks that the
 * options screen is rebuilt, that the record holds 73, 19 and language 1, and that the menu shows
 * the choose_f image.
 */
package com.quadalio.Santa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import org.junit.Test;

import ut.ResourceLoader;

public class OptionsTest extends GameRun {
	@Test
	public void slidersAreSavedAndALanguageChangeReloadsTheImages() throws Exception {
		launch().toMenu(0);
		host.open(170, 386, "OptionsScreen");
		// Kept so the rebuilt screen can be told apart from this one by identity.
		Object first = host.level();
		host.tap(200, 207);
		host.tap(121, 267);
		host.open(160, 344, "LevelSelectScreen");
		host.tap(150, 230);
		// a new OptionsScreen with the new language's images
		assertTrue(host.waitFor(() -> host.level() instanceof OptionsScreen && host.level() != first, 5000));
		host.waitMs(500);
		host.tap(160, 394);
		host.until("MainScreen", 5000);
		GameState state = saved();
		assertEquals(73, state.musicVolume);
		assertEquals(19, state.sfxVolume);
		assertEquals(1, state.language);
		// Loaded straight from the assets, to compare pixel by pixel with the image the menu
		// holds.
		Bitmap french = ResourceLoader.loadImage("choose_f").getBitmap();
		assertTrue(host.waitFor(() -> MainScreen.imgMenuButtons != null
				&& MainScreen.imgMenuButtons.getBitmap().sameAs(french), 5000));
	}
}
