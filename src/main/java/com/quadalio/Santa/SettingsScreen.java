/*
 * Runs a pause and settings overlay over a parent scene. nextLevel loads shared static images,
 * builds three sprite buttons and two volume bars, then loops and ticks the wobble animation until
 * a pointer release sets repaint. The pointer callbacks hit-test the buttons into pressedIndex and
 * hoverIndex and write touched bar positions into barValues. After each release the loop writes
 * the volumes to GameState and acts on the pressed button. It then returns null with resultCode
 * set, returns a fresh screen after a language change, or keeps looping. Only screenState 4 lets
 * input hit-test, move bars or apply volumes.
 */
package com.quadalio.Santa;

import java.io.IOException;

import render.Graphics;
import render.Image;
import render.Level;
import render.Ticker;
import ut.ResourceLoader;

/**
 * Pause and settings overlay drawn over the parent scene, with two volume bars and three buttons,
 * running its own input loop in nextLevel.
 */
public final class SettingsScreen extends Level {

	/**
	 * The images are static, so every instance shares them; loadAssets fills only the null ones,
	 * and clearAssets or unloadAllAssets drops them.
	 */
	protected static Image backgroundImage;
	/**
	 * Sprite sheet for the three buttons; initButtons cuts each button from it using the buttonPos
	 * rows.
	 */
	protected static Image pauseImage;
	protected static Image titleImage;
	protected static Image logoImage;
	protected static Image iconFrameImage;
	protected static Image iconImage;
	/**
	 * Holds two 46x20 labels stacked vertically, drawn from source rows y=0 and y=20 beside the
	 * two bars.
	 */
	protected static Image sfxImage;
	/**
	 * Track in source rows 0 to 25 and fill in rows 25 to 50, both SceneConfig.barWidth wide.
	 */
	protected static Image barImage;
	protected static Image barIconImage;
	protected static Image failImage;
	protected static String backgroundName = "stripeBG";
	/**
	 * Indexed by GameState language, so the language must be 0, 1 or 2 for loadAssets to pick a
	 * name.
	 */
	protected static String[] pauseNames = {"pause_e", "pause_f", "pause_j"};
	protected static String[] sfxNames = {"sfx_e", "sfx_f", "sfx_j"};
	protected static String[] failNames = {"failMenu_e", "failMenu_f", "failMenu_j"};
	/**
	 * Language the per-language images were loaded for; -1 means nothing is loaded. nextLevel
	 * compares it with the current language to spot a change.
	 */
	private static int cachedLang = -1;

	/**
	 * Must be a GameContext, because paint and nextLevel cast it to draw the scene and replace its
	 * pauseScreen.
	 */
	protected Level parent;
	/**
	 * Fractions for the sfx bar [0] and the music bar [1]; init reads them from the volumes and
	 * adjustSoundValue writes them back as percentages.
	 */
	protected float[] barValues;
	private Ticker overlay;
	/**
	 * Set by buttons 1 and 2; it makes nextLevel release this screen and return null.
	 */
	private boolean exitSettings;
	/**
	 * Button under the pointer, or -1; nextLevel feeds it to startAnimation on every pass.
	 */
	private int hoverIndex;
	private int animatingIndex;
	private boolean animating;
	private int animFrame;
	/**
	 * Milliseconds since the wobble began; it keeps growing across frames, so wobbleOffsets[n][1]
	 * acts as a cumulative end time.
	 */
	private long animTime;
	private long frameDelta;
	private long lastTick;
	protected SpriteGroup buttons;

	public int pressedIndex = -1;
	public int resultCode = 0;

	/**
	 * Ends the inner wait loop in nextLevel; it is cleared at the start of every outer pass.
	 */
	private boolean repaint = false;
	protected int[] pausePos = new int[3];
	/**
	 * Percent opacity of the titleImage mask; paint maps 50 to 50*255/100 = 127.
	 */
	protected int pauseMaskAlpha = 50;
	protected int[] failPos = new int[3];
	// 1: 启动, 4: 运行中, 6: 已释放
	private byte screenState = 0;
	private boolean finished = false;
	private int buttonSpacing = 50;
	private int buttonPadding = 10;
	private int buttonStartY = 310;
	/**
	 * The rows differ only in the second column (22, 44, 66) and the sixth, which gives screen y
	 * 310, 360 and 410 with spacing 50.
	 */
	protected final int[][] buttonPos = {
			{0, 22, 116, 22, 102, buttonStartY, 20},
			{0, 44, 116, 22, 102, buttonStartY + buttonSpacing, 20},
			{0, 66, 116, 22, 102, buttonStartY + buttonSpacing * 2, 20}};
	// 每个按钮上图标的位置
	private int[][] iconPos = {
			{buttonPos[0][4] + SceneConfig.buttonOrigin[0], buttonPos[0][5] + SceneConfig.buttonOrigin[1]},
			{buttonPos[1][4] + SceneConfig.buttonOrigin[0], buttonPos[1][5] + SceneConfig.buttonOrigin[1]},
			{buttonPos[2][4] + SceneConfig.buttonOrigin[0], buttonPos[2][5] + SceneConfig.buttonOrigin[1]}};
	/**
	 * Widens each bar's touch area by 0 px horizontally and 5 px above and below.
	 */
	private int[] barPadding = {0, 5};
	private int barPrimaryY = 200;
	private int barSpaceY = 60;
	// 两个音量条的触摸区域: x, y, w, h
	private int[][] barRects = {{113, barPrimaryY, 181, 25}, {113, barPrimaryY + barSpaceY, 181, 25}};
	private boolean volumeChanged = false;

	/**
	 * Draws the frame at (x, y), then the icon shifted by SceneConfig.iconOffset, both with anchor
	 * 20, which is TOP|LEFT.
	 */
	private void drawButtonIcon(Graphics g, int x, int y) {
		g.drawImage(iconFrameImage, x, y, 20);
		g.drawImage(iconImage, SceneConfig.iconOffset[0] + x, SceneConfig.iconOffset[1] + y, 20);
	}

	/**
	 * Draws the whole track, then the fill row cropped to barWidth*value, then the knob, so value
	 * 0.5 shows half the fill.
	 */
	private void drawBar(Graphics g, int x, int y, float value) {
		g.drawImageRegion(barImage, 0, 0, SceneConfig.barWidth, 25, 0, x, y, 20);
		int scaleW = (int) (SceneConfig.barWidth * value);
		// The knob uses anchor 17 (HCENTER|TOP), so its centre sits at barTravel*value +
		// edgeMargin, 8 px above the bar's top.
		int barX = (int) (SceneConfig.barTravel * value + SceneConfig.edgeMargin);
		g.drawImageRegion(barImage, 0, 25, scaleW, 25, 0, x, y, 20);
		g.drawImage(barIconImage, x + barX, y - 8, 17);
	}

	/**
	 * Drops only the three per-language images, so the next loadAssets reloads them; cachedLang is
	 * updated there, not here.
	 */
	public static final void invalidateOnLangChange() {
		if (cachedLang != GameState.instance.language) {
			sfxImage = null;
			pauseImage = null;
			failImage = null;
		}
	}

	/**
	 * Advances at most one frame per call once animTime passes the current frame's end time, and
	 * ends the wobble after the last row.
	 */
	private void updateAnimation(long delta) {
		animTime += delta;
		if (animating && animTime > SceneConfig.wobbleOffsets[animFrame][1]) {
			animFrame++;
			if (animFrame == SceneConfig.wobbleOffsets.length) {
				animating = false;
				animFrame = 0;
				animatingIndex = -1;
			}
		}
	}

	public static final void unloadAllAssets() {
		backgroundImage = null;
		titleImage = null;
		logoImage = null;
		barImage = null;
		sfxImage = null;
		pauseImage = null;
		failImage = null;
		iconFrameImage = null;
		iconImage = null;
		barIconImage = null;
		cachedLang = -1;
	}

	/**
	 * Restarts only for a new non-negative index, so a held button keeps its wobble.
	 * updateAnimation resets animatingIndex to -1 when a wobble ends, so a button that stays
	 * hovered wobbles again.
	 */
	private void startAnimation(int index) {
		if (this.animatingIndex != index && index >= 0) {
			animTime = 0L;
			this.animatingIndex = index;
			animating = true;
			animFrame = 0;
		}
	}

	/**
	 * Records the current language first, then loads each image that is still null. Calling it
	 * again reuses images that are already loaded.
	 */
	public static final void loadAssets() {
		try {
			cachedLang = GameState.instance.language;
			if (sfxImage == null)
				sfxImage = ResourceLoader.loadImage(sfxNames[cachedLang]);
			if (pauseImage == null)
				pauseImage = ResourceLoader.loadImage(pauseNames[cachedLang]);
			if (failImage == null)
				failImage = ResourceLoader.loadImage(failNames[cachedLang]);
			if (backgroundImage == null)
				backgroundImage = ResourceLoader.loadImage(backgroundName);
			if (titleImage == null)
				titleImage = ImageManager.getInstance().getImage(ImageManager.startBlackKey);
			if (logoImage == null)
				logoImage = ImageManager.getInstance().getImage(ImageManager.logoSantaKey);
			if (iconImage == null)
				iconImage = ImageManager.getInstance().getImage(ImageManager.ringKey);
			if (iconFrameImage == null)
				iconFrameImage = ImageManager.getInstance().getImage(ImageManager.bowknotKey);
			if (barImage == null)
				barImage = ResourceLoader.loadImage("bar");
			if (barIconImage == null)
				barIconImage = ResourceLoader.loadImage("barIcon");
		} catch (IOException e) {
			// When a load fails, the images after it in this sequence stay null.
			e.printStackTrace();
		}
	}

	/**
	 * Clears the same images and language marker as unloadAllAssets.
	 */
	public static final void clearAssets() {
		backgroundImage = null;
		pauseImage = null;
		titleImage = null;
		logoImage = null;
		iconFrameImage = null;
		iconImage = null;
		sfxImage = null;
		barImage = null;
		barIconImage = null;
		failImage = null;
		cachedLang = -1;
	}

	/**
	 * In state 4, sets each bar whose padded rectangle holds the point to the horizontal fraction
	 * that normalizedOffset returns.
	 */
	private void selectDown(int x, int y) {
		switch (screenState) {
		case 4:
			for (int i = 0; i < barRects.length; i++) {
				// With padding, the first bar accepts x 113 to 294 and y 195 to 230, and the
				// second accepts the same x with y 255 to 290.
				if (GameUtils.containsRect(x, y, barRects[i][0] - barPadding[0], barRects[i][1] - barPadding[1],
						barRects[i][2] + barPadding[0] * 2, barRects[i][3] + barPadding[1] * 2)) {
					float[] xy = GameUtils.normalizedOffset(x, y, barRects[i][0] - barPadding[0],
							barRects[i][1] - barPadding[1], barRects[i][2] + barPadding[0] * 2,
							barRects[i][3] + barPadding[1] * 2);
					// Only the x fraction is used; the vertical offset inside the bar is ignored.
					if (i == 0) {
						barValues[0] = xy[0];
					}
					if (i == 1) {
						barValues[1] = xy[0];
					}
				}
			}
			break;
		default:
			break;
		}
	}

	private void resetAnimation() {
		hoverIndex = -1;
		animatingIndex = -1;
		animating = false;
		animFrame = 0;
		animTime = 0L;
	}

	/**
	 * Moving to state 6 makes findPressed, selectDown and adjustSoundValue do nothing, and the
	 * buttons and arrays are freed.
	 */
	private void releaseColor() {
		screenState = 6;
		if (buttons != null)
			buttons.dispose();
		buttons = null;
		pausePos = null;
		failPos = null;
		barValues = null;
	}

	/**
	 * Converts the fractions to whole percentages by truncation, so 0.756 becomes 75. It has
	 * effect only in state 4.
	 */
	private void adjustSoundValue() {
		switch (screenState) {
		case 4:
			GameState.instance.sfxVolume = (int) (barValues[0] * 100.0F);
			GameState.instance.musicVolume = (int) (barValues[1] * 100.0F);
			GameScene.resumeMusic();
			break;
		default:
			break;
		}
	}

	private void markVolumeChanged() {
		repaint = true;
		volumeChanged = true;
	}

	/**
	 * The selection is handled before drawFrame, so the frame drawn shows any state the button
	 * action changed.
	 */
	private void processInput() {
		handleSelection();
		drawFrame();
	}

	private void clearPressed() {
		pressedIndex = -1;
	}

	/**
	 * Outside state 4 it always reports -1, so no button reacts while the screen is starting or
	 * released.
	 */
	protected final int findPressed(int x, int y) {
		pressedIndex = -1;
		switch (screenState) {
		case 4:
			pressedIndex = GameUtils.hitTestList(x, y, buttons);
			break;
		default:
			break;
		}
		return pressedIndex;
	}

	/**
	 * Needs loadAssets to have set backgroundImage and logoImage, whose widths centre the panel
	 * and logo on a 320 px screen; a 280 px panel gives x 20.
	 */
	protected final void init() {
		try {
			loadAssets();
			pausePos[0] = (320 - backgroundImage.getWidth()) / 2;
			pausePos[1] = 93;
			pausePos[2] = 20;
			failPos[0] = (320 - logoImage.getWidth()) / 2;
			failPos[1] = 25;
			failPos[2] = 20;
			barValues = new float[2];
			// Maps a volume of 75 to 0.75 so the bars start at the stored levels.
			barValues[0] = GameState.instance.sfxVolume / 100.0F;
			barValues[1] = GameState.instance.musicVolume / 100.0F;
		} catch (Exception e) {
		}
	}

	protected final void setHover(int index) {
		this.hoverIndex = index;
	}

	@Override
	protected final void paint(Graphics g) {
		// When overlay is set it alone is drawn; otherwise the parent scene is drawn first and the
		// settings layers go on top.
		if (overlay != null) {
			overlay.draw(g);
		} else {
			((GameContext) parent).drawScene(g);
			g.setAlpha(pauseMaskAlpha * 255 / 100);
			g.drawImage(titleImage, 0, 0, 20);
			// Restores full opacity, because the shared Paint would otherwise fade everything
			// drawn after the mask.
			g.setAlpha(255);
			g.drawImage(backgroundImage, pausePos[0], pausePos[1], pausePos[2]);
			buttons.draw(g);
			for (int i = 0; i < iconPos.length; i++) {
				if (animating && animatingIndex == i) {
					// The save and restore keep the rotation, anti-aliasing and filtering from
					// reaching the icons and images drawn later.
					g.pushState();
					Level.setAntiAlias(g, true);
					Level.setFilterBitmap(g, true);
					// Rotates by the current frame's angle about a point 19 px right of the icon's
					// drawn origin.
					g.rotate(SceneConfig.wobbleOffsets[animFrame][0], iconPos[i][0] + SceneConfig.iconOffset[0] + 19,
							iconPos[i][1] + SceneConfig.iconOffset[1]);
					drawButtonIcon(g, iconPos[i][0], iconPos[i][1]);
					Level.setAntiAlias(g, false);
					Level.setFilterBitmap(g, false);
					g.popState();
				} else {
					drawButtonIcon(g, iconPos[i][0], iconPos[i][1]);
				}
			}
			g.drawImage(logoImage, failPos[0], failPos[1], failPos[2]);
			// Centres the label and bar as one pair; for example, widths 46 and 181 give x
			// (320-46-181)/2 = 46.
			int posTextX = (320 - sfxImage.getWidth() - barImage.getWidth()) / 2;
			g.drawImageRegion(sfxImage, 0, 0, 46, 20, 0, posTextX, barPrimaryY, 20);
			g.drawImageRegion(sfxImage, 0, 20, 46, 20, 0, posTextX, barPrimaryY + barSpaceY, 20);
			drawBar(g, sfxImage.getWidth() + posTextX, barPrimaryY, barValues[0]);
			drawBar(g, sfxImage.getWidth() + posTextX, barPrimaryY + barSpaceY, barValues[1]);
		}
	}

	public final void setParent(Level parent) {
		this.parent = parent;
	}

	@Override
	protected final void onPointerPressed(int x, int y) {
		// findPressed already stores its result in pressedIndex; assigning it again has no further
		// effect.
		pressedIndex = findPressed(x, y);
		selectDown(x, y);
		setHover(pressedIndex);
	}

	@Override
	protected final void onPointerDragged(int x, int y) {
		pressedIndex = findPressed(x, y);
		selectDown(x, y);
		setHover(pressedIndex);
	}

	@Override
	protected final void onPointerReleased(int x, int y) {
		pressedIndex = findPressed(x, y);
		selectDown(x, y);
		// Every release marks the volume changed, which ends the wait loop in nextLevel and
		// rewrites both volumes even when no bar was touched.
		markVolumeChanged();
		setHover(pressedIndex);
		if (pressedIndex >= 0) {
			repaint = true;
		}
	}

	/**
	 * Clears the exit flags and rebuilds the sprites from pauseImage, so loadAssets must have run
	 * first.
	 */
	protected final void initButtons() {
		exitSettings = false;
		buttons = new SpriteGroup();
		finished = false;
		int length = buttonPos.length;
		for (int i = 0; i < length; i++) {
			buttons.addSprite(pauseImage, buttonPos[i][0], buttonPos[i][1],
					buttonPos[i][2], buttonPos[i][3], buttonPos[i][4],
					buttonPos[i][5], buttonPos[i][6], 0, buttonPadding);
		}
		resetAnimation();
	}

	/**
	 * frameDelta is measured before the state switch, so the animation advances by real elapsed
	 * milliseconds.
	 */
	protected final void update() {
		frameDelta = System.currentTimeMillis() - lastTick;
		lastTick = System.currentTimeMillis();
		switch (screenState) {
		// The first tick only moves state 1 to 4 and takes lastTick again, so the stale delta from
		// before nextLevel never reaches the animation.
		case 1:
			screenState = 4;
			lastTick = System.currentTimeMillis();
			break;
		case 4:
			updateAnimation(frameDelta);
			break;
		default:
			break;
		}
	}

	/**
	 * Button 0 runs the level select screen and then sets finished so nextLevel checks the
	 * language. Buttons 1 and 2 set resultCode and exitSettings, and any other index does nothing.
	 */
	protected final void handleSelection() {
		switch (pressedIndex) {
		case 0:
			try {
				enterLevel(new LevelSelectScreen());
				GameUtils.collectGarbage();
				finished = true;
				resetAnimation();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 1:
			// Codes 1 and 2 are left in resultCode for the caller after nextLevel returns null.
			resultCode = 1;
			exitSettings = true;
			break;
		case 2:
			resultCode = 2;
			exitSettings = true;
			break;
		default:
			break;
		}
	}

	@Override
	protected final Level nextLevel() throws Exception {
		// Each call restarts the screen: state 1, fresh assets and bar values, new buttons, and no
		// overlay.
		screenState = 1;
		init();
		initButtons();
		overlay = null;
		while (true) {
			repaint = false;
			// Waits until a release sets repaint, ticking the animation and updateFrame meanwhile.
			while (!repaint) {
				update();
				updateFrame(70L);
				startAnimation(hoverIndex);
			}
			// Volumes are applied before the button action, so an exit button still saves the bar
			// positions.
			if (volumeChanged) {
				volumeChanged = false;
				adjustSoundValue();
			}
			processInput();
			if (finished) {
				finished = false;
				// If the language changed, for example through the level select screen, this
				// screen is replaced so its images load in the new language.
				if (cachedLang != GameState.instance.language) {
					releaseColor();
					GameUtils.collectGarbage();
					SettingsScreen screen = new SettingsScreen();
					((GameContext) parent).pauseScreen = screen;
					screen.setParent(parent);
					GameScene.releaseLanguageImages();
					return screen;
				}
			}
			if (exitSettings) {
				releaseColor();
				GameUtils.collectGarbage();
				return null;
			}
			// Clears the handled press so the next pass does not act on it again.
			clearPressed();
		}
	}
}
