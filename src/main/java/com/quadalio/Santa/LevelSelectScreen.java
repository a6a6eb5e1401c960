package com.quadalio.Santa;

import java.io.IOException;
import java.util.Vector;
import render.Graphics;
import render.Image;
import render.Level;
import render.Ticker;
import ut.ResourceLoader;

public final class LevelSelectScreen extends Level {
	private static Image[] imgLevelFrames;
	private static Image imgLevelBackground;

	private Vector levelSprites;
	private Ticker transition;
	private int selectedLevel = -1;
	private byte stage = 0;
	private boolean selectionMade = false;
	private Vector spriteListBuffer;
	/**
	 * Three buttons, each an 89×20 region of its own image, at x 115 and y 150, 220, 290.
	 * buildSprites needs at least three languageCodes.
	 */
	protected final int[][] levelRects = { { 0, 0, 89, 20, 115, 150, 20 },
			{ 0, 0, 89, 20, 115, 220, 20 }, { 0, 0, 89, 20, 115, 290, 20 } };
	protected boolean finished = false;

	public static final void loadImages() {
		if (imgLevelFrames == null) {
			// One image per language code. An IOException leaves the remaining entries null.
			imgLevelFrames = new Image[SceneConfig.languageCodes.length];
			try {
				for (int i = 0; i < imgLevelFrames.length; i++)
					imgLevelFrames[i] = ResourceLoader
							.loadImage(SceneConfig.languageCodes[i]);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (imgLevelBackground == null)
			imgLevelBackground = ImageManager.getInstance().getImage(
					ImageManager.langBgKey);
	}

	public static final void releaseImages() {
		if (imgLevelFrames != null) {
			for (int i = 0; i < imgLevelFrames.length; i++)
				imgLevelFrames[i] = null;

			imgLevelFrames = null;
		}
		imgLevelBackground = null;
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
		selectedLevel = -1;
	}

	private void applySelection() {
		// The hit index doubles as the language index and is saved immediately. Any other value
		// leaves finished false, so the loop waits again.
		switch (selectedLevel) {
		case 0:
			GameState.instance.difficulty = 0;
			finished = true;
			GameState.instance.save();
			break;
		case 1:
			GameState.instance.difficulty = 1;
			finished = true;
			GameState.instance.save();
			break;
		case 2:
			GameState.instance.difficulty = 2;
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
		int l = levelRects.length;
		for (int i = 0; i < l; i++) {
			group.addSprite(imgLevelFrames[i], levelRects[i][0],
					levelRects[i][1], levelRects[i][2], levelRects[i][3],
					levelRects[i][4], levelRects[i][5], levelRects[i][6], 20,
					20);
		}
		spriteListBuffer.add(group);
		levelSprites = spriteListBuffer;
	}

	protected final int hitTest(int x, int y) {
		int ref = -1;
		switch (stage) {
		case 4:
			ref = GameUtils.hitTestVector(x, y, levelSprites);
			break;
		}
		return ref;
	}

	public final void finish() {
		// Stage 6 matches no case, so hit testing and painting stop before the images are
		// released.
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
				graphics.drawImage(imgLevelBackground, 0, 0, 20);
				GameUtils.drawWidgets(graphics, levelSprites);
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
		selectedLevel = hitTest(x, y);
	}

	@Override
	protected final void onPointerDragged(int x, int y) {
		selectedLevel = hitTest(x, y);
	}

	/**
	 * The first loop pass moves stage 1 to 4, which enables hit testing and painting.
	 */
	protected final void advanceStage() {
		switch (stage) {
		case 1:
			stage = 4;
			break;
		}
	}

	@Override
	protected final void onPointerReleased(int x, int y) {
		selectedLevel = hitTest(x, y);
		// Only a release on a button ends the wait loop.
		if (selectedLevel >= 0) {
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
