/*
 * Watches the intro until the moon colour appears and then until frame 32 with the prompt colour.
 * It checks that all three sounds are loaded by then, and taps to reach the sound setup screen.
 */
package com.quadalio.Santa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class IntroTest extends GameRun {
	@Test
	public void animationRunsToTheClickPromptAndATapGoesOn() {
		launch().chooseLanguage(0).until("PauseScreen", 10000);
		PauseScreen intro = (PauseScreen) host.level();
		// the moon grows from frame 3; the click prompt fades in at the end
		assertTrue(host.waitFor(() -> host.pixel(160, 150) == 0xFAF0AA, 3000));
		assertTrue(host.waitFor(() -> intro.frameIndex == 32 && host.pixel(110, 425) == 0x1E963C, 8000));
		assertEquals(3, GameScene.sounds.length);
		for (int i = 0; i < 3; i++)
			assertNotNull(GameScene.sounds[i].player);
		// A tap anywhere moves on; this one is in a corner.
		host.tap(10, 10);
		host.until("ConfigScreen", 10000);
	}
}
