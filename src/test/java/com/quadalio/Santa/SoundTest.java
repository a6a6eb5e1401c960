/*
 * Checks that the volumes chosen on the setup and options screens reach the media players. The
 * menu music loops at 0.5, stops while paused and resumes, and takes a new music volume at once;
 * the jump sound plays once at 0.1.
 */
package com.quadalio.Santa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;

import java.io.File;

import org.junit.Test;

import render.Sound;

public class SoundTest extends GameRun {
	/**
	 * Reads the left-channel volume last given to the player, through Robolectric's shadow.
	 */
	private static float volume(Sound sound) {
		return shadowOf(sound.player).getLeftVolume();
	}

	@Test
	public void soundsPlayAtTheChosenVolumesAndMusicStopsWhilePaused() {
		launch().chooseLanguage(0).toTitle();
		host.tap(121, 267);
		host.toMenuFromTitle();
		// Starting the game leaves gameover.mid, 53 bytes long, in a Santa folder on external
		// storage.
		assertEquals(53, new File(Environment.getExternalStorageDirectory(), "Santa/gameover.mid").length());
		Sound music = GameScene.sounds[2];
		assertSame(music, Sound.current);
		assertTrue(music.player.isPlaying() && music.player.isLooping());
		// The asserts pair the settings 50, 73 and 19 with player volumes 0.5, 0.7 and 0.1, which
		// is each setting's tens digit divided by 10.
		assertEquals(0.5f, volume(music), 0f);

		host.pause();
		assertTrue(host.waitFor(() -> !music.player.isPlaying(), 2000));
		host.resume();
		assertTrue(host.waitFor(() -> music.player.isPlaying() && music.player.isLooping(), 2000));

		host.open(170, 386, "OptionsScreen");
		host.tap(200, 207);
		assertEquals("a new music volume applies to the music playing", 0.7f, volume(music), 0f);
		host.tap(160, 394);
		host.menu();
		play();
		host.tap(93, 440);
		Sound jump = GameScene.sounds[1];
		assertTrue(host.waitFor(() -> Sound.current == jump, 2000));
		assertTrue(jump.player.isPlaying());
		assertFalse(jump.player.isLooping());
		assertEquals(0.1f, volume(jump), 0f);
	}
}
