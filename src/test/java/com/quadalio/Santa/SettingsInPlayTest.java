/*
 * Opens the in-play settings from the snowflake button and from an activity pause and resume, and
 * changes the volumes and language there. It checks that the game reloads its speed image for the
 * new language, and that quitting to the menu removes the accelerometer listener.
 */
package com.quadalio.Santa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import ut.ResourceLoader;

public class SettingsInPlayTest extends GameRun {
	@Test
	public void snowflakeAndActivityPauseOpenTheSettings() throws Exception {
		launch().toMenu(0);
		GameContext game = play();
		assertEquals(1, host.sensorListeners());
		host.open(274, 35, "SettingsScreen");
		// the bars' touch areas start at x 113 and are 181 wide
		host.tap(200, 212);
		host.tap(150, 272);
		assertEquals(48, GameState.instance.sfxVolume);
		assertEquals(20, GameState.instance.musicVolume);
		host.tap(160, 370);
		host.until("GameContext", 5000);
		host.waitMs(300);
		host.pause();
		host.waitMs(300);
		host.resume();
		host.until("SettingsScreen", 5000);
		host.waitMs(500);
		host.open(160, 320, "LevelSelectScreen");
		// One row below the 150, 230 button that OptionsTest uses for language 1.
		host.tap(150, 300);
		host.waitMs(500);
		host.until("SettingsScreen", 5000);
		host.waitMs(500);
		host.tap(160, 370);
		host.until("GameContext", 5000);
		assertTrue(host.waitFor(() -> game.speedImage != null, 3000));
		assertTrue(game.speedImage.getBitmap().sameAs(ResourceLoader.loadImage("speed-j").getBitmap()));
		host.waitMs(300);
		host.open(274, 35, "SettingsScreen");
		host.tap(160, 420);
		host.until("MainScreen", 5000);
		assertEquals(0, host.sensorListeners());
	}
}
