/*
 * Language picker shown on a fresh start: three buttons, each from its own image, over a
 * background. A release on a button saves that language into GameState and ends the screen.
 * nextLevel loads the images and builds one sprite group, then loops: it ticks frames every 70 ms
 * until a pointer release hits a button, applies the choice, and either returns null once a
 * language is saved or clears the choice and waits again. stage moves from 1 to 4 on the first
 * tick; hits and painting act only in stage 4, and finish sets 6.
 */
package com.quadalio.Santa;

import java.io.IOException;
import java.util.Vector;
import render.Graphics;
import render.Image;
import render.Level;
import render.Ticker;
import ut.ResourceLoader;

public final class LevelSelectScreen extends Level {
	private static Image[] imgLanguageButtons;
	private static Image imgBackground;

	private Vector languageSprites;
	private Ticker transition;
	private int selectedLanguage = -1;
	private byte stage = 0;
	private boolean selectionMade = false;
	private Vector spriteListBuffer;
	/**
	 * Each row holds source x, y, width and height, then screen x, y and anchor, as passed to
	 * addSprite: an 89×20 region of its own button image at x 115, with y 150, 220 and 290.
	 */
	protected final int[][] languageRects = { { 0, 0, 89, 20, 115, 150, 20 },
			{ 0, 0, 89, 20, 115, 220, 20 }, { 0, 0, 89, 20, 115, 290, 20 } };
	protected boolean finished = false;

	public static final void loadImages() {
		// Once created, the array is not rebuilt: if a load throws, the later entries stay null
		// and the next call does not load them again.
		if (imgLanguageButtons == null) {
			imgLanguageButtons = new Image[SceneConfig.languageCodes.length];
			try {
				for (int i = 0; i < imgLanguageButtons.length; i++)
					imgLanguageButtons[i] = ResourceLoader
							.loadImage(SceneConfig.languageCodes[i]);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (imgBackground == null)
			imgBackground = ImageManager.getInstance().getImage(
					ImageManager.langBgKey);
	}

	public static final void releaseImages() {
		if (imgLanguageButtons != null) {
			for (int i = 0; i < imgLanguageButtons.length; i++)
				imgLanguageButtons[i] = null;

			imgLanguageButtons = null;
		}
		imgBackground = null;
	}

	private void runStage() {
		switch (stage) {
		case 4:
			applySelection();
			break;
		}
		drawFrame();
	}

	private void clearSelection() {
		selectedLanguage = -1;
	}

	private void applySelection() {
		// Only indexes 0 to 2 set the language; any other value leaves finished false, so
		// nextLevel clears it and waits for another tap.
		switch (selectedLanguage) {
		case 0:
			GameState.instance.language = 0;
			finished = true;
			GameState.instance.save();
			break;
		case 1:
			GameState.instance.language = 1;
			finished = true;
			GameState.instance.save();
			break;
		case 2:
			GameState.instance.language = 2;
			finished = true;
			GameState.instance.save();
			break;
		}
	}

	private void buildSprites() {
		if (spriteListBuffer == null)
			spriteListBuffer = new Vector();
		else
			spriteListBuffer.removeAllElements();
		SpriteGroup group = new SpriteGroup();
		int l = languageRects.length;
		for (int i = 0; i < l; i++) {
			group.addSprite(imgLanguageButtons[i], languageRects[i][0],
					languageRects[i][1], languageRects[i][2], languageRects[i][3],
					languageRects[i][4], languageRects[i][5], languageRects[i][6], 20,
					20);
		}
		spriteListBuffer.add(group);
		// languageSprites and spriteListBuffer name the same Vector, which hitTest and paint read.
		languageSprites = spriteListBuffer;
	}

	protected final int hitTest(int x, int y) {
		int ref = -1;
		switch (stage) {
		case 4:
			ref = GameUtils.hitTestVector(x, y, languageSprites);
			break;
		}
		return ref;
	}

	public final void finish() {
		stage = 6;
		releaseImages();
	}

	@Override
	protected final void paint(Graphics graphics) {
		if (transition != null) {
			transition.draw(graphics);
		} else {
			switch (stage) {
			case 4:
				GameUtils.drawBackground(graphics, 255, 255, 255);
				graphics.drawImage(imgBackground, 0, 0, 20);
				GameUtils.drawWidgets(graphics, languageSprites);
				break;
			}
		}
	}

	protected final void setupScreen(Ticker ticker) {
		buildSprites();
	}

	protected final void loadAssets(Ticker ticker) {
		loadImages();
	}

	@Override
	protected final void onPointerPressed(int x, int y) {
		selectedLanguage = hitTest(x, y);
	}

	@Override
	protected final void onPointerDragged(int x, int y) {
		selectedLanguage = hitTest(x, y);
	}

	protected final void advanceStage() {
		switch (stage) {
		case 1:
			stage = 4;
			break;
		}
	}

	@Override
	protected final void onPointerReleased(int x, int y) {
		selectedLanguage = hitTest(x, y);
		if (selectedLanguage >= 0) {
			selectionMade = true;
		}
	}

	@Override
	protected final Level nextLevel() throws Exception {
		stage = 1;
		loadAssets(transition);
		setupScreen(transition);
		transition = null;
		while (true) {
			selectionMade = false;
			while (!selectionMade) {
				// The first tick switches stage 1 to 4 before any frame is drawn, so hits count
				// from then on.
				advanceStage();
				updateFrame(70L);
			}
			runStage();
			if (finished) {
				finish();
				GameUtils.collectGarbage();
				return null;
			}
			clearSelection();
		}
	}

}
