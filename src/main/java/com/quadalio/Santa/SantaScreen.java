/*
 * Runs a two-phase demonstration screen: phase 0 moves a hand image through keyframes and triggers
 * middle or large jumps on a LaunchBall, and phase 1 rotates a phone image through keyframes and
 * triggers a small jump. nextLevel drives it all: init loads the shared static images and creates
 * the LaunchBall, and enter builds one sprite group per phase and starts phase 0. A loop then
 * ticks updateFrame until a pointer release gets a non-negative hit-test result or the back key is
 * pressed, and handleState acts on that result. Results either switch phases or end the screen,
 * after which releaseScreen drops the per-instance objects while the static images stay loaded.
 */
package com.quadalio.Santa;

import android.view.KeyEvent;

import java.io.IOException;
import java.util.Vector;
import render.Graphics;
import render.Image;
import render.Level;
import render.Ticker;
import ut.ResourceLoader;

public final class SantaScreen extends Level {
    /**
     * The images are static, so every instance shares them and they outlive releaseScreen;
     * loadAssets fills only the null ones, and releaseAssets or clearAssets drop them all.
     */
    protected static Image skyImage;
    protected static Image cloudImage;
    protected static Image groundImage;
    protected static Image titleImage;
    protected static Image instructionImage;
    protected static Image instructionPage;
    protected static Image phoneImage;
    protected static Image standImage;
    protected static Image[] textImages;
    protected static Image jumpArrowImage;
    protected static Image textSheet;
    private static Image backRestartImage;
    private static Image handImage;
    private static Image handPointImage;
    /**
     * Holds the GameState.instance.language value the language images were loaded for. -1 means nothing
     * is loaded.
     */
    private static int loadedLanguage = -1;

    /**
     * Each row is {source x, source y, width, height, screen x, screen y, anchor} into
     * instructionPage, passed straight to SpriteGroup.addSprite; positionsRight swaps the two
     * source regions so the same screen slots show the other region in phase 1.
     */
    protected static final int[][] positionsLeft = {new int[]{0, 0, 59, 65, 15, 414, 20}, new int[]{59, 0, 59, 65, 92, 414, 20}};
    protected static final int[][] positionsRight = {new int[]{59, 0, 59, 65, 15, 414, 20}, new int[]{0, 0, 59, 65, 92, 414, 20}};

    protected static String startImageKey = "start_behind2";
    /**
     * These key arrays are indexed by GameState.instance.language. A language value without an entry
     * throws an index exception, which loadAssets does not catch.
     */
    protected static String[] instructionKeys = {"instruction_e", "instruction_f", "instruction_j"};
    protected static String[][] insKeys = {new String[]{"ins0_e", "ins1_e"}, new String[]{"ins0_f", "ins1_f"}, new String[]{"ins0_j", "ins1_j"}};
    private static String[] backRestartKeys = {"back_restart_e", "back_restart_f", "back_restart_j"};
    /**
     * Created in init; enter, updateFrame and paint all use it, so init must run first.
     */
    public LaunchBall anim;
    private Vector phaseZeroSprites;
    private Vector phaseOneSprites;
    private Vector activeSprites;
    private Ticker loadingScreen;
    /**
     * 0 runs the leap demo with phaseZeroSprites and 1 runs the hop demo with phaseOneSprites;
     * drawing, updating and handleState all switch on it.
     */
    private int phase;
    private long holdTime;
    /**
     * Last hit-test result from a pointer event, -1 for none; handleState reads it after the inner
     * loop ends, and resetPending clears it.
     */
    private int pendingAction = -1;
    /**
     * 0 before nextLevel, 1 once nextLevel starts, 4 while running (the only value that paint,
     * hitTest, handleState's dispatch and updateFrame's animation act on), and 6 after
     * releaseScreen.
     */
    private byte screenState = 0;
    /**
     * Ends nextLevel's inner tick loop; set by a pointer release with a hit or by the back key.
     */
    private boolean stepDone = false;
    protected boolean exitRequested = false;
    /**
     * Source rectangles {x, y, width, height} in jumpArrowImage; only the first two rows are
     * drawn, at santaOffsets[0] and santaOffsets[1].
     */
    protected int[][] santaFrameRects = {new int[]{0, 0, 40, 54}, new int[]{80, 0, 40, 54}, new int[]{0, 54, 40, 54}, new int[]{80, 54, 40, 54}};
    protected int[][] santaOffsets = {new int[]{44, 337}, new int[]{137, 337}};
    /**
     * Rows {source x, source y, width, height, screen x, screen y, anchor} into textSheet, drawn
     * in phase 0.
     */
    protected int[][] textRects = {new int[]{0, 0, 57, 17, 36, 382, 20}, new int[]{114, 0, 57, 17, 129, 382, 20}};
    private boolean holding = false;
    /**
     * A single keyframe set of rows {pivot x, pivot y, angle, duration in ms}: the phone is
     * rotated by the angle about the pivot, and updateHop moves on once the duration is exceeded.
     */
    private int[][][] hopKeyframes = {new int[][]{new int[]{269, 388, 0, 200}, new int[]{269, 388, -15, 500}, new int[]{269, 388, -30, 1000}}};
    /**
     * Two keyframe sets, chosen by jumpSet, of rows {hand x, hand y, duration in ms}; updateLeap
     * steps keyIndex through a set, and drawPhaseZero places handImage at the current row.
     */
    private int[][][] leapKeyframes = {new int[][]{new int[]{84, 316, 1000}, new int[]{26, 361, 500}, new int[]{0, 348, 500}}, new int[][]{new int[]{86, 340, 1000}, new int[]{118, 361, 500}, new int[]{86, 348, 500}}};
    /**
     * Where handPointImage is drawn for each jumpSet while keyIndex is 1.
     */
    private int[][] handOffsets = {new int[]{57, 346}, new int[]{150, 348}};
    /**
     * jumpSet picks the keyframe set, keyIndex the row within it, and frameTime the milliseconds
     * spent on that row.
     */
    private int jumpSet = 0;
    private int keyIndex = 0;
    private int frameTime = 0;
    /**
     * Milliseconds between the last two updateTimers calls; the LaunchBall and both keyframe
     * updaters advance by it.
     */
    private long deltaTime = 0;
    private long lastTime = 0;
    private boolean holdReleased = false;

    /**
     * Setting state 6 first sends paint, hitTest and updateFrame to their do-nothing branches; the
     * static images are left loaded.
     */
    private void releaseScreen() {
        this.screenState = 6;
        if (this.phaseZeroSprites != null) {
            this.phaseZeroSprites.removeAllElements();
        }
        this.phaseZeroSprites = null;
        if (this.phaseOneSprites != null) {
            this.phaseOneSprites.removeAllElements();
        }
        this.phaseOneSprites = null;
        if (this.anim != null) {
            this.anim.release();
        }
        this.anim = null;
    }

    /**
     * Points activeSprites at the phase 0 group, so drawing and hit-testing follow the phase, and
     * restarts at set 0, row 0. lastTime is set to now so the next delta leaves out time spent
     * before this call.
     */
    private void startFirstAnim() {
        this.phase = 0;
        this.activeSprites = this.phaseZeroSprites;
        this.anim.setTimed(181, 177);
        this.anim.setLaunchPos(241, 177, 36);
        this.anim.resetToLaunch();
        this.jumpSet = 0;
        this.keyIndex = 0;
        this.holding = false;
        this.lastTime = System.currentTimeMillis();
    }

    /**
     * Also clears holdReleased so the phone follows its keyframes again instead of the held pose;
     * advance calls this in phase 1 to restart the hop.
     */
    private void startSecondAnim() {
        this.phase = 1;
        this.activeSprites = this.phaseOneSprites;
        this.anim.startFade(500L, 500L);
        this.anim.setLaunchPos(251, 197, 36);
        this.anim.resetToLaunch();
        this.jumpSet = 0;
        this.keyIndex = 0;
        this.holding = false;
        this.holdReleased = false;
        this.lastTime = System.currentTimeMillis();
    }

    private void updateAnim() {
        this.anim.advance(this.deltaTime);
    }

    private void updateTimers() {
        // currentTimeMillis is read twice, so the milliseconds between the two reads fall out of
        // every delta.
        this.deltaTime = System.currentTimeMillis() - this.lastTime;
        this.lastTime = System.currentTimeMillis();
        if (this.holding) {
            this.holdTime += this.deltaTime;
            // Only more than 2000 ms of hold triggers advance; deltas of 1000, 1000 and 1 reach
            // 2001. Clearing holding makes it fire once per beginHold.
            if (this.holdTime > 2000) {
                this.holdReleased = false;
                this.holding = false;
                advance();
            }
        }
    }

    /**
     * Only backRestartImage, textImages and instructionImage use language keys, so only they are
     * dropped. loadedLanguage is not changed here; loadAssets records the new value when it
     * reloads them. With language 0 loaded and language now 1, the next loadAssets reads
     * back_restart_f and the other _f keys.
     */
    public static final void releaseIfChanged() {
        if (loadedLanguage != GameState.instance.language) {
            backRestartImage = null;
            if (textImages != null) {
                for (int i = 0; i < textImages.length; i++) {
                    textImages[i] = null;
                }
                textImages = null;
            }
            instructionImage = null;
        }
    }

    /**
     * Drops every shared image and marks no language as loaded, so the next loadAssets reloads all
     * of them.
     */
    public static final void releaseAssets() {
        skyImage = null;
        cloudImage = null;
        groundImage = null;
        titleImage = null;
        instructionImage = null;
        instructionPage = null;
        phoneImage = null;
        standImage = null;
        if (textImages != null) {
            for (int i = 0; i < textImages.length; i++) {
                textImages[i] = null;
            }
            textImages = null;
        }
        jumpArrowImage = null;
        textSheet = null;
        handImage = null;
        handPointImage = null;
        backRestartImage = null;
        loadedLanguage = -1;
    }

    private void drawPhase(Graphics graphics) {
        switch (this.phase) {
            case 0:
                drawPhaseZero(graphics);
                return;
            case 1:
                drawPhaseOne(graphics);
                return;
            default:
                return;
        }
    }

    /**
     * The hand follows the current leap row, and the pointing hand shows only on row 1, the row
     * where updateLeap starts the jump.
     */
    private void drawPhaseZero(Graphics graphics) {
        graphics.drawImage(standImage, 181, 303, 20);
        graphics.drawImage(textImages[0], 192, 178, 24);
        graphics.drawImageRegion(jumpArrowImage, this.santaFrameRects[0][0], this.santaFrameRects[0][1], this.santaFrameRects[0][2], this.santaFrameRects[0][3], 0, this.santaOffsets[0][0], this.santaOffsets[0][1], 20);
        graphics.drawImageRegion(jumpArrowImage, this.santaFrameRects[1][0], this.santaFrameRects[1][1], this.santaFrameRects[1][2], this.santaFrameRects[1][3], 0, this.santaOffsets[1][0], this.santaOffsets[1][1], 20);
        graphics.drawImageRegion(textSheet, this.textRects[0][0], this.textRects[0][1], this.textRects[0][2], this.textRects[0][3], 0, this.textRects[0][4], this.textRects[0][5], this.textRects[0][6]);
        graphics.drawImageRegion(textSheet, this.textRects[1][0], this.textRects[1][1], this.textRects[1][2], this.textRects[1][3], 0, this.textRects[1][4], this.textRects[1][5], this.textRects[1][6]);
        graphics.drawImage(handImage, this.leapKeyframes[this.jumpSet][this.keyIndex][0], this.leapKeyframes[this.jumpSet][this.keyIndex][1], 20);
        if (this.keyIndex == 1) {
            graphics.drawImage(handPointImage, this.handOffsets[this.jumpSet][0], this.handOffsets[this.jumpSet][1], 20);
        }
    }

    /**
     * Nulls the same images as releaseAssets and resets loadedLanguage, forcing a full reload on
     * the next loadAssets.
     */
    public static final void clearAssets() {
        skyImage = null;
        cloudImage = null;
        groundImage = null;
        titleImage = null;
        instructionImage = null;
        instructionPage = null;
        phoneImage = null;
        standImage = null;
        if (textImages != null) {
            for (int i = 0; i < textImages.length; i++) {
                textImages[i] = null;
            }
            textImages = null;
        }
        jumpArrowImage = null;
        textSheet = null;
        backRestartImage = null;
        handImage = null;
        handPointImage = null;
        loadedLanguage = -1;
    }

    /**
     * While holdReleased is set (phase 1 after beginHold), the phone stays at the first keyframe's
     * angle instead of following keyIndex. The push and pop keep the rotation from reaching later
     * drawing.
     */
    private void drawPhaseOne(Graphics graphics) {
        graphics.drawImage(standImage, 191, 283, 20);
        graphics.drawImage(textImages[1], 21, 311, 20);
        if (this.holdReleased) {
            graphics.pushState();
            Level.setAntiAlias(graphics, true);
            Level.setFilterBitmap(graphics, true);
            graphics.rotate(this.hopKeyframes[0][0][2], this.hopKeyframes[0][0][0], this.hopKeyframes[0][0][1]);
            graphics.drawImage(phoneImage, 232, 342, 20);
            Level.setAntiAlias(graphics, false);
            Level.setFilterBitmap(graphics, false);
            graphics.popState();
            return;
        }
        graphics.pushState();
        Level.setAntiAlias(graphics, true);
        Level.setFilterBitmap(graphics, true);
        graphics.rotate(this.hopKeyframes[this.jumpSet][this.keyIndex][2], this.hopKeyframes[this.jumpSet][this.keyIndex][0], this.hopKeyframes[this.jumpSet][this.keyIndex][1]);
        graphics.drawImage(phoneImage, 232, 342, 20);
        Level.setAntiAlias(graphics, false);
        Level.setFilterBitmap(graphics, false);
        graphics.popState();
    }

    // Loads the images that are still missing, using the current language's keys
    public static final void loadAssets() {
        // loadedLanguage is recorded before any load, so an IOException part-way leaves it set
        // while the images after the failed one stay null until a later call fills them.
        try {
            loadedLanguage = GameState.instance.language;
            if (backRestartImage == null) {
                backRestartImage = ResourceLoader.loadImage(backRestartKeys[loadedLanguage]);
            }
            if (textImages == null) {
                textImages = new Image[2];
                for (int i = 0; i < textImages.length; i++) {
                    textImages[i] = ResourceLoader.loadImage(insKeys[loadedLanguage][i]);
                }
            }
            if (instructionImage == null) {
                instructionImage = ResourceLoader.loadImage(instructionKeys[loadedLanguage]);
            }
            if (handImage == null) {
                handImage = ResourceLoader.loadImage("hand");
            }
            if (handPointImage == null) {
                handPointImage = ResourceLoader.loadImage("hand_point");
            }
            if (textSheet == null) {
                // This lookup and the other ImageManager calls below fetch images by key from
                // ImageManager; the rest are loaded through ResourceLoader.
                textSheet = ImageManager.getInstance().getImage(ImageManager.jumpStrKey);
            }
            if (jumpArrowImage == null) {
                jumpArrowImage = ImageManager.getInstance().getImage(ImageManager.jumpArrowKey);
            }
            if (instructionPage == null) {
                instructionPage = ResourceLoader.loadImage("instruction_page");
            }
            if (phoneImage == null) {
                phoneImage = ResourceLoader.loadImage("phone");
            }
            if (standImage == null) {
                standImage = ResourceLoader.loadImage("stand_earth3");
            }
            if (titleImage == null) {
                titleImage = ImageManager.getInstance().getImage(ImageManager.logoSantaKey);
            }
            if (skyImage == null) {
                skyImage = ResourceLoader.loadImage(startImageKey);
            }
            if (cloudImage == null) {
                cloudImage = ImageManager.getInstance().getImage(ImageManager.startTreeKey);
            }
            if (groundImage == null) {
                groundImage = ImageManager.getInstance().getImage(ImageManager.earthFrontKey);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void drawSprites(Graphics graphics) {
        GameUtils.drawWidgets(graphics, this.activeSprites);
    }

    private void drawBackground(Graphics graphics) {
        graphics.drawImage(skyImage, 0, 0, 20);
        graphics.drawImage(cloudImage, 0, 0, 20);
        graphics.drawImage(groundImage, 0, 480, 36);
        graphics.drawImage(titleImage, 89, 4, 20);
        graphics.drawImage(instructionImage, 65, 99, 20);
    }

    /**
     * Acts on the hit only in state 4: in phase 0 a result of 1 switches to phase 1, in phase 1 a
     * result of 0 switches back, and 2 in either phase ends the screen; drawFrame runs in every
     * case.
     */
    private void handleState() {
        switch (this.screenState) {
            case 4:
                switch (this.phase) {
                    case 0:
                        handleActionZero();
                        break;
                    case 1:
                        handleActionOne();
                        break;
                }
                drawFrame();
                return;
            default:
                drawFrame();
                return;
        }
    }

    private void resetPending() {
        this.pendingAction = -1;
    }

    private void handleActionZero() {
        switch (this.pendingAction) {
            case 1:
                startSecondAnim();
                return;
            case 2:
                this.exitRequested = true;
                this.stepDone = true;
                return;
            default:
                return;
        }
    }

    private void handleActionOne() {
        switch (this.pendingAction) {
            case 0:
                startFirstAnim();
                return;
            case 2:
                this.exitRequested = true;
                this.stepDone = true;
                return;
            default:
                return;
        }
    }

    /**
     * Reuses the two vectors when present, so a second enter rebuilds the groups rather than
     * adding more. Each phase gets one SpriteGroup with up to three sprites: two instructionPage
     * regions and the backRestartImage region at (227, 14).
     */
    private void buildSprites() {
        SpriteGroup grp1;
        SpriteGroup grp2;
        if (this.phaseZeroSprites == null) {
            this.phaseZeroSprites = new Vector();
        } else {
            this.phaseZeroSprites.removeAllElements();
        }
        grp1 = new SpriteGroup();
        for (int i = 0; i < positionsLeft.length; i++) {
            grp1.addSprite(instructionPage, positionsLeft[i][0], positionsLeft[i][1], positionsLeft[i][2], positionsLeft[i][3], positionsLeft[i][4], positionsLeft[i][5], positionsLeft[i][6], 10, 10);
        }
        grp1.addSprite(backRestartImage, 0, 0, 93, 21, 227, 14, 20, 10, 10);
        this.phaseZeroSprites.add(grp1);
        this.activeSprites = this.phaseZeroSprites;
        if (this.phaseOneSprites == null) {
            this.phaseOneSprites = new Vector();
        } else {
            this.phaseOneSprites.removeAllElements();
        }
        grp2 = new SpriteGroup();
        for (int i2 = 0; i2 < positionsRight.length; i2++) {
            grp2.addSprite(instructionPage, positionsRight[i2][0], positionsRight[i2][1], positionsRight[i2][2], positionsRight[i2][3], positionsRight[i2][4], positionsRight[i2][5], positionsRight[i2][6], 10, 10);
        }
        grp2.addSprite(backRestartImage, 0, 0, 93, 21, 227, 14, 20, 10, 10);
        this.phaseOneSprites.add(grp2);
    }

    private void checkExit() {
        // Checked on every tick, whatever the state. The back key ends the screen.
        if (Level.mappedKeyCode == KeyEvent.KEYCODE_BACK) {
            this.exitRequested = true;
            this.stepDone = true;
        }
    }

    /**
     * Outside state 4 it returns -1, so pointer events before start or after release record no
     * action.
     */
    protected final int hitTest(int x, int y) {
        int button = -1;
        switch (this.screenState) {
            case 4:
                button = GameUtils.hitTestVector(x, y, this.activeSprites);
                break;
        }
        return button;
    }

    @Override
    protected final void paint(Graphics graphics) {
        // While loadingScreen is set, it is drawn instead of the screen.
        if (this.loadingScreen != null) {
            this.loadingScreen.draw(graphics);
            return;
        }
        switch (this.screenState) {
            case 4:
                GameUtils.drawBackground(graphics, 255, 255, 255);
                drawBackground(graphics);
                drawPhase(graphics);
                drawSprites(graphics);
                this.anim.render(graphics, 480);
                return;
            default:
                return;
        }
    }

    protected final void enter(Ticker overlay) {
        // buildSprites must come before startFirstAnim, which points activeSprites at the newly
        // built phase 0 vector.
        buildSprites();
        this.anim.reset(overlay);
        startFirstAnim();
    }

    protected final void init(Ticker overlay) {
        loadAssets();
        this.anim = new LaunchBall("santaAnim", null);
        this.anim.setListener(this);
        this.anim.loadAssetsFor(overlay);
    }

    @Override
    protected final void onPointerPressed(int x, int y) {
        // Press and drag only record the hit; the inner loop keeps ticking until a release.
        this.pendingAction = hitTest(x, y);
    }

    @Override
    protected final void onPointerDragged(int x, int y) {
        this.pendingAction = hitTest(x, y);
    }

    @Override
    protected final void onPointerReleased(int x, int y) {
        this.pendingAction = hitTest(x, y);
        // A release with a hit ends the inner tick loop so nextLevel can act on pendingAction.
        if (this.pendingAction >= 0) {
            this.stepDone = true;
        }
    }

    public final void advance() {
        // Wraps over the two leap sets (1 goes back to 0); in phase 1, startSecondAnim then resets
        // jumpSet to 0, so the hop always restarts from its single set.
        this.jumpSet = (this.jumpSet + 1) % this.leapKeyframes.length;
        this.keyIndex = 0;
        this.frameTime = 0;
        switch (this.phase) {
            case 1:
                startSecondAnim();
                return;
            default:
                return;
        }
    }

    public final void beginHold() {
        // Starts the hold timer that updateTimers turns into advance after 2000 ms; in phase 1 it
        // also freezes the phone pose in drawPhaseOne.
        this.holding = true;
        this.holdTime = 0;
        switch (this.phase) {
            case 1:
                this.holdReleased = true;
                return;
            default:
                return;
        }
    }

    protected final void updateLeap() {
        this.frameTime = (int) (this.frameTime + this.deltaTime);
        // A row is left once frameTime exceeds its duration; with set 0 (1000, 500, 500 ms) the
        // jump starts just after 1000 ms, when row 1 is entered.
        if (this.frameTime > this.leapKeyframes[this.jumpSet][this.keyIndex][2]) {
            this.frameTime = 0;
            this.keyIndex++;
            if (this.keyIndex == 1) {
                // Set 0 requests the middle jump and set 1 the large one; the animation plays only
                // if beginAction returns true.
                switch (this.jumpSet) {
                    case 0:
                        if (this.anim.beginAction(3, 0.0f, SceneConfig.middleJumpSpeed)) {
                            this.anim.playAnim("jump.middle", false, -1);
                            break;
                        }
                        break;
                    case 1:
                    case 2:
                        if (this.anim.beginAction(10, 0.0f, SceneConfig.largeJumpSpeed)) {
                            this.anim.playAnim("jump.large", false, -1);
                            break;
                        }
                        break;
                }
            }
            // Clamping to the last row means row 1 is entered, and the jump triggered, once per
            // set until advance or a phase start resets keyIndex.
            if (this.keyIndex == this.leapKeyframes[this.jumpSet].length) {
                this.keyIndex--;
            }
        }
    }

    protected final void updateHop() {
        this.frameTime = (int) (this.frameTime + this.deltaTime);
        // Steps the same way as updateLeap over durations of 200, 500 and 1000 ms; entering row 1
        // calls anim.move, and only if it returns true does it play the small jump and call
        // onTilt.
        if (this.frameTime > this.hopKeyframes[this.jumpSet][this.keyIndex][3]) {
            this.frameTime = 0;
            this.keyIndex++;
            if (this.keyIndex == 1 && this.anim.move(0.0f, 1100.0f)) {
                this.anim.playAnim("jump.small", false, -1);
                this.anim.onTilt(5.0f, 0.0f, 0.0f);
            }
            if (this.keyIndex == this.hopKeyframes[this.jumpSet].length) {
                this.keyIndex--;
            }
        }
    }

    protected final void updateFrame() {
        // State 1 becomes 4 on the first tick, so nothing animates until the next one; in state 4
        // the timers update first so the animation and keyframes use the fresh deltaTime.
        switch (this.screenState) {
            case 1:
                this.screenState = 4;
                return;
            case 4:
                updateTimers();
                updateAnim();
                switch (this.phase) {
                    case 0:
                        updateLeap();
                        return;
                    case 1:
                        updateHop();
                        return;
                    default:
                        return;
                }
            default:
                return;
        }
    }

    @Override
    protected final Level nextLevel() throws Exception {
        this.screenState = 1;
        // init must come before enter, because enter uses the LaunchBall that init creates.
        init(this.loadingScreen);
        enter(this.loadingScreen);
        // Clearing loadingScreen makes paint draw the screen instead of the overlay.
        this.loadingScreen = null;
        // Each outer pass ticks until stepDone and then lets handleState apply the pending hit;
        // unless that ends the screen, the hit is cleared so it is not applied again.
        while (true) {
            this.stepDone = false;
            while (!this.stepDone) {
                updateFrame();
                updateFrame(70L);
                checkExit();
            }
            handleState();
            if (this.exitRequested) {
                // Frees the sprite vectors and LaunchBall before returning null, while the static
                // images stay loaded for reuse.
                releaseScreen();
                GameUtils.collectGarbage();
                return null;
            }
            resetPending();
        }
    }
}
