/*
 * Main menu: it loads its images behind a loading ticker, then plays a 16-frame intro in which the
 * scene fades in and the five buttons and their cursors slide into place, then waits for a tap.
 * nextLevel runs one loop that calls update, draws a frame every 70 ms, checks the back key and
 * feeds the pointer hit into the cursor wobble; a button release or the back key ends the inner
 * loop. Button 0 returns a new GameContext, buttons 1 to 3 run nested screens and come back to the
 * menu, and button 4 or back frees all assets and returns null. A language change made in the
 * options screen rebuilds the menu as a new MainScreen.
 */
package com.quadalio.Santa;

import android.view.KeyEvent;

import java.io.IOException;
import java.util.Vector;
import render.Graphics;
import render.Image;
import render.Level;
import render.Sound;
import render.Ticker;
import ut.ResourceLoader;

/**
 * Main menu screen. screenState is 1 while loading, 9 while the intro frames play, and 4 once the
 * menu accepts touches.
 */
public final class MainScreen extends Level {
	private byte screenState = 0;
	/**
	 * Language whose images are loaded, or -1 after a clear; nextLevel compares it with
	 * GameState's language after the options screen.
	 */
	private static int loadedLanguage = -1;
	private long lastTime;
	/**
	 * Milliseconds between the two latest update calls; only the state 4 wobble uses it.
	 */
	private long frameDelta;
	protected static Image imgFade;
	protected static Image imgBoard;
	protected static Image imgBackdrop;
	protected static Image imgPaper;
	protected static Image imgTitle;
	protected static Image imgLabel;
	protected static Image imgButtonA;

	protected static Image imgSky;
	protected static Image imgGround;
	protected static Image imgMenuButtons;
	protected static Image imgCursor;
	protected static Image imgCursorAlt;

	private Vector spriteList;
	private Vector spriteListCopy;
	private Ticker transition;
	/**
	 * Set by button 4 or the back key; once the inner loop ends, nextLevel frees all assets and
	 * returns null.
	 */
	protected boolean exitRequested = false;
	protected int frameIndex;
	protected long stateStartTime;
	private int hitResult = -1;
	private boolean inputTouched = false;
	private boolean languageCheckPending = false;
	/**
	 * Latest pointer hit, or -1 for none; nextLevel passes it to selectItem on every tick.
	 */
	private int pendingInput;
	/**
	 * Cursor wobble state: selectedIndex is the wobbling button, animFrame the row of
	 * SceneConfig.wobbleOffsets in use, and animElapsed the milliseconds since the wobble started.
	 */
	private int selectedIndex;
	private boolean animating;
	private int animFrame;
	private long animElapsed;
	/**
	 * Alphas of the imgFade overlay for intro frames 6, 7 and 8, and then 63 from frame 9 on and
	 * in the idle menu, so the dark layer builds in steps.
	 */
	protected int fadeAlpha0 = 15;
	protected int fadeAlpha1 = 33;
	protected int fadeAlpha2 = 48;
	protected int fadeAlpha3 = 63;
	private int[] buttonX = { 120, 226 };
	private int buttonSpacing = 50;
	/**
	 * Per button: source x, y, width and height in imgMenuButtons, then screen x, y and anchor.
	 * buttonX[0] is the x and buttonX[1] the first y, so the five 105×21 strips stacked in the
	 * image are placed at y 226, 276, 326, 376 and 426.
	 */
	protected final int[][] buttonRects = {
			{ 0, 0, 105, 21, buttonX[0], buttonX[1], 20 },
			{ 0, 21, 105, 21, buttonX[0], buttonX[1] + buttonSpacing, 20 },
			{ 0, 42, 105, 21, buttonX[0], buttonX[1] + buttonSpacing * 2, 20 },
			{ 0, 63, 105, 21, buttonX[0], buttonX[1] + buttonSpacing * 3, 20 },
			{ 0, 84, 105, 21, buttonX[0], buttonX[1] + buttonSpacing * 4, 20 } };

	private int sideX = 269;
	/**
	 * One row per intro frame from 9 to 15; each entry is a button index, x and y. The newest
	 * button is drawn at sideX and earlier ones at buttonX[0]. For example, frame 11 uses row 2:
	 * buttons 0 and 1 at x 120 and button 2 at x 269, y 326. Rows 5 and 6 hold all five buttons at
	 * x 120.
	 */
	protected int[][][] sideRects = {
			{ { 0, sideX, buttonRects[0][5] } },
			{ { 0, buttonX[0], buttonRects[0][5] },
					{ 1, sideX, buttonRects[1][5] } },
			{ { 0, buttonX[0], buttonRects[0][5] },
					{ 1, buttonX[0], buttonRects[1][5] },
					{ 2, sideX, buttonRects[2][5] } },
			{ { 0, buttonX[0], buttonRects[0][5] },
					{ 1, buttonX[0], buttonRects[1][5] },
					{ 2, buttonX[0], buttonRects[2][5] },
					{ 3, sideX, buttonRects[3][5] } },
			{ { 0, buttonX[0], buttonRects[0][5] },
					{ 1, buttonX[0], buttonRects[1][5] },
					{ 2, buttonX[0], buttonRects[2][5] },
					{ 3, buttonX[0], buttonRects[3][5] },
					{ 4, sideX, buttonRects[4][5] } },
			{ { 0, buttonX[0], buttonRects[0][5] },
					{ 1, buttonX[0], buttonRects[1][5] },
					{ 2, buttonX[0], buttonRects[2][5] },
					{ 3, buttonX[0], buttonRects[3][5] },
					{ 4, buttonX[0], buttonRects[4][5] } },
			{ { 0, buttonX[0], buttonRects[0][5] },
					{ 1, buttonX[0], buttonRects[1][5] },
					{ 2, buttonX[0], buttonRects[2][5] },
					{ 3, buttonX[0], buttonRects[3][5] },
					{ 4, buttonX[0], buttonRects[4][5] } } };

	/**
	 * Third x = (320 − 105) / 2 + buttonOrigin[0] = 107 + buttonOrigin[0], by integer division.
	 */
	private int[] avatarX = { -9, 125, (320 - buttonRects[0][2]) / 2
			+ SceneConfig.buttonOrigin[0] };

	/**
	 * Cursor positions per intro frame, using the same frameIndex − 9 indexing as sideRects. Each
	 * y is the button's y plus buttonOrigin[1].
	 */
	protected int[][][] avatarRects = {
			{
					{ avatarX[0], buttonRects[0][5] + SceneConfig.buttonOrigin[1] } },
			{
					{ avatarX[1], buttonRects[0][5] + SceneConfig.buttonOrigin[1] },
					{ avatarX[0], buttonRects[1][5] + SceneConfig.buttonOrigin[1] } },
			{
					{ avatarX[2], buttonRects[0][5] + SceneConfig.buttonOrigin[1] },
					{ avatarX[1], buttonRects[1][5] + SceneConfig.buttonOrigin[1] },
					{ avatarX[0], buttonRects[2][5] + SceneConfig.buttonOrigin[1] } },
			{
					{ avatarX[2], buttonRects[0][5] + SceneConfig.buttonOrigin[1] },
					{ avatarX[2], buttonRects[1][5] + SceneConfig.buttonOrigin[1] },
					{ avatarX[1], buttonRects[2][5] + SceneConfig.buttonOrigin[1] },
					{ avatarX[0], buttonRects[3][5] + SceneConfig.buttonOrigin[1] } },
			{
					{ avatarX[2], buttonRects[0][5] + SceneConfig.buttonOrigin[1] },
					{ avatarX[2], buttonRects[1][5] + SceneConfig.buttonOrigin[1] },
					{ avatarX[2], buttonRects[2][5] + SceneConfig.buttonOrigin[1] },
					{ avatarX[1], buttonRects[3][5] + SceneConfig.buttonOrigin[1] },
					{ avatarX[0], buttonRects[4][5] + SceneConfig.buttonOrigin[1] } },
			{
					{ avatarX[2], buttonRects[0][5] + SceneConfig.buttonOrigin[1] },
					{ avatarX[2], buttonRects[1][5] + SceneConfig.buttonOrigin[1] },
					{ avatarX[2], buttonRects[2][5] + SceneConfig.buttonOrigin[1] },
					{ avatarX[2], buttonRects[3][5] + SceneConfig.buttonOrigin[1] },
					{ avatarX[1], buttonRects[4][5] + SceneConfig.buttonOrigin[1] } },
			{
					{ avatarX[2], buttonRects[0][5] + SceneConfig.buttonOrigin[1] },
					{ avatarX[2], buttonRects[1][5] + SceneConfig.buttonOrigin[1] },
					{ avatarX[2], buttonRects[2][5] + SceneConfig.buttonOrigin[1] },
					{ avatarX[2], buttonRects[3][5] + SceneConfig.buttonOrigin[1] },
					{ avatarX[2], buttonRects[4][5] + SceneConfig.buttonOrigin[1] } } };

	/**
	 * One duration per intro frame from 0 to 15; the array's length also decides when the intro
	 * ends and which row the idle menu draws.
	 */
	protected int[] frameDurations = { 100, 100, 100, 100, 100, 100, 100, 100,
			100, 100, 100, 100, 100, 100, 100, 100 };
	protected int[] posTitle = { 60, 32 };
	protected int[] posMoon = { 91, 236, 36 };
	protected int[] posLabelA = { 51, 5, 20 };
	protected int[] posButtonA = { 31, 216, 20 };
	protected int[] posButtonB = { 31, 172, 20 };
	protected int[] posButtonC = { 31, 150, 20 };
	protected int[] posButtonD = { 31, 128, 20 };
	protected int[] posButtonE = { 31, 106, 20 };
	protected int[] posMoonSmall = { 92, 71, 36 };
	protected int[] posCursor = { 89, 2, 20 };
	protected int[] posHighlight = { 30, 145, 87 };
	protected int[] rectPaper = { 0, 335, 320, 103, 0, 336, 20 };
	protected int[] rectPaperAlt = { 320, 207, 320, 233, 0, 208, 20 };
	protected int[] rectPaperBig = { 640, 0, 320, 440, 320, 0, 24 };
	protected int[] posBoard = { 0, 480, 36 };

	protected static String imageStartBehind = "start_behind2";
	protected static String imageMoon = "moon05";

	/**
	 * Full teardown, used on exit and by GameScene at startup. It nulls GameState and GameContext,
	 * so both must be created again before loadImages reads the language. Sound.releaseAll runs
	 * before releaseSounds because releaseSounds drops the array it reads.
	 * GameScene.releaseAllAssets also resets this class's images through resetMenuImages.
	 */
	protected static final void releaseAllAssets() {
		GameState.instance = null;
		GameContext.instance = null;
		LoadingScreen.releaseImages();
		if (GameScene.sounds != null)
			Sound.releaseAll(GameScene.sounds);
		GameScene.releaseSounds();
		ImageManager.getInstance().clearCache();
		GameScene.releaseAllAssets();
		loadedLanguage = -1;
	}

	private void drawCursor(Graphics graphics, int x, int y) {
		graphics.drawImage(imgCursor, x, y, 20);
		graphics.drawImage(imgCursorAlt, x + SceneConfig.iconOffset[0], y
				+ SceneConfig.iconOffset[1], 20);
	}

	/**
	 * Draws one cursor per visible button for intro row row (9 to 15); rows below 9 draw none. In
	 * state 4, paint passes 15, the final row, where every cursor sits at avatarX[2].
	 */
	private void drawButtons(Graphics graphics, boolean clear, int row) {
		if (row - 9 >= 0)
			for (int i = 0; i < avatarRects[row - 9].length; i++) {
				int[][] alt = avatarRects[row - 9];
				if (animating && selectedIndex == i) {
					// the selected cursor wobbles around its own position
					graphics.pushState();
					Level.setAntiAlias(graphics, true);
					Level.setFilterBitmap(graphics, true);
					graphics.rotate(
							SceneConfig.wobbleOffsets[animFrame][0], alt[i][0]
									+ SceneConfig.iconOffset[0] + 19, alt[i][1]
									+ SceneConfig.iconOffset[1]);
					drawCursor(graphics, alt[i][0], alt[i][1]);
					Level.setAntiAlias(graphics, false);
					Level.setFilterBitmap(graphics, false);
					graphics.popState();
				} else
					drawCursor(graphics, alt[i][0], alt[i][1]);
			}
	}

	private void drawFade(Graphics graphics, int param) {
		graphics.setAlpha(param);
		graphics.drawImage(MainScreen.imgFade, 0, 0, 20);
		graphics.setAlpha(255);
	}

	/**
	 * animElapsed is not reset between steps, so each wobbleOffsets[k][1] is compared with the
	 * total time since the wobble began, and at most one step is taken per call. After the last
	 * entry the wobble stops and selectedIndex goes back to -1.
	 */
	private void advanceAnim(long delta) {
		animElapsed += delta;
		if (animating
				&& animElapsed > SceneConfig.wobbleOffsets[animFrame][1]) {
			animFrame++;
			if (animFrame == SceneConfig.wobbleOffsets.length) {
				animating = false;
				animFrame = 0;
				selectedIndex = -1;
			}
		}
	}

	private void drawBoard(Graphics graphics) {
		graphics.drawImage(MainScreen.imgBoard, posBoard[0], posBoard[1],
				posBoard[2]);
	}

	/**
	 * Draws the same layers as drawMenu, with the fade drawn over the sky, ground and board but
	 * under the title and imgButtonA.
	 */
	private void drawHud(Graphics graphics, int fade) {
		graphics.drawImage(MainScreen.imgSky, 0, 0, 20);
		graphics.drawImage(MainScreen.imgGround, 0, 0, 20);
		drawBoard(graphics);
		drawFade(graphics, fade);
		graphics.drawImage(MainScreen.imgTitle, posCursor[0], posCursor[1],
				posCursor[2]);
		graphics.drawImage(MainScreen.imgButtonA, posButtonE[0], posButtonE[1],
				posButtonE[2]);
	}

	/**
	 * Starts a wobble only for a button index other than the one already wobbling. Because
	 * nextLevel calls this with pendingInput on every tick, a button still under the pointer
	 * starts again as soon as advanceAnim resets selectedIndex to -1.
	 */
	private void selectItem(int index) {
		if (selectedIndex != index && index >= 0) {
			animElapsed = 0;
			selectedIndex = index;
			animating = true;
			animFrame = 0;
		}
	}

	private void drawMenu(Graphics graphics) {
		graphics.drawImage(MainScreen.imgSky, 0, 0, 20);
		graphics.drawImage(MainScreen.imgGround, 0, 0, 20);
		drawBoard(graphics);
		graphics.drawImage(MainScreen.imgTitle, posCursor[0], posCursor[1],
				posCursor[2]);
		graphics.drawImage(MainScreen.imgButtonA, posButtonE[0], posButtonE[1],
				posButtonE[2]);
	}

	/**
	 * Drawn before the buttons, so the buttons cover any cursors they overlap. Within a row the
	 * newest cursor is at avatarX[0], the one before it at avatarX[1] and older ones at
	 * avatarX[2], so the cursors step right while the buttons step left.
	 */
	private void drawHitRows(Graphics graphics, int row) {
		if (row - 9 >= 0)
			for (int i = 0; i < avatarRects[row - 9].length; i++) {
				int[][] alt = avatarRects[row - 9];
				drawCursor(graphics, alt[i][0], alt[i][1]);
			}
	}

	public MainScreen() {
		// State 1 makes the first update load the images and start the intro.
		screenState = 1;
	}

	/**
	 * Nulls every image and sets loadedLanguage to -1, so the next loadImages loads all of them
	 * again; resetImageRefs below has the same effect.
	 */
	public static final void clearImages() {
		loadedLanguage = -1;
		imgFade = null;
		imgBoard = null;
		imgBackdrop = null;
		imgPaper = null;
		imgTitle = null;
		imgLabel = null;
		imgButtonA = null;
		imgSky = null;
		imgGround = null;

		imgMenuButtons = null;
		imgCursor = null;
		imgCursorAlt = null;
	}

	public static final void resetImageRefs() {
		loadedLanguage = -1;
		imgFade = null;
		imgBoard = null;
		imgBackdrop = null;
		imgPaper = null;
		imgTitle = null;
		imgLabel = null;
		imgButtonA = null;
		imgSky = null;
		imgGround = null;

		imgMenuButtons = null;
		imgCursor = null;
		imgCursorAlt = null;
	}

	public static final void loadImages() {
		try {
			// The language is recorded before loading, so it holds even if a load throws. Each
			// image is loaded only while its field is null; after an IOException the remaining
			// fields stay null, and a later call tries them again. Only imgButtonA and
			// imgMenuButtons depend on the language, which indexes them; chooseImages has three
			// entries, for languages 0 to 2.
			loadedLanguage = GameState.instance.language;
			if (imgButtonA == null)
				imgButtonA = ResourceLoader
						.loadImage(SceneConfig.logoNames[loadedLanguage][1]);

			if (imgMenuButtons == null)
				imgMenuButtons = ResourceLoader
						.loadImage(MainScreen.chooseImages[loadedLanguage]);

			if (imgLabel == null)
				imgLabel = ResourceLoader.loadImage(imageMoon);
			if (imgBackdrop == null)
				imgBackdrop = ResourceLoader.loadImage(imageEarthBehind);

			if (imgTitle == null)
				imgTitle = ImageManager.getInstance().getImage(
						ImageManager.logoSantaKey);

			if (imgPaper == null)
				imgPaper = ResourceLoader.loadImage(imagePaper);
			if (imgBoard == null)
				imgBoard = ImageManager.getInstance().getImage(
						ImageManager.earthFrontKey);
			if (imgSky == null)
				imgSky = ResourceLoader.loadImage(imageStartBehind);
			if (imgGround == null)
				imgGround = ImageManager.getInstance().getImage(
						ImageManager.startTreeKey);
			if (imgCursorAlt == null)
				imgCursorAlt = ImageManager.getInstance().getImage(
						ImageManager.ringKey);
			if (imgCursor == null)
				imgCursor = ImageManager.getInstance().getImage(
						ImageManager.bowknotKey);

			if (imgFade == null)
				imgFade = ImageManager.getInstance().getImage(
						ImageManager.startBlackKey);
		} catch (IOException e) {

			e.printStackTrace();
		}

	}

	public static final void reloadIfLanguageChanged() {
		// Only the two language images are dropped. loadedLanguage is updated on the next loadImages.
		if (loadedLanguage != GameState.instance.language) {
			imgButtonA = null;
			imgMenuButtons = null;
		}
	}

	private void resetAnim() {
		pendingInput = -1;
		selectedIndex = -1;
		animating = false;
		animFrame = 0;
		animElapsed = 0;
	}

	/**
	 * Builds one sprite group of the five buttons, all taken from imgMenuButtons, so that image
	 * must be loaded first, as update does by calling loadAssets before setupScreen.
	 * spriteListCopy names the same Vector, which hitTest and paint read.
	 */
	private void buildSprites() {
		if (spriteList == null)
			spriteList = new Vector();
		else
			spriteList.removeAllElements();
		SpriteGroup group = new SpriteGroup();
		int l = buttonRects.length;
		for (int i = 0; i < l; i++) {
			group.addSprite(imgMenuButtons, buttonRects[i][0],
					buttonRects[i][1], buttonRects[i][2], buttonRects[i][3],
					buttonRects[i][4], buttonRects[i][5], buttonRects[i][6],
					10, 10);
		}
		spriteList.add(group);
		spriteListCopy = spriteList;
	}

	/**
	 * spriteList and spriteListCopy are one Vector, so emptying it through either name empties
	 * both.
	 */
	private void clearSprites() {
		if (spriteList != null)
			spriteList.removeAllElements();
		if (spriteListCopy != null)
			spriteListCopy.removeAllElements();
		spriteList = null;
		spriteListCopy = null;
	}

	private void checkExit() {
		// The back key ends the input loop, and the exit path in nextLevel runs.
		if (Level.mappedKeyCode == KeyEvent.KEYCODE_BACK) {
			exitRequested = true;
			inputTouched = true;
		}
	}

	/**
	 * Outside state 4, hitTest cannot report a button, so the loop can only have ended through the
	 * back key. A frame is drawn and null is returned, which sends nextLevel down the exit path.
	 */
	private Level createNextScreen() {
		Level next = null;
		switch (screenState) {
		case 4:
			next = selectScreen();
			break;
		default:
			drawFrame();
			break;
		}
		return next;
	}

	private void clearHitResult() {
		hitResult = -1;
	}

	/**
	 * Touches during loading and the intro return -1 and are ignored.
	 */
	protected final int hitTest(int x, int y) {
		int ref = -1;
		switch (screenState) {
		case 4:
			ref = GameUtils.hitTestVector(x, y, spriteListCopy);
			break;
		}
		return ref;
	}

	protected final void setPendingInput(int index) {
		pendingInput = index;
	}

	@Override
	protected final void paint(Graphics graphics) {
		if (transition != null)
			transition.draw(graphics);
		else
			switch (screenState) {
			case 4:
				GameUtils.drawBackground(graphics, 0, 0, 0);
				drawHud(graphics, fadeAlpha3);
				GameUtils.drawWidgets(graphics, spriteListCopy);
				// Row 15 is the last intro row, so the idle menu keeps the cursors where the intro
				// left them.
				drawButtons(graphics, true, frameDurations.length - 1);
				break;
			case 9:
				GameUtils.drawBackground(graphics, 0, 0, 0);
				drawState(graphics);
				break;
			}
	}

	protected final void drawMenuButtons(Graphics graphics, int row) {
		drawHitRows(graphics, row);
		if (row - 9 >= 0) {
			// Draws each listed button's 105×21 strip at the row's x and y; the entry's first
			// value chooses the strip in buttonRects.
			for (int i = 0; i < sideRects[row - 9].length; i++) {
				int[][] alt = sideRects[row - 9];
				graphics.drawImageRegion(imgMenuButtons,
						buttonRects[alt[i][0]][0], buttonRects[alt[i][0]][1],
						buttonRects[alt[i][0]][2], buttonRects[alt[i][0]][3],
						0, alt[i][1], alt[i][2], 20);
			}
		}
	}

	protected final void setupScreen(Ticker ticker) {
		frameIndex = 0;
		buildSprites();
		languageCheckPending = false;
		resetAnim();
	}

	protected final void update() {
		frameDelta = System.currentTimeMillis() - lastTime;
		lastTime = System.currentTimeMillis();
		switch (screenState) {
		case 1:
			lastTime = System.currentTimeMillis();
			// While transition is set, paint draws only the ticker, so the loading screen shows
			// during loadAssets and setupScreen; clearing it afterwards hands painting back to the
			// state switch.
			transition = new Ticker(this, 12, new LoadingScreen());
			transition.load("PRG.Logo", "PRG.Text");
			transition.start();
			this.loadAssets(transition);
			this.setupScreen(transition);
			transition.stop();
			transition = null;
			GameUtils.collectGarbage();
			screenState = 9;
			// The intro clock starts after loading, so frame 0 gets its full duration.
			stateStartTime = System.currentTimeMillis();
			break;
		case 4:
			advanceAnim(frameDelta);
			break;
		case 9:
			advanceFrame();
			break;
		}
	}

	protected final void drawState(Graphics graphics) {
		// Frames 0 and 1 show the same still. Frames 2 to 4 bring in the paper and a title tilted
		// one way, then the other. Frame 5 shows the menu scene, 6 to 8 darken it with a rising
		// fade, and 9 to 15 slide in the buttons and cursors one per frame.
		switch (frameIndex) {
		case 0:
			graphics.drawImage(imgBackdrop, 0, 0, 20);
			graphics.drawImage(MainScreen.imgLabel, posTitle[0],
					posTitle[1], 20);
			graphics.drawImage(MainScreen.imgButtonA, posButtonA[0],
					posButtonA[1], 20);
			drawBoard(graphics);
			break;
		case 1:
			graphics.drawImage(imgBackdrop, 0, 0, 20);
			graphics.drawImage(MainScreen.imgLabel, posTitle[0],
					posTitle[1], 20);
			graphics.drawImage(MainScreen.imgButtonA, posButtonA[0],
					posButtonA[1], 20);
			drawBoard(graphics);
			break;
		case 2:
			graphics.drawImage(MainScreen.imgBackdrop, 0, 0, 20);
			graphics.drawImage(MainScreen.imgLabel, posMoon[0], posMoon[1],
					posMoon[2]);
			graphics.drawImage(MainScreen.imgTitle, posMoonSmall[0],
					posMoonSmall[1], posMoonSmall[2]);
			graphics.drawImage(MainScreen.imgButtonA, posButtonB[0],
					posButtonB[1], posButtonB[2]);
			graphics.drawImageRegion(MainScreen.imgPaper, rectPaper[0],
					rectPaper[1], rectPaper[2], rectPaper[3], 0, rectPaper[4],
					rectPaper[5], rectPaper[6]);
			drawBoard(graphics);
			break;
		case 3:
			graphics.drawImage(MainScreen.imgBackdrop, 0, 0, 20);
			graphics.drawImage(MainScreen.imgLabel, posLabelA[0], posLabelA[1],
					posLabelA[2]);
			graphics.drawImageRegion(MainScreen.imgPaper, rectPaperAlt[0],
					rectPaperAlt[1], rectPaperAlt[2], rectPaperAlt[3], 0,
					rectPaperAlt[4], rectPaperAlt[5], rectPaperAlt[6]);
			graphics.pushState();
			Level.setAntiAlias(graphics, true);
			Level.setFilterBitmap(graphics, true);
			// Rotates by posHighlight[0] about (posHighlight[1], posHighlight[2]), that is 30
			// about (145, 87); frame 4 uses -30 about the same point.
			graphics.rotate(posHighlight[0], posHighlight[1], posHighlight[2]);
			graphics.drawImage(MainScreen.imgTitle, posCursor[0], posCursor[1],
					posCursor[2]);
			Level.setAntiAlias(graphics, false);
			Level.setFilterBitmap(graphics, false);
			graphics.popState();
			graphics.drawImage(MainScreen.imgButtonA, posButtonC[0],
					posButtonC[1], posButtonC[2]);
			drawBoard(graphics);
			break;
		case 4:
			graphics.drawImage(MainScreen.imgBackdrop, 0, 0, 20);
			graphics.drawImage(MainScreen.imgLabel, posLabelA[0], posLabelA[1],
					posLabelA[2]);
			graphics.drawImageRegion(MainScreen.imgPaper, rectPaperBig[0],
					rectPaperBig[1], rectPaperBig[2], rectPaperBig[3], 0,
					rectPaperBig[4], rectPaperBig[5], rectPaperBig[6]);
			graphics.pushState();
			Level.setAntiAlias(graphics, true);
			Level.setFilterBitmap(graphics, true);
			graphics.rotate(-posHighlight[0], posHighlight[1], posHighlight[2]);
			graphics.drawImage(MainScreen.imgTitle, posCursor[0], posCursor[1],
					posCursor[2]);
			Level.setAntiAlias(graphics, false);
			Level.setFilterBitmap(graphics, false);
			graphics.popState();
			graphics.drawImage(MainScreen.imgButtonA, posButtonD[0],
					posButtonD[1], posButtonD[2]);
			drawBoard(graphics);
			break;
		case 5:
			drawMenu(graphics);
			break;
		case 6:
			drawHud(graphics, fadeAlpha0);
			break;
		case 7:
			drawHud(graphics, fadeAlpha1);
			break;
		case 8:
			drawHud(graphics, fadeAlpha2);
			break;
		case 9:
		case 10:
		case 11:
		case 12:
		case 13:
		case 14:
		case 15:
			drawHud(graphics, fadeAlpha3);
			drawMenuButtons(graphics, frameIndex);
			break;
		}
	}

	protected final void loadAssets(Ticker ticker) {
		try {
			// GameScene.loadMenuImages already calls MainScreen.loadImages, so this second call
			// loads only images that are still null.
			GameScene.loadMenuImages();
			MainScreen.loadImages();
		} catch (Exception e) {
			System.out.println("e at getImage:");
		}
	}

	@Override
	protected final void onResized() {
	}

	@Override
	protected final void onPointerPressed(int x, int y) {
		hitResult = hitTest(x, y);
		// A press only marks the button for the wobble; it does not end the input loop.
		setPendingInput(hitResult);
	}

	// steps through the intro frames, then switches to the menu state
	protected final void advanceFrame() {
		// Each frame advances on the first call made more than its duration after the last step,
		// so the 16 entries of 100 ms make the intro last at least 1.6 s. State 4 is set in the
		// same call as the last increment, so frameDurations is never read at index 16.
		if (System.currentTimeMillis() - stateStartTime > frameDurations[frameIndex]) {
			frameIndex++;
			stateStartTime = System.currentTimeMillis();
		}
		if (frameIndex == frameDurations.length)
			screenState = 4;
	}

	@Override
	protected final void onPointerDragged(int x, int y) {
		hitResult = hitTest(x, y);
		setPendingInput(hitResult);
	}

	@Override
	protected final void onPointerReleased(int x, int y) {
		hitResult = hitTest(x, y);
		setPendingInput(hitResult);
		if (hitResult >= 0) {
			// Only a touch that hits a button ends the input loop in nextLevel.
			inputTouched = true;
		}
	}

	protected final Level selectScreen() {
		switch (hitResult) {
		// Cases 1–3 run their screen nested and return null, so the menu loop continues
		// afterwards. Case 3 sets languageCheckPending so a language change is checked.
		case 0:
			Sound.stop();
			// Starts the game; nextLevel then frees the menu sprites and images before returning
			// it.
			return new GameContext();
		case 1:
			try {
				enterLevel(new SantaScreen());
				GameUtils.collectGarbage();
				resetAnim();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 2:
			try {
				enterLevel(new HighScoreScreen());
				GameUtils.collectGarbage();
				resetAnim();
			} catch (Exception e) {
			}
			break;
		case 3:
			try {
				enterLevel(new OptionsScreen());
				GameUtils.collectGarbage();
				languageCheckPending = true;
				resetAnim();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 4:
			// Has the same effect as the back key.
			exitRequested = true;
			inputTouched = true;
			break;
		}
		return null;
	}

	@Override
	protected final Level nextLevel() throws Exception {
		// Index 2 makes playSound use the music volume.
		GameScene.playSound(2, 0);
		while (true) {
			inputTouched = false;
			// Each pass runs update, draws a frame every 70 ms, checks for back and refreshes the
			// wobble, until a button release or back sets inputTouched.
			while (!inputTouched) {
				update();
				updateFrame(70L);
				checkExit();
				selectItem(pendingInput);
			}
			Level next = createNextScreen();
			if (next != null) {
				clearSprites();
				GameUtils.collectGarbage();
				GameScene.releaseMenuImages();
				GameUtils.collectGarbage();
				return next;
			}
			// This flag is set only after the options screen. A different language drops both the
			// game and menu language images and returns a fresh MainScreen, whose constructor
			// starts the loading and intro again in the new language.
			if (languageCheckPending) {
				languageCheckPending = false;
				if (loadedLanguage != GameState.instance.language) {
					clearSprites();
					GameUtils.collectGarbage();
					GameScene.releaseLanguageImages();
					return new MainScreen();
				}
			}
			if (exitRequested) {
				clearSprites();
				GameUtils.collectGarbage();
				releaseAllAssets();
				return null;
			}
			// Cleared before waiting again, so an old hit cannot choose a screen.
			clearHitResult();
		}
	}

	protected static String imagePaper = "start_paper";

	/**
	 * Menu button image for each language index from 0 to 2, used by loadImages.
	 */
	protected static String[] chooseImages = { "choose_e", "choose_f",
			"choose_j" };

	protected static String imageEarthBehind = "earth_behind";

}
