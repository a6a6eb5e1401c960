/*
 * Sets both bars on the sound setup screen, checks that a touch off them keeps that screen, and
 * checks that start saves the volumes.
 */
package com.quadalio.Santa;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TitleTest extends GameRun {
	@Test
	public void barsFollowTheTouchAndStartSavesThem() {
		launch().chooseLanguage(0).toTitle();
		// the bars' touch areas start at x 92 and are 147 wide
		host.tap(200, 207);
		host.tap(121, 267);
		host.tap(10, 10);
		assertEquals("ConfigScreen", host.screen());
		host.tap(160, 377);
		host.until("MainScreen", 10000);
		assertEquals(73, saved().musicVolume);
		assertEquals(19, saved().sfxVolume);
	}
}
