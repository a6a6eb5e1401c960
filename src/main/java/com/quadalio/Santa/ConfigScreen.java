/*
 * Runs the volume settings screen as a blocking loop inside nextLevel, which converts the stored
 * music and effect volumes (0 to 100) into the 0 to 1 fractions in volumes. It then repeats
 * updateTiming, updateFrame and setAnimIndex until a pointer release sets done. Press, drag and
 * release events hit-test the single menu sprite group through pickItem and move either bar
 * through updateVolumes, and the picked index chooses which button paint wobbles. After each
 * release the volumes are written back to GameState and music resumes. A release on item 0 sets
 * exitRequested, which ends the loop, saves GameState and drops volumes.
 */
package com.quadalio.Santa;

import java.io.IOException;
import java.util.Vector;
import render.Graphics;
import render.Image;
import render.Level;
import render.Ticker;
import ut.ResourceLoader;

public final class ConfigScreen extends Level {
    /**
     * The images are static and shared by every instance. loadImages fills only the null ones, and
     * unloadImages clears all of them.
     */
    protected static Image buttonImage;
    protected static Image buttonIconImage;
    protected static Image pageImage;
    protected static Image titleImage;
    protected static Image titleTextImage;
    protected static Image startTextImage;

    protected static Image sfxImage;
    protected static Image barImage;
    protected static Image barIconImage;

    /**
     * These key arrays are indexed by GameState.instance.language, so each holds one key for each
     * of the three languages.
     */
    private static String[] titleKeys = { "configTitile_e", "configTitile_f", "configTitile_j" };
    private static String[] startKeys = { "config_start_e", "config_start_f", "config_start_j" };
    protected static String[] sfxKeys = { "sfx_e", "sfx_f", "sfx_j" };

    /**
     * Indices 4 and 5 (108, 365) are also the base of sliderPositions, so the wobbling button is
     * drawn where buildMenuItems places the sprite group.
     */
    protected static final int[] barLayout = { 0, 0, 104, 25, 108, 365, 20 };

    /** [0]音楽音量、[1]効果音量 */
    protected float[] volumes;
    private Vector menuItems;
    private Vector menuScreenItems;
    private Ticker subScreen;
    /**
     * This holds the last picked index, -1 for none. nextLevel passes it to setAnimIndex on every
     * tick.
     */
    private int selectedIndex;
    /**
     * This is the button currently wobbling, -1 when none. animFrame indexes
     * SceneConfig.wobbleOffsets, and animElapsed is the time in ms since the wobble started.
     */
    private int animIndex;
    private boolean animActive;
    private int animFrame;
    private long animElapsed;
    /**
     * frameDelta is the number of ms between the last two updateTiming calls. advanceAnim uses it
     * in phase 4.
     */
    private long frameDelta;
    private long lastFrameMillis;
    /**
     * This holds the menu item under the pointer, from pickItem, with -1 for none. applyExit reads
     * it to decide whether to leave.
     */
    private int hoverIndex = -1;
    /**
     * nextLevel sets the phase to 1, and the first updateTiming tick moves it to 4. Drawing,
     * hit-testing and saving happen only in phase 4, and phase 1 also blocks bar dragging.
     */
    private byte phase = 0;
    /**
     * done ends the inner wait loop of nextLevel, and exitRequested ends the outer loop.
     */
    private boolean done = false;
    protected boolean exitRequested = false;

    /** ボタン位置X、Y */
    protected int[][] sliderPositions = { { barLayout[4] + SceneConfig.buttonOrigin[0],
            barLayout[5] + SceneConfig.buttonOrigin[1] } };
    /**
     * The bars sit at barY and barY + barSpacing, 195 and 255. sliderBounds widens each 25-pixel
     * bar by barHitPadding above and below to form its hit box.
     */
    private int barY = 195;
    private int barSpacing = 60;

    /**
     * [0]は音楽バのx座標、y座標、幅、高さを含む 定義
     * [1]は効果音バのx座標、y座標、幅、高さを含む 定義
     */
    private int[][] sliderBounds = {
            { (320 - SceneConfig.labelWidth - SceneConfig.barWidth) / 2 + SceneConfig.labelWidth,
                    barY - SceneConfig.barHitPadding, SceneConfig.barTravel,
                    SceneConfig.barHitPadding * 2 + 25 },
            { (320 - SceneConfig.labelWidth - SceneConfig.barWidth) / 2 + SceneConfig.labelWidth,
                    barY + barSpacing - SceneConfig.barHitPadding, SceneConfig.barTravel,
                    SceneConfig.barHitPadding * 2 + 25 } };

    /** 切替フラグ */
    private boolean volumeChanged = false;

    /** 設定画像を読み込む */
    public static final void loadImages() {
        try {
            if (buttonIconImage == null) {
                buttonIconImage = ImageManager.getInstance().getImage(ImageManager.ringKey);
            }
            if (buttonImage == null) {
                buttonImage = ImageManager.getInstance().getImage(ImageManager.bowknotKey);
            }
            if (pageImage == null) {
                pageImage = ImageManager.getInstance().getImage(ImageManager.langBgKey);
            }
            if (titleImage == null) {
                titleImage = ImageManager.getInstance().getImage(ImageManager.logoSantaKey);
            }
            if (titleTextImage == null) {
                // The language must be 0 to 2. Images load only when null, so after a language
                // change unloadImages is needed before the new text shows.
                titleTextImage = ResourceLoader.loadImage(titleKeys[GameState.instance.language]);
            }
            if (startTextImage == null) {
                startTextImage = ResourceLoader.loadImage(startKeys[GameState.instance.language]);
            }
            if (sfxImage == null) {
                sfxImage = ResourceLoader.loadImage(sfxKeys[GameState.instance.language]);
            }
            if (barImage == null) {
                barImage = ResourceLoader.loadImage("bar");
            }
            if (barIconImage == null) {
                barIconImage = ResourceLoader.loadImage("barIcon");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The icon is drawn at SceneConfig.iconOffset relative to the button, so both parts move
     * together when drawButtons rotates them.
     */
    private void drawButtonWithIcon(Graphics gfx, int offsetX, int offsetY) {
        gfx.drawImage(buttonImage, offsetX, offsetY, 20);
        gfx.drawImage(buttonIconImage, SceneConfig.iconOffset[0] + offsetX, SceneConfig.iconOffset[1] + offsetY,
                20);
    }

    /**
     * volume is expected as a 0 to 1 fraction. The knob is drawn 8 pixels above the bar's top.
     */
    private void drawVolumeBar(Graphics gfx, int offsetX, int offsetY, float volume) {
        gfx.drawImageRegion(barImage, 0, 0, SceneConfig.barWidth, 25, 0, offsetX, offsetY, 20);
        // The track row (y 0) is drawn at full width. The filled row (y 25) is cut to barWidth *
        // volume, so 0.5 fills half. The knob sits at barTravel * volume past edgeMargin.
        int v = (int) (SceneConfig.barWidth * volume);
        int positionX = (int) (SceneConfig.barTravel * volume + SceneConfig.edgeMargin);
        gfx.drawImageRegion(barImage, 0, 25, v, 25, 0, offsetX, offsetY, 20);
        gfx.drawImage(barIconImage, offsetX + positionX, offsetY - 8, 17);
    }

    /**
     * Clearing every image makes the next loadImages reload all of them, including the text chosen
     * by the current language.
     */
    public static final void unloadImages() {
        buttonImage = null;
        buttonIconImage = null;
        pageImage = null;
        titleImage = null;
        titleTextImage = null;
        startTextImage = null;
        sfxImage = null;
        barImage = null;
        barIconImage = null;
    }

    /**
     * The label and bar pair is centered on the 320-pixel width. sfxImage holds two stacked 46x20
     * labels: the top one sits beside the music bar (volumes[0]) at barY, and the lower one beside
     * the effects bar at barY + barSpacing.
     */
    private void drawVolumeScreen(Graphics g) {
        drawButtons(g);
        int offsetX = (320 - sfxImage.getWidth() - barImage.getWidth()) / 2;
        g.drawImageRegion(sfxImage, 0, 0, 46, 20, 0, offsetX, barY, 20);
        g.drawImageRegion(sfxImage, 0, 20, 46, 20, 0, offsetX, barY + barSpacing, 20);
        drawVolumeBar(g, sfxImage.getWidth() + offsetX, barY, volumes[0]);
        drawVolumeBar(g, sfxImage.getWidth() + offsetX, barY + barSpacing, volumes[1]);
        GameUtils.drawWidgets(g, menuScreenItems);
    }

    /**
     * Each wobbleOffsets row is read as {angle, time}. animElapsed is not reset between frames, so
     * the times work as cumulative thresholds, and the frame advances by at most one per call.
     * After the last row the wobble stops and animIndex returns to -1.
     */
    private void advanceAnim(long time) {
        animElapsed += time;
        if (animActive && animElapsed > SceneConfig.wobbleOffsets[animFrame][1]) {
            animFrame++;
            if (animFrame == SceneConfig.wobbleOffsets.length) {
                animActive = false;
                animFrame = 0;
                animIndex = -1;
            }
        }
    }

    /**
     * The page image is drawn at the origin, and the logo and title text are centered horizontally
     * at y 5 and y 95.
     */
    private void drawTitles(Graphics g) {
        g.drawImage(pageImage, 0, 0, 20);
        g.drawImage(titleImage, (320 - titleImage.getWidth()) / 2, 5, 20);
        g.drawImage(titleTextImage, (320 - titleTextImage.getWidth()) / 2, 95, 20);
    }

    /**
     * A new wobble starts only for a different, non-negative index. Because a finished wobble
     * resets animIndex to -1, a selectedIndex that stays at 0 restarts the wobble on the next
     * tick, so it repeats while that index remains selected.
     */
    private void setAnimIndex(int value) {
        if (animIndex != value && value >= 0) {
            animElapsed = 0L;
            animIndex = value;
            animActive = true;
            animFrame = 0;
        }
    }

    /**
     * The wobbling button is rotated by the current frame's angle about a point 19 pixels right of
     * its icon. pushState and popState keep the rotation and filtering from reaching later draws.
     */
    private void drawButtons(Graphics gfx) {
        for (int i = 0; i < this.sliderPositions.length; i++) {
            if (animActive && animIndex == i) {
                gfx.pushState();
                Level.setAntiAlias(gfx, true);
                Level.setFilterBitmap(gfx, true);
                gfx.rotate(SceneConfig.wobbleOffsets[animFrame][0],
                        sliderPositions[i][0] + SceneConfig.iconOffset[0] + 19,
                        sliderPositions[i][1] + SceneConfig.iconOffset[1]);
                drawButtonWithIcon(gfx, sliderPositions[i][0], sliderPositions[i][1]);
                Level.setAntiAlias(gfx, false);
                Level.setFilterBitmap(gfx, false);
                gfx.popState();
            } else {
                drawButtonWithIcon(gfx, sliderPositions[i][0], sliderPositions[i][1]);
            }
        }
    }

    /**
     * selectedIndex is also cleared here, so no wobble carries over from an earlier visit to the
     * screen.
     */
    private void resetAnim() {
        selectedIndex = -1;
        animIndex = -1;
        animActive = false;
        animFrame = 0;
        animElapsed = 0L;
    }

    /**
     * This runs once after each inner loop. In phase 4 it checks for exit, and clearKeyCodes then
     * drops any key codes queued during that loop.
     */
    private void updateState() {
        switch (phase) {
            default:
                break;
            case 4:
                applyExit();
                break;
        }
        clearKeyCodes();
    }

    private void clearHover() {
        hoverIndex = -1;
    }

    /**
     * 音量バ点検とユーザーは崩して、操作を知る
     */
    private void updateVolumes(int pointerX, int pointerY) {
        if (phase == 1) {
            return;
        }
        for (int i = 0; i < sliderBounds.length; i++) {
            if (GameUtils.containsRect(pointerX, pointerY, sliderBounds[i][0], sliderBounds[i][1],
                    sliderBounds[i][2], sliderBounds[i][3])) {
                float[] values = GameUtils.normalizedOffset(pointerX, pointerY, sliderBounds[i][0],
                        sliderBounds[i][1], sliderBounds[i][2], sliderBounds[i][3]);
                if (i == 0) {
                    volumes[0] = values[0];
                }
                if (i == 1) {
                    volumes[1] = values[0];
                }
            }
        }
    }

    /**
     * Only a release over menu item 0, the sole sprite group, requests an exit. Other releases
     * leave the screen looping.
     */
    private void applyExit() {
        switch (hoverIndex) {
            default:
                break;
            case 0:
                exitRequested = true;
                break;
        }
    }

    // ----------------------------------------------------------------------

    /* 変更明細を作り出す */
    private void buildMenuItems() {
        if (menuItems == null) {
            menuItems = new Vector();
        } else {
            menuItems.removeAllElements();
        }
        SpriteGroup group = new SpriteGroup();
        for (int i = 0, len = barLayout.length; i < len; i++) {
            group.addSprite(startTextImage, barLayout[0], barLayout[1], barLayout[2], barLayout[3],
                    barLayout[4], barLayout[5], barLayout[6], 10, 10);
        }
        menuItems.add(group);
        menuScreenItems = menuItems;
    }

    /**
     * 音量データをアンロードする
     */
    private void clearVolumes() {
        volumes = null;
    }

    /**
     * The fractions are converted back to 0 to 100 by truncation, so 0.555 is stored as 55. Music
     * resumes so the new volume takes effect.
     */
    private void saveSettings() {
        switch (phase) {
            default:
                break;
            case 4:
                GameState.instance.musicVolume = (int) (volumes[0] * 100);
                GameState.instance.sfxVolume = (int) (volumes[1] * 100);
                GameScene.resumeMusic();
                break;
        }
    }

    /**
     * Setting done alone would skip the save, because nextLevel runs saveSettings only when
     * volumeChanged is set.
     */
    private void markDone() {
        done = true;
        volumeChanged = true;
    }

    // ----------------------------------------------------------------------

    /* 点検されたボタンインデックスを戻す */
    protected final int pickItem(int pointerX, int pointerY) {
        int result = -1;
        switch (phase) {
            default:
                return result;
            case 4:
                result = GameUtils.hitTestVector(pointerX, pointerY, menuScreenItems); /* ボタン点検 */
        }
        return result;
    }

    // ----------------------------------------------------------------------

    protected final void setSelectedIndex(int value) {
        this.selectedIndex = value;
    }

    @Override
    protected final void paint(Graphics g) {
        if (subScreen != null) {
            subScreen.draw(g);
        } else {
            switch (phase) {
                default:
                    return;
                case 4:
                    GameUtils.drawBackground(g, 255, 255, 255);
                    drawTitles(g);
                    drawVolumeScreen(g);
                    break;
            }
        }
    }

    // ----------------------------------------------------------------------

    protected final void enter(Ticker parent) {
        buildMenuItems();
        resetAnim();
    }

    // ----------------------------------------------------------------------

    protected final void loadVolumes(Ticker parent) {
        loadImages();
        volumes = new float[2];
        volumes[0] = GameState.instance.musicVolume / 100F;
        volumes[1] = GameState.instance.sfxVolume / 100F;
    }

    // ----------------------------------------------------------------------

    @Override
    protected final void onPointerPressed(int pointerX, int pointerY) {
        // Press and drag do the same work: they pick the item, update the bars and select the item
        // for the wobble.
        this.hoverIndex = pickItem(pointerX, pointerY);
        updateVolumes(pointerX, pointerY);
        setSelectedIndex(hoverIndex);
    }

    /**
     * The first call runs in phase 1 with lastFrameMillis still at 0, so its huge delta is
     * ignored. The clock is then restarted, so the first phase 4 delta covers only one tick.
     */
    protected final void updateTiming() {
        frameDelta = System.currentTimeMillis() - lastFrameMillis;
        lastFrameMillis = System.currentTimeMillis();
        switch (phase) {
            case 1:
                phase = 4;
                lastFrameMillis = System.currentTimeMillis();
                break;
            case 4:
                advanceAnim(frameDelta);
                break;
            default:
                break;
        }
    }

    @Override
    protected final void onPointerDragged(int pointerX, int pointerY) {
        this.hoverIndex = pickItem(pointerX, pointerY);
        updateVolumes(pointerX, pointerY);
        setSelectedIndex(hoverIndex);
    }

    @Override
    protected final void onPointerReleased(int pointerX, int pointerY) {
        switch (phase) {
            default:
                break;
            case 4:
                this.hoverIndex = pickItem(pointerX, pointerY);
                updateVolumes(pointerX, pointerY);
                setSelectedIndex(hoverIndex);
                // In phase 4 every release ends the inner loop in nextLevel and marks the volumes
                // as changed, whether or not a button was hit.
                markDone();
                if (hoverIndex < 0) {
                    break;
                }
                done = true;
                break;
        }

    }

    @Override
    protected final Level nextLevel() throws Exception {
        phase = 1;
        loadVolumes(subScreen);
        enter(subScreen);
        subScreen = null;
        while (true) {
            done = false;

            while (!done) {
                updateTiming();
                updateFrame(70);
                setAnimIndex(selectedIndex);
            }
            // saveSettings runs only in phase 4, and that is the only phase in which a release
            // sets volumeChanged.
            if (volumeChanged) {
                volumeChanged = false;
                saveSettings();
            }
            updateState();
            if (exitRequested) {
                break;
            }
            // Clearing the hover keeps a release that did not exit from being read again on the
            // next pass.
            clearHover();
        }
        GameState.instance.save(); /* 終了する */
        clearVolumes();
        GameUtils.collectGarbage();
        return null;
    }
}
