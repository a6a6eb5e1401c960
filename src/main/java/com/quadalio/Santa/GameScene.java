/*
 * Bootstraps the game and holds the audio and image-lifetime helpers that every screen shares.
 * nextLevel clears any earlier state and waits until onResized reports a drawing surface. It then
 * loads GameState, runs the language picker for a fresh state, runs PauseScreen and ConfigScreen
 * in turn, and hands over to MainScreen. The static sounds array, musicGroup and instance are
 * shared; playSound records in musicGroup which volume setting the last sound used, and
 * resumeMusic reapplies it. The release and load helpers group per-screen image calls, so callers
 * free menu, overlay or language images together.
 */
package com.quadalio.Santa;

import render.Level;
import render.Sound;
import render.Ticker;
import ut.ResourceLoader;

public final class GameScene extends Level {
	/**
	 * Set only by the first GameScene constructed; releaseSounds clears it so a later GameScene
	 * can register.
	 */
	public static GameScene instance;
	/**
	 * Set by onResized; nextLevel polls until it is true.
	 */
	private boolean surfaceReady;

	private Ticker loader;
	public static Sound[] sounds;
	/**
	 * 0 after releaseSounds, 1 after a sound at the effects volume, 2 after one at the music
	 * volume.
	 */
	public static byte musicGroup;

	public GameScene() {
		if (instance == null)
			instance = this;
	}

	public static final void releaseSounds() {
		if (sounds != null) {
			for (int i = 0; i < sounds.length; i++)
				sounds[i] = null;
			sounds = null;
		}
		instance = null;
		musicGroup = 0;
	}

	public static final void stopSound(final int index) {
		if (sounds != null && sounds[index] != null)
			Sound.stop();
	}

	/**
	 * The index decides the volume: 0 and 1 take sfxVolume, 2 and above take musicVolume; for
	 * example, MainScreen's playSound(2, 0) uses musicVolume and leaves musicGroup at 2.
	 */
	public static final void playSound(final int index, final int times) {
		if (index <= 1) {
			Sound.setVolume(GameState.instance.sfxVolume);
			sounds[index].play(times);
			musicGroup = 1;
		} else if (index >= 2) {
			Sound.setVolume(GameState.instance.musicVolume);
			sounds[index].play(times);
			musicGroup = 2;
		}
	}

	public static final void resumeMusic() {
		// Group 1 overrides this first call, so groups 0 and 2 end at the music volume and group 1
		// at the effects volume.
		Sound.setVolume(GameState.instance.musicVolume);
		if (musicGroup == 1)
			Sound.setVolume(GameState.instance.sfxVolume);
		else if (musicGroup == 2)
			Sound.setVolume(GameState.instance.musicVolume);
	}

	public static final void loadMenuImages() {
		MainScreen.loadImages();
		OptionsScreen.loadImages();
		SantaScreen.loadAssets();
	}

	/**
	 * Called when the language changes: the in-game language images go first, then
	 * releaseMenuLanguageImages drops the menus' language images.
	 */
	public static final void releaseLanguageImages() {
		// releaseGameLanguageImages also asks a running GameContext, if there is one, to restart.
		releaseGameLanguageImages();
		releaseMenuLanguageImages();
	}

	public static final void releaseMenuLanguageImages() {
		MainScreen.reloadIfLanguageChanged();
		HighScoreScreen.clearImagesIfLanguageChanged();
		OptionsScreen.invalidateCache();
		SantaScreen.releaseIfChanged();
	}

	public static final void releaseMenuImages() {
		ConfigScreen.unloadImages();
		MainScreen.clearImages();
		OptionsScreen.releaseImages();
		SantaScreen.clearAssets();
	}

	public static final void resetMenuImages() {
		ConfigScreen.unloadImages();
		MainScreen.resetImageRefs();
		OptionsScreen.releaseConfigImages();
		SantaScreen.releaseAssets();
	}

	public static final void releaseHighScoreImages() {
		HighScoreScreen.releaseImages();
	}

	public static final void releaseAllAssets() {
		LevelSelectScreen.releaseImages();
		HighScoreScreen.releaseImages();
		resetMenuImages();
		unloadGameOverlayImages();
		LoadingScreen.releaseImages();
	}

	public static final void loadGameOverlayImages() {
		FailMenuScreen.loadImages();
		SettingsScreen.loadAssets();
	}

	public static final void releaseGameLanguageImages() {
		FailMenuScreen.unloadLocalized();
		SettingsScreen.invalidateOnLangChange();
		if (GameContext.instance != null)
			GameContext.instance.requestRestart();
	}

	public static final void releaseGameOverlayImages() {
		FailMenuScreen.releaseImages();
		SettingsScreen.clearAssets();
	}

	public static final void unloadGameOverlayImages() {
		FailMenuScreen.releaseAllImages();
		SettingsScreen.unloadAllAssets();
	}

	@Override
	protected final void onResized() {
		surfaceReady = true;
	}

	@Override
	protected final Level nextLevel() throws Exception {
		ResourceLoader.init(300, "Santa_1", loader);
		// MainScreen.releaseAllAssets nulls GameState and GameContext and frees sounds and cached
		// images, so startup begins from empty state even after an earlier run.
		MainScreen.releaseAllAssets();
		GameUtils.collectGarbage();
		Level level = null;
		// Checks every 100 ms until onResized has run.
		while (!surfaceReady) {
			System.out.println("isSurfaceReady == false");
			updateFrame(100L);
		}
		GameState opening = GameState.getInstance();
		opening.load();
		if (opening.fresh)
			opening.resetSettings();
		// Checked again after resetSettings, so whether the language screen runs depends on the
		// flag that resetSettings leaves.
		if (opening.fresh) {
			// The language picker runs to completion and saves the chosen language before the
			// later screens start.
			level = new LevelSelectScreen();
			enterLevel(level);
			GameUtils.collectGarbage();
		}
		enterLevel(level = new PauseScreen());
		GameUtils.collectGarbage();

		level = new ConfigScreen();
		enterLevel(level);
		GameUtils.collectGarbage();
		// MainScreen becomes the level after this one.
		return new MainScreen();
	}
}
