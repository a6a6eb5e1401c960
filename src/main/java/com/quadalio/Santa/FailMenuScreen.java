/*
 * Shows the score window over the game scene and blocks in nextLevel until a release lands on its
 * single menu button. paint draws the parent through GameContext.drawScene, dims it with a
 * half-transparent black image, and then draws the strip, logo, localized text, centered score
 * digits, the menu sprite and a button that wobbles while selected. Press and drag only choose the
 * wobbling button, and a release that hits an item ends the wait loop, after which handleResult
 * finishes on item 0. setParent must supply the parent and score first. Static images are cached,
 * and the localized ones are dropped when the language changes.
 */
package com.quadalio.Santa;

import java.io.IOException;
import render.Graphics;
import render.Image;
import render.Level;
import render.Ticker;
import ut.ResourceLoader;

/**
 * 「おちちゃった」/「スコア」 ウインドウ
 */
public final class FailMenuScreen extends Level {
    /**
     * This is the language whose localized images are cached, -1 when none are. unloadLocalized
     * compares it with the current language.
     */
    private static int loadedLanguage = -1;

    protected static Image stripBgImage;
    protected static Image titleImage;

    protected static Image stringsImage;
    protected static Image buttonImage;
    protected static Image iconImage;
    protected static Image backgroundImage;
    protected static Image failMenuImage;

    protected static String stripBgKey = "failStripBG";
    protected static String[] stringsKeys = { "strings_e", "strings_f", "strings_j" };
    protected static String[] failMenuKeys = { "failMenu_e", "failMenu_f", "failMenu_j" };

    /**
     * initLayout creates this over the digits "0123456789" and gives it the per-digit rows of
     * animFrames.
     */
    protected BitmapFont numberDrawer;

    public int score;
    private Ticker subScreen;

    private boolean finished;
    private int pendingSelection;
    private int currentStep;
    private boolean stepActive;
    private int stepIndex;
    private long stepElapsed;
    private long frameTime;
    private long lastFrameMillis;
    /**
     * result holds the last picked menu index, -1 for none. handleResult reads it once the loop
     * ends.
     */
    public int result = -1;
    /**
     * This is set only by a release that hits an item, and it ends the inner loop of nextLevel.
     */
    private boolean touched = false;

    /**
     * The phase becomes 1 at the start of nextLevel and 4 on the first tick. Only phase 4
     * hit-tests and advances the wobble.
     */
    private byte phase = 0;
    /**
     * The dimming strength is a percentage: paint maps 50 to an alpha of 50 * 255 / 100 = 127.
     */
    protected int alpha = 50;

    /**
     * Each position array holds {x, y, anchor}. initLayout uses titlePos for the strip background
     * and iconPos for the logo.
     */
    protected int[] titlePos = new int[3];

    protected int[] iconPos = new int[3];
    protected String failNumKey = "failNum";

    /**
     * The score box is {x, y, width, height}. drawScore centers the digits across its 68-pixel
     * width starting at x 133.
     */
    private int[] numberPos = new int[] { 133, 255, 68, 24 };
    /**
     * Each row holds sprite parameters. initScreenState adds only row 1, and its indices 4 and 5
     * (113, 392) also place the wobbling button.
     */
    protected final int[][] menuLayout = new int[][] { { 0, 0, 93, 21, 113, 342, 20 },
            { 0, 21, 93, 21, 113, 392, 20 } };

    protected Level parentScreen;
    protected SpriteGroup menu;
    /**
     * Built from menuLayout row 1 plus the buttonOrigin offset, so the wobbling button lines up
     * with the menu sprite added in initScreenState.
     */
    private int[][] buttonPos = new int[][] { { menuLayout[1][4] + SceneConfig.buttonOrigin[0],
            menuLayout[1][5] + SceneConfig.buttonOrigin[1] } };

    /**
     * There are ten rows, one for each character of "0123456789" in order, passed to
     * BitmapFont.setMetrics.
     */
    private int[][] animFrames = new int[][] { { 1, 0, 13, 22 }, { 5, 0, 7, 22 }, { 2, 0, 11, 22 },
            { 2, 0, 12, 22 }, { 2, 0, 12, 22 }, { 2, 0, 11, 22 }, { 2, 0, 11, 22 }, { 2, 0, 11, 22 },
            { 1, 0, 13, 22 }, { 2, 0, 12, 22 } };

    // ----------------------------------------------------------------------

    private void drawButton(Graphics gfx, int offsetX, int offsetY) {
        gfx.drawImage(buttonImage, offsetX, offsetY, 20);
        gfx.drawImage(iconImage, SceneConfig.iconOffset[0] + offsetX, SceneConfig.iconOffset[1] + offsetY,
                20);
    }

    /**
     * stringsメニュー表示をアンロード
     */
    public static final void unloadLocalized() {
        if (loadedLanguage != GameState.instance.language) {
            stringsImage = null;
            failMenuImage = null;
        }
    }

    /**
     * The score is centered in the number box: if its digits measure 36 pixels, x = 133 + (68 -
     * 36) / 2 = 149.
     */
    private void drawScore(Graphics gfx) {
        GameUtils.countDigits(score);
        String scoreText = String.valueOf(score);
        int digitWidth = numberDrawer.measure(scoreText);
        int x = numberPos[0] + (numberPos[2] - digitWidth) / 2;
        numberDrawer.draw(gfx, scoreText, x, numberPos[1], 20);
    }

    /**
     * wobbleOffsets times act as cumulative thresholds, and the step advances by at most one row
     * per call. After the last row the wobble stops and currentStep returns to -1.
     */
    private void advanceStep(long time) {
        stepElapsed += time;
        if (stepActive && stepElapsed > SceneConfig.wobbleOffsets[stepIndex][1]) {
            stepIndex++;
            if (stepIndex == SceneConfig.wobbleOffsets.length) {
                stepActive = false;
                stepIndex = 0;
                currentStep = -1;
            }
        }
    }

    /**
     * Resetting loadedLanguage to -1 along with the images means the next loadImages records the
     * language again.
     */
    public static final void releaseImages() {
        loadedLanguage = -1;
        stripBgImage = null;
        titleImage = null;
        stringsImage = null;
        backgroundImage = null;
        failMenuImage = null;
        buttonImage = null;
        iconImage = null;
    }

    /**
     * A wobble restarts only for a different, non-negative index. A finished wobble resets
     * currentStep to -1, so a selection that stays set restarts it on the next tick.
     */
    private void setStep(int value) {
        if (currentStep != value && value >= 0) {
            stepElapsed = 0L;
            currentStep = value;
            stepActive = true;
            stepIndex = 0;
        }
    }

    /**
     * 画像をロードする
     */
    public static final void loadImages() {
        try {
            loadedLanguage = GameState.instance.language;
            if (stringsImage == null) {
                // The language indexes the three-entry key arrays, so it must be 0, 1 or 2.
                stringsImage = ResourceLoader.loadImage(stringsKeys[loadedLanguage]);
            }
            if (failMenuImage == null) {
                failMenuImage = ResourceLoader.loadImage(failMenuKeys[loadedLanguage]);
            }
            if (backgroundImage == null) {
                backgroundImage = ImageManager.getInstance().getImage(ImageManager.startBlackKey);
            }
            if (stripBgImage == null) {
                stripBgImage = ResourceLoader.loadImage(stripBgKey);
            }
            if (titleImage == null) {
                titleImage = ImageManager.getInstance().getImage(ImageManager.logoSantaKey);
            }
            if (iconImage == null) {
                iconImage = ImageManager.getInstance().getImage(ImageManager.ringKey);
            }
            if (buttonImage == null) {
                buttonImage = ImageManager.getInstance().getImage(ImageManager.bowknotKey);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * すべての画像をアンロード
     */
    public static final void releaseAllImages() {
        stripBgImage = null;
        titleImage = null;
        stringsImage = null;
        buttonImage = null;
        iconImage = null;
        backgroundImage = null;
        failMenuImage = null;
        loadedLanguage = -1;
    }

    private void resetState() {
        pendingSelection = -1;
        currentStep = -1;
        stepActive = false;
        stepIndex = 0;
        stepElapsed = 0L;
    }

    private void updateFinish() {
        handleResult();
        clearKeyCodes();
    }

    // ----------------------------------------------------------------------

    /**
     * 結果をクリア
     */
    private void clearResult() {
        result = -1;
    }

    // ----------------------------------------------------------------------

    /* 点検されたボタンインデックスを戻す */
    protected final int pickItem(int pointerX, int pointerY) {
        result = -1;
        switch (phase) {
            case 4:
                result = GameUtils.hitTestList(pointerX, pointerY, menu); /* ボタン点検 */
            default:
                return result;
        }
    }

    /**
     * The strip is centered at y 156 and the logo at y 85. Any exception here, including one from
     * BitmapFont, is swallowed.
     */
    protected final void initLayout() {
        try {
            loadImages();
            titlePos[0] = (320 - stripBgImage.getWidth()) / 2;
            titlePos[1] = 156;
            titlePos[2] = 20;
            iconPos[0] = (320 - titleImage.getWidth()) / 2;
            iconPos[1] = 85;
            iconPos[2] = 20;
            this.numberDrawer = new BitmapFont(failNumKey, "0123456789", 18, 22);
            this.numberDrawer.setMetrics(animFrames);
        } catch (Exception ex) {
        }
    }

    protected final void setPendingSelection(int value) {
        this.pendingSelection = value;
    }

    /**
     * The draw order builds the layers: parent scene, dimming overlay at reduced alpha, then the
     * fully opaque strip, logo, text at y 256, score and menu, with the wobbling button on top.
     */
    @Override
    protected final void paint(Graphics g) {
        if (subScreen != null) {
            subScreen.draw(g);
        } else {
            ((GameContext) parentScreen).drawScene(g);
            g.setAlpha(alpha * 255 / 100);
            g.drawImage(backgroundImage, 0, 0, 20);
            g.setAlpha(255);
            g.drawImage(stripBgImage, titlePos[0], titlePos[1], titlePos[2]);
            g.drawImage(titleImage, iconPos[0], iconPos[1], iconPos[2]);
            g.drawImage(stringsImage, (320 - stringsImage.getWidth()) / 2, 256, 20);
            this.drawScore(g);
            menu.draw(g);

            for (int index = 0; index < this.buttonPos.length; index++) {
                if (stepActive && currentStep == index) {
                    g.pushState();
                    Level.setAntiAlias(g, true);
                    Level.setFilterBitmap(g, true);
                    // The pivot is 19 pixels right of the icon position. State is pushed first so
                    // the rotation, anti-aliasing and filtering do not reach later draws.
                    g.rotate(SceneConfig.wobbleOffsets[stepIndex][0],
                            buttonPos[index][0] + SceneConfig.iconOffset[0] + 19,
                            buttonPos[index][1] + SceneConfig.iconOffset[1]);
                    drawButton(g, this.buttonPos[index][0], buttonPos[index][1]);
                    Level.setAntiAlias(g, false);
                    Level.setFilterBitmap(g, false);
                    g.popState();
                } else {
                    drawButton(g, this.buttonPos[index][0], buttonPos[index][1]);
                }
            }
        }
    }

    /**
     * Call this before nextLevel. paint casts parentScreen to GameContext, and drawScore shows
     * score.
     */
    public final void setParent(Level level, int value) {
        this.parentScreen = level;
        this.score = value;
    }

    /**
     * Presses and drags only update the wobble selection. Only onPointerReleased can end the wait
     * loop.
     */
    @Override
    protected final void onPointerPressed(int pointerX, int pointerY) {
        result = pickItem(pointerX, pointerY);
        setPendingSelection(result);
    }

    @Override
    protected final void onPointerDragged(int pointerX, int pointerY) {
        result = pickItem(pointerX, pointerY);
        setPendingSelection(result);
    }

    @Override
    protected final void onPointerReleased(int pointerX, int pointerY) {
        result = pickItem(pointerX, pointerY);
        setPendingSelection(result);
        if (result >= 0) {
            // Only a release on a button ends the wait loop in nextLevel. Presses and drags only
            // choose which button wobbles.
            touched = true;
        }
    }

    /**
     * The single menu sprite is built from menuLayout row 1, and finished is cleared so a reused
     * screen waits again.
     */
    protected final void initScreenState() {
        finished = false;
        menu = new SpriteGroup();
        menu.addSprite(failMenuImage, menuLayout[1][0], menuLayout[1][1], menuLayout[1][2],
                menuLayout[1][3], menuLayout[1][4], menuLayout[1][5], menuLayout[1][6], 0, 15); /* ［メニュー］ */
        resetState();
    }

    /**
     * The first tick, in phase 1, ignores its large delta, switches to phase 4 and restarts the
     * clock.
     */
    protected final void updateTiming() {
        frameTime = System.currentTimeMillis() - lastFrameMillis;
        lastFrameMillis = System.currentTimeMillis();
        switch (phase) {
            case 1:
                phase = 4;
                lastFrameMillis = System.currentTimeMillis();
                break;
            case 4:
                advanceStep(frameTime);
                break;
            default:
                break;
        }
    }

    /**
     * Only index 0, the sole menu sprite, closes the window. Any other result leaves the loop
     * waiting.
     */
    protected final void handleResult() {
        switch (result) {
            case 0:
                finished = true;
                break;
            default:
                break;
        }
    }

    // ----------------------------------------------------------------------

    @Override
    protected final Level nextLevel() throws Exception {
        phase = 1;
        initLayout();
        initScreenState();
        subScreen = null;
        while (true) {
            touched = false;
            while (!touched) {
                updateTiming();
                updateFrame(70);
                setStep(pendingSelection);
            }

            updateFinish();
            if (finished) {
                return null;
            }
            clearResult();
        }
    }

}
