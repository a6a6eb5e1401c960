package com.quadalio.Santa;

import render.Level;
import render.Sound;
import render.Ticker;
import ut.ResourceLoader;

public final class GameScene extends Level {
	public static GameScene instance;
	private boolean surfaceReady;

	private Ticker loader;
	public static Sound[] sounds;
	public static byte musicGroup;

	/**
	 * The first instance built is kept. Later ones do not replace it until releaseSounds clears
	 * the field.
	 */
	public GameScene() {
		if (instance == null)
			instance = this;
	}

	public static final void releaseSounds() {
		if (sounds != null) {
			final int length;
			length = sounds.length;
			for (int i = 0; i < length; i++)
				sounds[i] = null;
			sounds = null;
		}
		instance = null;
		musicGroup = 0;
	}

	/**
	 * The index only gates the call. Sound.stop() receives no index, so whatever is playing stops.
	 */
	public static final void stopSound(final int index) {
		if (sounds != null && sounds[index] != null)
			Sound.stop();
	}

	/**
	 * Indices 0 and 1 play at sound volume and record group 1. Index 2 and above play at music
	 * volume and record group 2. sounds must be loaded first, and a negative index takes the first
	 * branch.
	 */
	public static final void playSound(final int index, final int times) {
		if (index <= 1) {
			Sound.setVolume(Settings.current.soundVolume);
			sounds[index].play(times);
			musicGroup = 1;
		} else if (index >= 2) {
			Sound.setVolume(Settings.current.musicVolume);
			sounds[index].play(times);
			musicGroup = 2;
		}
	}

	/**
	 * Music volume is the fallback. The group of the last playSound call then overrides it, and
	 * group 0 keeps music volume.
	 */
	public static final void resumeMusic() {
		Sound.setVolume(Settings.current.musicVolume);
		if (musicGroup == 1)
			Sound.setVolume(Settings.current.soundVolume);
		else if (musicGroup == 2)
			Sound.setVolume(Settings.current.musicVolume);
	}

	public static final void loadStageThree() {
		MainScreen.loadImages();
		OptionsScreen.loadImages();
		SantaScreen.loadImages();
	}

	/**
	 * Called when the language changes: stage data reloads first, then releaseCore drops
	 * MainScreen's language images.
	 */
	public static final void releaseAll() {
		loadStage();
		releaseCore();
	}

	public static final void releaseCore() {
		MainScreen.reloadIfLevelChanged();
		HighScoreScreen.refreshImages();
		OptionsScreen.refreshImages();
		SantaScreen.refreshImages();
	}

	public static final void loadCore() {
		TitleScreen.clearImages();
		MainScreen.clearImages();
		OptionsScreen.clearImages();
		SantaScreen.clearImages();
	}

	public static final void loadCoreAlt() {
		TitleScreen.clearImages();
		MainScreen.resetImageRefs();
		OptionsScreen.resetImages();
		SantaScreen.resetImages();
	}

	public static final void clearHud() {
		HighScoreScreen.clearImages();
	}

	public static final void releaseAllAssets() {
		LevelSelectScreen.releaseImages();
		HighScoreScreen.resetImages();
		loadCoreAlt();
		finishStage();
		LoadingScreen.release();
	}

	public static final void releaseStage() {
		StageData.release();
		StageEffects.release();
	}

	public static final void loadStage() {
		StageData.load();
		StageEffects.load();
		if (PlayScreen.current != null)
			PlayScreen.current.reload();
	}

	public static final void prepareStage() {
		StageData.prepare();
		StageEffects.prepare();
	}

	public static final void finishStage() {
		StageData.finish();
		StageEffects.finish();
	}

	@Override
	protected final void onResized() {
		surfaceReady = true;
	}

	@Override
	protected final Level execute() throws Exception {
		ResourceLoader.init(300, "Santa_1", loader);
		MainScreen.releaseAllAssets();
		GameUtils.collectGarbage();
		Level level = null;
		// Polls every 100 ms until onResized reports a sized surface. Settings and screens are
		// only touched after that.
		while (!surfaceReady) {
			System.out.println("isSurfaceReady == false");
			updateFrame(100L);
		}
		Settings opening = Settings.load();
		opening.read();
		if (opening.firstRun)
			opening.applyDefaults();
		// Checked again after applyDefaults, so whether the language screen runs depends on the
		// flag that applyDefaults leaves.
		if (opening.firstRun) {
			level = new LevelSelectScreen();
			enterLevel(level);
			GameUtils.collectGarbage();
		}
		enterLevel(level = new IntroScreen());
		GameUtils.collectGarbage();

		level = new TitleScreen();
		enterLevel(level);
		GameUtils.collectGarbage();
		// Intro and title screens run nested above. The main menu is handed back as the next
		// level.
		return new MainScreen();
	}
}
