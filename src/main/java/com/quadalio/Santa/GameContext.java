/*
 * Runs one game session as a Level: it loads a tile map of zones and the images behind a loading
 * ticker, plays a timed intro, and then scrolls upward through stacked zones and background layers
 * while Santa moves by tilt and by touch controls. nextLevel drives it from a blocking loop that
 * calls updateFrame and then waits 70 ms, until a pointer release or a session-ending flag sets
 * stateChanged; runStateAction then acts on the touched control. gameState chooses what
 * updateFrame advances, what paint draws and whether touches are hit-tested. viewY, layerY and
 * overlayY are scroll positions shared by drawing, collision queries and NPC placement, and
 * GameUtils.offsetX and offsetY serve as scratch values passed between methods.
 */
package com.quadalio.Santa;

import android.hardware.Sensor;
import android.hardware.SensorEvent;

import java.io.DataInputStream;
import java.io.IOException;
import java.lang.reflect.Array;
import java.util.Vector;

import render.Graphics;
import render.Image;
import render.Level;
import render.SensorHub;
import render.Ticker;
import ut.ResourceLoader;

public final class GameContext extends Level {
    /**
     * Assigned in the constructor, so it holds the most recently constructed context.
     */
    public static GameContext instance;
    /**
     * Static, so it outlives any one context. The value -1 means no language images are loaded;
     * loadImages and loadLanguageImages set it, requestRestart compares against it, and releaseAll
     * puts it back to -1 so that the next context loads its images again.
     */
    private static int loadedLanguage = -1;
    protected Image snowflakeImage;
    /**
     * Zone segments stacked upward in world Y. buildZones appends to it, removePassedObstacles
     * drops segments the view has passed, and drawing, NPC placement and collectCollisions walk
     * what remains.
     */
    protected Vector obstacles;
    protected Vector bgImages;
    /**
     * Background segments from buildBgLayers. checkLayerEvents removes each one as it is passed
     * and counts the removals in zoneEventIndex to change the theme.
     */
    protected Vector layers;
    /**
     * Overlay images that fade in between backgrounds; buildLayers fills it and drawOverlays draws
     * it only while fadeIn is set.
     */
    protected Vector overlays;
    protected Image cloudImage;
    protected Image moonImage;
    protected Image infernoFrontImage;
    protected Image universeFrontImage;
    protected Image heavenFrontImage;
    protected Image speedImage;
    /**
     * Indexed [zone][row][col] as read by readZone. Each cell is 20 by 20 pixels, and row 0 is the
     * top row of its zone. A value of 0 marks an empty cell, which counts toward platform runs and
     * NPC spots; drawTiles skips negative values.
     */
    public byte[][][] tileMap;
    protected Vector hudSprites;
    protected Image standImage1;
    protected Image standImage2;
    protected Image standImage3;
    protected Image heavenImage1;
    protected Image heavenImage2;
    protected Image heavenImage3;
    protected Image infernoImage1;
    protected Image infernoImage2;
    protected Image infernoImage3;
    protected Image universeImage1;
    protected Image universeImage2;
    protected Image universeImage3;
    protected Image currentImage1;
    protected Image currentImage2;
    protected Vector introSprites;
    /**
     * Zone scroll position in pixels. It grows upward and is truncated into viewY, which is the
     * world Y of the bottom edge of the 480-pixel view.
     */
    public float viewPosF;
    public int viewY;
    /**
     * Pixels scrolled in the last step: deltaMs times scrollSpeed over 1000 in updateScroll, or
     * the raw dy in addScroll.
     */
    public float scrollStep;
    public int layerY;
    /**
     * Background scroll position. It moves at 480/8000 of the zone scroll plus slideSpeed, and
     * layerY is its truncated value.
     */
    public float layerPosF;
    public int overlayY;
    /**
     * Derived from layerPosF through mapScrollToY, whose factor works out to 1, so in updateScroll
     * it tracks the background position.
     */
    public float overlayPosF;
    public int zoneTop;
    public int layerTop;
    /**
     * Zone scroll speed in pixels per second. It is 50 at the start and at most 250.
     */
    public int scrollSpeed;
    public PhysicsSprite santaAnimator;
    public SantaSprite currentNpc;
    public SantaSprite npc0Animator;
    public SantaSprite npc1Animator;
    public SantaSprite npc2Animator;
    public SantaSprite npc3Animator;
    /**
     * World Y of the next NPC slot. It starts at 1600 and advances in steps of 1600 whenever a
     * slot is skipped or its NPC scrolls out.
     */
    public int nextNpcY;
    protected boolean talkActive;
    protected int talkTimer;
    protected float talkDuration;
    protected String talkText;
    public int score;
    public int zoneIndex;
    /**
     * Horizontal shift for drawLayer. updateCamera sets it from Santa's position, from 0 when his
     * centre is at x 20 to -40 when it is at x 300.
     */
    public int cameraOffset;
    public SettingsScreen pauseScreen;
    private float accelZ;
    private BitmapFont levelNumText;
    private int zoneLevelIndex;
    private int distanceScore;
    /**
     * Milliseconds shown by drawStartIn and counted down in state 7.
     */
    private long startCountdown;
    private short zoneCount;
    private short zoneHeight;
    private short zoneWidth;
    private Vector currentSprites;
    private Image largeSantaImage;
    private Image skipImage;
    private Image talkBoxImage;
    private Image talkTextImage;
    /**
     * Number of background segments passed so far. checkLayerEvents uses it to choose between
     * starting a slide and switching themes.
     */
    private int zoneEventIndex;
    /**
     * Pixels per second added to the background scroll: 96 during a slide event and 0 otherwise.
     */
    private int slideSpeed;
    /**
     * Overlay alpha. Each 100 ms tick in updateFade raises it by 20, up to 255.
     */
    private int fadeAlpha;
    private boolean fadeIn;
    private int fadeTimer;
    /**
     * Hold time in milliseconds for each intro phase, indexed by phase. initPhaseDelays fills it.
     */
    private int[] phaseDelays;
    protected Image currentImage3;
    protected Image snowflakeIconImage;
    protected Image bulletImage;
    protected Image scoreIconImage;
    protected BitmapFont scoreText;
    protected BitmapFont expText;
    protected int phase;
    protected long phaseStartTime;
    /**
     * Non-null only while loading. During that time paint draws it in place of the game, and
     * readZone and the sprite loaders report progress to it.
     */
    private Ticker loadingScreen;
    private boolean finished;
    private float accelX;
    private float accelY;
    public boolean reloadRequested = false;
    /**
     * Index of the control under the last pointer event, as returned by checkZone, or -1. In play,
     * nextScreenForState turns 0 into settings and 1 to 3 into jumps.
     */
    private int pendingState = -1;
    /**
     * 1 leads into the intro, 9 is the intro, 3 follows the intro, 7 is the countdown, 4 is play,
     * 8 is game over and 6 means the context was released. Only states 4 and 9 hit-test touches.
     */
    private byte gameState = 0;
    /**
     * Ends nextLevel's inner frame loop once it is set.
     */
    private boolean stateChanged = false;
    private boolean settingsRequested = false;
    /**
     * Per zoneLevelIndex, the x and y offsets from the NPC's draw position at which drawNpcs
     * prints the distance number.
     */
    private int[][] zoneOffsets = {{35, 8}, {36, 18}, {39, 17}, {3, 13}};
    protected boolean paused = false;
    public long elapsedMs = 0L;
    public int elapsedSec = 0;
    public long lastFrameMs = 0L;
    public long nowMs = 0L;
    public long deltaMs = 0L;
    protected String moonImageName = "earth_center_moon";
    protected String infernoFrontImageName = "inferno_front1";
    protected String universeImageName = "universe_front";
    protected String heavenFrontImageName = "heaven_front1";
    protected String[] speedImageNames = {"speed-e", "speed-f", "speed-j"};
    /**
     * The flash shows the speed image after each speed increase. It starts at alpha 255 and loses
     * 20 per 100 ms tick until it reaches 0.
     */
    private boolean flashing = false;
    private int flashAlpha = 0;
    private int flashTimer = 0;
    protected byte talkFrame = 0;
    protected String stand1ImageName = "stand_earth1";
    protected String stand2ImageName = "stand_earth2";
    protected String stand3ImageName = "stand_earth3";
    protected String heaven1ImageName = "heaven_01";
    protected String heaven2ImageName = "heaven_02";
    protected String heaven3ImageName = "heaven_03";
    protected String inferno1ImageName = "inferno_01";
    protected String inferno2ImageName = "inferno_02";
    protected String inferno3ImageName = "inferno_03";
    protected String universe1ImageName = "universe_01";
    protected String universe2ImageName = "universe_02";
    protected String universe3ImageName = "universe_03";
    protected String snowflakeIconName = "snowflakeIcon";
    protected int bgIndex = 0;
    /**
     * Source rectangles (x, y, width, height) within bulletImage. buildSprites uses the first two.
     */
    protected int[][] progressSourceRect = {{0, 0, 40, 54}, {80, 0, 40, 54}, {0, 54, 40, 54}, {80, 54, 40, 54}};
    protected int[][] scoreExIconPositions = {{73, 413}, {225, 413}};
    /**
     * Each row holds the source x, y, width and height within scoreIconImage, then the destination
     * x and y, then the anchor passed to drawImageRegion.
     */
    protected int[][] scoreRects = {{0, 0, 57, 17, 65, 458, 20}, {114, 0, 57, 17, 217, 458, 20}};
    protected String scoreNumName = "scoreNum";
    protected int[] scoreIconPos = {35, 25};
    protected String scoreExNumName = "scoreExNum";
    private String[] skipImageNames = {"skip_e", "skip_f", "skip_j"};
    private String talkBoxName = "talkBox";
    private String[] talkImageNames = {"talk_e", "talk_f", "talk_j"};
    /**
     * updateGame advances the clock, the fades and the scroll only while this is set.
     */
    public boolean skipRequested = false;
    /**
     * Once set by the fifth layer event, every remaining background is drawn pinned at 0,0 until
     * resetGame clears it.
     */
    private boolean slideMode = false;
    /**
     * Settings for drawTalk: the scale for its enlarged copies, the text positions for frames 0 to
     * 3, 4 and 5, the full alpha, and alpha pairs (enlarged, plain) for frames 1 and 2.
     */
    private float talkScale = 1.3F;
    private int[] talkPos = {182, 230};
    private int[] talkPosAlt = {176, 230};
    private int[] talkPosLast = {287, 230};
    private int talkAlphaMax = 255;
    private int[] talkSlideA = {150, 100};
    private int[] talkSlideB = {100, 175};
    private boolean npcPlaced = false;
    public SensorHub sensorHub;

    /**
     * Registers for the accelerometer, whose readings onSensorChanged stores.
     */
    public GameContext() {
        instance = this;
        // Must run before any intro frame, because advancePhase indexes phaseDelays.
        initPhaseDelays();
        sensorHub = SensorHub.getInstance();
        sensorHub.registerSensor(this, Sensor.TYPE_ACCELEROMETER);
    }

    /**
     * Drops zones for which testRegion reports true against the 480-pixel view starting at viewY.
     */
    private void removePassedObstacles() {
        for (int i = 0; i < this.obstacles.size(); i++) {
            if (((CollisionChecker) this.obstacles.elementAt(i)).testRegion(this.viewY, 480)) {
                this.obstacles.remove(i);
            }
        }
        // When only one zone is left, buildZones stacks a fresh full set on top of it, continuing
        // from zoneTop, so the climb does not run out of zones.
        if (this.obstacles.size() == 1) {
            this.buildZones(this.obstacles);
        }
    }

    private void updateScroll() {
        // remember the previous speed to detect a speed-up
        GameUtils.offsetX = this.scrollSpeed;
        // The speed rises by 6 every whole 10 seconds. For example, 25 s gives 25 / 10 = 2, then 2
        // * 6 + 50 = 62. At 340 s the formula gives 254, so the clamp holds the speed at 250.
        this.scrollSpeed = this.elapsedSec / 10 * 6 + 50;
        if (this.scrollSpeed > 250) {
            this.scrollSpeed = 250;
        }

        // Each tick of more than 100 ms lowers the flash by 20, so it fades from 255 to 0 over 13
        // ticks.
        if (this.flashing) {
            this.flashTimer = (int) (this.flashTimer + this.deltaMs);
            if (this.flashTimer > 100) {
                this.flashTimer = 0;
                this.flashAlpha -= 20;
                if (this.flashAlpha <= 0) {
                    this.flashAlpha = 0;
                    this.flashing = false;
                }
            }
        }

        // The comparison is against the speed saved before the update, so the flash restarts only
        // on the frame where the 10-second step raises the speed.
        if (this.scrollSpeed > GameUtils.offsetX) {
            this.flashing = true;
            this.flashAlpha = 255;
            this.flashTimer = 0;
        }

        // Example: 70 ms at 50 px/s gives 3500 / 1000 = 3.5 pixels.
        this.scrollStep = this.deltaMs * this.scrollSpeed / 1000.0F;
        this.viewPosF += this.scrollStep;
        this.viewY = (int) this.viewPosF;
        // The background moves at 480/8000 = 0.06 of the zone step, so 3.5 pixels become 0.21,
        // plus any slide speed. During a slide at 96 px/s, a 70 ms frame adds 6.72 more.
        this.layerPosF += this.slideSpeed * this.deltaMs / 1000.0F + this.scrollStep * 480.0F / 8000.0F;
        this.layerY = (int) this.layerPosF;
        this.overlayPosF = this.mapScrollToY(this.layerPosF);
        this.overlayY = (int) this.overlayPosF;
        // Each 80 pixels of climb counts as one unit, so viewY 1650 gives 16. The value is clamped
        // because addScroll can move the view below 0. This is the value passed to the high-score
        // screen.
        this.zoneIndex = this.viewY / 80;
        if (this.zoneIndex < 0) {
            this.zoneIndex = 0;
        }
    }

    private void updateFade() {
        // updateGame calls this only while skipRequested is set, so the elapsed clock, the speed
        // steps derived from it, the overlay fade and the talk animation all stand still until
        // then.
        this.elapsedMs += this.deltaMs;
        this.elapsedSec = (int) (this.elapsedMs / 1000L);
        if (this.fadeIn) {
            this.fadeTimer = (int) (this.fadeTimer + this.deltaMs);
            // Like the flash, the fade moves in ticks of more than 100 ms. Going from 0 to 255
            // takes 13 ticks, about 1.3 s.
            if (this.fadeTimer > 100) {
                this.fadeTimer = 0;
                this.fadeAlpha += 20;
                if (this.fadeAlpha > 255) {
                    this.fadeAlpha = 255;
                }
            }
        }

        if (this.talkActive) {
            this.talkTimer = (int) (this.talkTimer + this.deltaMs);
            // The talk animation advances one frame per tick and stops after frame 5, so drawTalk
            // shows frames 0 to 5 for about 100 ms each.
            if (this.talkTimer > 100) {
                this.talkTimer = 0;
                this.talkFrame++;
                if (this.talkFrame == 6) {
                    this.talkActive = false;
                }
            }
        }
    }

    private void reloadLanguageImages() {
        // Loads only after requestRestart has flagged a language change.
        if (this.reloadRequested) {
            this.reloadRequested = false;
            byte savedState = this.gameState;
            // While loading, state 1 makes checkZone ignore touches, and paint shows the loading
            // ticker because loadingScreen is non-null. The saved state is put back afterwards so
            // play resumes where it was.
            this.gameState = 1;
            this.loadingScreen = new Ticker(this, 35, new LoadingScreen());
            this.loadingScreen.load("Game.Logo", "Game.Text");
            this.loadingScreen.start();
            this.loadLanguageImages();
            this.loadingScreen.stop();
            this.loadingScreen = null;
            GameUtils.collectGarbage();
            this.gameState = savedState;
        }
    }

    /**
     * Acts on the control index in pendingState and returns a Level only when the session must
     * end.
     */
    private Level nextScreenForState() {
        switch (this.pendingState) {
            case 0:
                try {
                    SettingsScreen screen = new SettingsScreen();
                    screen.setParent(this);
                    this.pauseScreen = screen;
                    // resultCode is read after enterLevel returns. The value 1 reloads language
                    // images and restarts the frame clock so the time spent in settings is not
                    // counted as one huge deltaMs; 2 leaves for the main screen.
                    this.enterLevel(screen);
                    GameUtils.collectGarbage();
                    switch (this.pauseScreen.resultCode) {
                        case 1:
                            this.reloadLanguageImages();
                            this.resetTimer();
                            break;
                        case 2:
                            try {
                                return new MainScreen();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                break;
                            }
                        default:
                            break;
                    }
                    break;
                } catch (Exception ex) {
                    System.out.println("\tException while new SettingsScreen().");
                    break;
                }
            case 1:
                // The animation plays only when beginAction reports that the jump started, so a
                // refused jump leaves the current animation running. Indices 2 and 3 both start
                // the large jump.
                if (this.santaAnimator.beginAction(3, 0.0F, SceneConfig.middleJumpSpeed)) {
                    this.santaAnimator.playAnim("jump.middle", false, -1);
                }
                break;
            case 2:
                if (this.santaAnimator.beginAction(10, 0.0F, SceneConfig.largeJumpSpeed)) {
                    this.santaAnimator.playAnim("jump.large", false, -1);
                }
                break;
            case 3:
                if (this.santaAnimator.beginAction(10, 0.0F, SceneConfig.largeJumpSpeed)) {
                    this.santaAnimator.playAnim("jump.large", false, -1);
                }
                break;
            default:
                break;
        }
        // Any case that does not return a screen, including a failed settings screen, keeps the
        // session running.
        return null;
    }

    /**
     * Drops only the references. releaseAll handles largeSantaImage, bgImages and the fonts
     * separately.
     */
    private void clearImages() {
        this.speedImage = null;
        this.skipImage = null;
        this.snowflakeImage = null;
        this.talkBoxImage = null;
        this.talkTextImage = null;
        this.bulletImage = null;
        this.scoreIconImage = null;
        this.snowflakeIconImage = null;
        this.cloudImage = null;
        this.moonImage = null;
        this.infernoFrontImage = null;
        this.universeFrontImage = null;
        this.heavenFrontImage = null;
        this.standImage1 = null;
        this.standImage2 = null;
        this.standImage3 = null;
        this.heavenImage1 = null;
        this.heavenImage2 = null;
        this.heavenImage3 = null;
        this.infernoImage1 = null;
        this.infernoImage2 = null;
        this.infernoImage3 = null;
        this.universeImage1 = null;
        this.universeImage2 = null;
        this.universeImage3 = null;
    }

    /**
     * loadedLanguage records the language the images were loaded for, and requestRestart compares
     * it with the current setting. The language must be 0 to 2 to index the three-name arrays.
     * Backgrounds are added in SceneConfig.backgroundNames order, which is their stacking order
     * from the bottom.
     */
    private void loadImages() throws IOException {
        loadedLanguage = GameState.instance.language;
        this.speedImage = ResourceLoader.loadImage(this.speedImageNames[loadedLanguage]);
        this.skipImage = ResourceLoader.loadImage(this.skipImageNames[loadedLanguage]);
        this.talkTextImage = ResourceLoader.loadImage(this.talkImageNames[loadedLanguage]);
        this.snowflakeImage = ResourceLoader.loadImage("snowflake");
        this.largeSantaImage = ResourceLoader.loadImage("largeSanta");
        this.talkBoxImage = ResourceLoader.loadImage(this.talkBoxName);
        // These two images come from the shared ImageManager rather than from ResourceLoader.
        this.bulletImage = ImageManager.getInstance().getImage(ImageManager.jumpArrowKey);
        this.scoreIconImage = ImageManager.getInstance().getImage(ImageManager.jumpStrKey);
        this.snowflakeIconImage = ResourceLoader.loadImage(this.snowflakeIconName);
        for (int i = 0; i < SceneConfig.backgroundNames.length; i++) {
            Image image = ResourceLoader.loadImage(SceneConfig.backgroundNames[i]);
            this.bgImages.addElement(image);
        }

        // The cloud overlay image also comes from ImageManager.
        this.cloudImage = ImageManager.getInstance().getImage(ImageManager.earthFrontKey);
        this.moonImage = ResourceLoader.loadImage(this.moonImageName);
        this.infernoFrontImage = ResourceLoader.loadImage(this.infernoFrontImageName);
        this.universeFrontImage = ResourceLoader.loadImage(this.universeImageName);
        this.heavenFrontImage = ResourceLoader.loadImage(this.heavenFrontImageName);

        this.standImage1 = ResourceLoader.loadImage(this.stand1ImageName);
        this.standImage2 = ResourceLoader.loadImage(this.stand2ImageName);
        this.standImage3 = ResourceLoader.loadImage(this.stand3ImageName);

        this.heavenImage1 = ResourceLoader.loadImage(this.heaven1ImageName);
        this.heavenImage2 = ResourceLoader.loadImage(this.heaven2ImageName);
        this.heavenImage3 = ResourceLoader.loadImage(this.heaven3ImageName);

        this.infernoImage1 = ResourceLoader.loadImage(this.inferno1ImageName);
        this.infernoImage2 = ResourceLoader.loadImage(this.inferno2ImageName);
        this.infernoImage3 = ResourceLoader.loadImage(this.inferno3ImageName);

        this.universeImage1 = ResourceLoader.loadImage(this.universe1ImageName);
        this.universeImage2 = ResourceLoader.loadImage(this.universe2ImageName);
        this.universeImage3 = ResourceLoader.loadImage(this.universe3ImageName);
    }

    private void initAnimations() {
        // loadingScreen is passed as it stands; it is null when startPlaying is reached from the
        // game-over path in updateFrame.
        this.santaAnimator.reset(this.loadingScreen);
        this.santaAnimator.playAnim("idle", true, -1);
        // Only Santa enters the hanging state; the NPCs just loop their idle animation.
        this.santaAnimator.enterHanging();
        this.npc0Animator.reset(this.loadingScreen);
        this.npc0Animator.playAnim("idle", true, -1);
        this.npc1Animator.reset(this.loadingScreen);
        this.npc1Animator.playAnim("idle", true, -1);
        this.npc2Animator.reset(this.loadingScreen);
        this.npc2Animator.playAnim("idle", true, -1);
        this.npc3Animator.reset(this.loadingScreen);
        this.npc3Animator.playAnim("idle", true, -1);
    }

    private void updateCamera() {
        // Takes the centre x of Santa's current frame, subtracts 20, scales by 40/280 and negates
        // the result. A centre of 160 gives -(140 / 280) * 40 = -20, and a centre of 300 gives
        // -40. The half frame width is an integer division.
        this.cameraOffset = (int) (-((this.santaAnimator.drawX + this.santaAnimator.getDrawOffsetX()
                + this.santaAnimator.frameSizes[this.santaAnimator.frameIndex][2] / 2 - 20) / 280.0F) * 40.0F);
    }

    private void placeNpc() {
        // Once the placed NPC's bottom edge (drawY plus its frame height) falls below viewY, it
        // has scrolled out, and the slot moves on 1600 pixels.
        if (this.currentNpc != null && this.npcPlaced
                && this.currentNpc.drawY + this.currentNpc.drawRects[this.currentNpc.frameIndex][3] < this.viewY) {
            this.nextNpcY += 1600;
            this.npcPlaced = false;
        } else if (this.currentNpc != null && !this.npcPlaced && this.viewY + 960 > this.nextNpcY) {
            // Slots that isSpawnSlot accepts get no NPC and are skipped.
            if (this.isSpawnSlot(this.nextNpcY)) {
                this.nextNpcY += 1600;
            } else {
                int searching = 1;
                for (int i = 0; i < this.obstacles.size(); i++) {
                    CollisionChecker zone = (CollisionChecker) this.obstacles.elementAt(i);
                    if (zone.testCell(this.nextNpcY, 0)) {
                        // Rows count down from the zone top. With topY 2000 and nextNpcY 1600,
                        // (2000 - 1600) / 20 gives row 20, the same row that drawZone places at
                        // world Y 1600.
                        int row = (zone.topY - this.nextNpcY) / 20;
                        int freeCount = 0;
                        // Records the x of the first empty cell and counts every empty cell in the
                        // row, whether or not they are next to each other.
                        for (int col = 0; col < this.tileMap[zone.layerIndex][row].length; col++) {
                            if (this.tileMap[zone.layerIndex][row][col] == 0) {
                                if (searching != 0) {
                                    GameUtils.offsetX = col * 20;
                                    freeCount++;
                                    searching = 0;
                                } else {
                                    freeCount++;
                                }
                            }
                        }
                        GameUtils.offsetY = freeCount * 20;
                        // A row with no empty cell cannot hold the NPC, so the slot is skipped.
                        if (searching != 0) {
                            this.nextNpcY += 1600;
                            return;
                        }
                        // The number shown above the NPC. Slot 1600 gives 1600 / 80 = 20, the same
                        // units as zoneIndex.
                        this.distanceScore = this.nextNpcY / 80;
                        // x is the first free x plus half the free width. Empty columns 3, 4 and 5
                        // give 60 + 60 / 2 = 90.
                        this.currentNpc.alignTo(GameUtils.offsetX + GameUtils.offsetY / 2, this.nextNpcY + 1, 33);
                        this.npcPlaced = true;
                    }
                }
            }
        }
    }

    /**
     * Rebuilds the widgets: introSprites holds only the skip button, and hudSprites holds one
     * HUD widget with the snowflakes and two arrow icons. The existing vectors are reused, so
     * currentSprites still points at live content.
     */
    private void buildSprites() {
        if (this.hudSprites == null) {
            this.hudSprites = new Vector<>();
        } else {
            this.hudSprites.removeAllElements();
        }
        if (this.introSprites == null) {
            this.introSprites = new Vector<>();
        } else {
            this.introSprites.removeAllElements();
        }

        SpriteGroup skipWidget = new SpriteGroup();
        // The skip button is placed at 266, 451, where drawIntro draws skipImage, so the hit area
        // matches the drawn button.
        skipWidget.addSprite(this.skipImage, 266, 451, 20);
        this.introSprites.add(skipWidget);

        SpriteGroup hudWidget = new SpriteGroup();
        // Each SceneConfig.spriteFrames row supplies the seven values passed to addSprite for one
        // snowflake sprite.
        int length = SceneConfig.spriteFrames.length;
        for (int i = 0; i < length; i++) {
            hudWidget.addSprite(this.snowflakeImage,
                    SceneConfig.spriteFrames[i][0],
                    SceneConfig.spriteFrames[i][1],
                    SceneConfig.spriteFrames[i][2],
                    SceneConfig.spriteFrames[i][3],
                    SceneConfig.spriteFrames[i][4],
                    SceneConfig.spriteFrames[i][5],
                    SceneConfig.spriteFrames[i][6]);
        }

        hudWidget.addSprite(this.bulletImage,
                this.progressSourceRect[0][0],
                this.progressSourceRect[0][1],
                this.progressSourceRect[0][2],
                this.progressSourceRect[0][3],
                this.scoreExIconPositions[0][0],
                this.scoreExIconPositions[0][1],
                20, 20, 20);

        hudWidget.addSprite(this.bulletImage,
                this.progressSourceRect[1][0],
                this.progressSourceRect[1][1],
                this.progressSourceRect[1][2],
                this.progressSourceRect[1][3],
                this.scoreExIconPositions[1][0],
                this.scoreExIconPositions[1][1],
                20, 20, 20);

        // One group holds all of the HUD; introSprites and hudSprites are swapped into
        // currentSprites by updateFrame.
        this.hudSprites.add(hudWidget);
    }

    /**
     * Returns every per-run value to its start. zoneTop and layerTop must be zero before
     * buildZones and buildBgLayers, which stack from them. The background layers must be rebuilt
     * before buildLayers, which reads them.
     */
    private void resetGame() {
        this.viewPosF = 0.0F;
        this.viewY = (int) this.viewPosF;
        this.scrollStep = 0.0F;
        this.reloadRequested = false;
        // viewPosF is 0 here, so both positions start at 0.
        this.layerPosF = (int) this.viewPosF * 480 / 8000;
        this.overlayPosF = (int) this.viewPosF * 480 / 8000;
        this.layerY = (int) this.layerPosF;
        this.overlayY = (int) this.overlayPosF;
        this.slideMode = false;
        this.npcPlaced = false;
        this.settingsRequested = false;
        this.skipRequested = false;
        this.slideSpeed = 0;
        this.finished = false;
        this.fadeAlpha = 255;
        this.fadeTimer = 0;
        this.fadeIn = true;
        this.zoneIndex = 0;
        this.zoneEventIndex = 0;
        this.zoneLevelIndex = 0;
        this.distanceScore = 0;
        this.pendingState = -1;
        this.bgIndex = 0;
        this.talkActive = false;
        this.talkTimer = 0;
        this.talkDuration = 100.0F;
        this.talkFrame = 0;
        // The first NPC slot is at 1600, the same spacing placeNpc steps by.
        this.nextNpcY = 1600;
        this.flashing = false;
        this.flashAlpha = 0;
        this.flashTimer = 0;
        this.stateChanged = false;
        this.accelX = 0.0F;
        this.accelY = 0.0F;
        this.accelZ = 0.0F;
        this.zoneTop = 0;
        this.layerTop = 0;
        this.score = 0;
        this.paused = false;
        this.elapsedMs = 0L;
        this.elapsedSec = 0;
        this.lastFrameMs = 0L;
        // Starting the clock now keeps the first deltaMs small instead of measuring from time 0.
        this.nowMs = System.currentTimeMillis();
        this.deltaMs = 0L;
        // Cleared first because buildZones and buildBgLayers append and stack from zoneTop and
        // layerTop.
        this.obstacles.removeAllElements();
        this.buildZones(this.obstacles);
        this.layers.removeAllElements();
        this.buildBgLayers(this.layers);
        this.overlays.removeAllElements();
        this.buildLayers(this.overlays);
        // Matches what updateScroll computes at elapsed second 0.
        this.scrollSpeed = 50;
        // NPC 0 goes with the inferno platform images that startPlaying selects, matching
        // zoneLevelIndex 0.
        this.currentNpc = this.npc0Animator;
    }

    /**
     * Runs once per exit from nextLevel's inner loop. In play, the touched control's action runs;
     * in the intro, introSprites holds only the skip button, so a release on it ends the intro.
     */
    private Level runStateAction() {
        Level next;
        switch (this.gameState) {
            case 4:
                next = this.nextScreenForState();
                this.clearKeyCodes();
                break;
            case 9:
                this.endIntro();
                // falls through
            default:
                this.clearKeyCodes();
                next = null;
                break;
        }
        return next;
    }

    private void clearNextState() {
        this.pendingState = -1;
    }

    private float mapScrollToY(float position) {
        // The factor is 480 * 8000 / 3,840,000 = 1, so the position comes back unchanged apart
        // from float rounding.
        return 480.0F * position * 8000.0F / 3.84E06F;
    }

    private void readZone(DataInputStream stream) throws IOException {
        // DataInputStream reads big-endian shorts. The three header values give the zone count,
        // rows per zone and columns per row, and the ticker is updated after each one.
        this.zoneCount = stream.readShort();
        this.loadingScreen.update(null);
        this.zoneHeight = stream.readShort();
        this.loadingScreen.update(null);
        this.zoneWidth = stream.readShort();
        this.loadingScreen.update(null);
        int[] dimensions = {this.zoneCount, this.zoneHeight, this.zoneWidth};
        // Creates a byte[zoneCount][zoneHeight][zoneWidth] array. A negative header value makes
        // this throw. buildZones takes a modulo by zoneCount, so the data needs at least one zone.
        this.tileMap = (byte[][][]) Array.newInstance(byte.class, dimensions);
        for (int zone = 0; zone < this.zoneCount; zone++) {
            for (int row = 0; row < this.zoneHeight; row++) {
                for (int col = 0; col < this.zoneWidth; col++) {
                    // The cells follow in zone, row, column order, one signed byte each.
                    this.tileMap[zone][row][col] = stream.readByte();
                }
            }
        }
    }

    /**
     * Builds the overlay layers that fade in between backgrounds. It reads this.layers, not its
     * argument, so buildBgLayers must have run first. The cloud and moon need 2 background layers,
     * heaven needs 4 and universe needs 6. Each overlay starts at the summed height of those
     * layers, and drawOffsetX is the sideways offset that drawLayer adds.
     */
    private void buildLayers(Vector vector) {
        // The inferno overlay sits at world Y 0, the bottom of the background stack.
        if (this.infernoFrontImage != null) {
            CollisionChecker infernoLayer = new CollisionChecker();
            infernoLayer.startY = 0;
            infernoLayer.image = this.infernoFrontImage;
            infernoLayer.layerIndex = 0;
            infernoLayer.bottomY = infernoLayer.startY;
            infernoLayer.topY = infernoLayer.image.getHeight() + infernoLayer.startY;
            infernoLayer.drawOffsetX = 0;
            vector.addElement(infernoLayer);
        }

        if (this.cloudImage != null) {
            CollisionChecker cloudLayer = new CollisionChecker();
            int height = 0;
            for (int i = 0; i < 2; i++) {
                height = ((CollisionChecker) this.layers.elementAt(i)).image.getHeight() + height;
            }
            // Because the factor 480 * 8000 / 3,840,000 is 1, the start equals the summed height:
            // backgrounds of 800 and 600 put the cloud at 1400. The long arithmetic keeps height *
            // 480 * 8000 from overflowing an int.
            cloudLayer.startY = (int) (height * 480L * 8000L / 3840000L);
            cloudLayer.image = this.cloudImage;
            cloudLayer.layerIndex = 1;
            cloudLayer.bottomY = cloudLayer.startY;
            cloudLayer.topY = cloudLayer.image.getHeight() + cloudLayer.startY;
            cloudLayer.drawOffsetX = 0;
            vector.addElement(cloudLayer);
        }

        if (this.moonImage != null) {
            CollisionChecker moonLayer = new CollisionChecker();
            int height = 0;
            for (int i = 0; i < 2; i++) {
                height = ((CollisionChecker) this.layers.elementAt(i)).image.getHeight() + height;
            }
            // The moon uses the same base as the cloud, 200 pixels higher, and is drawn 100 pixels
            // to the right.
            moonLayer.startY = (int) (height * 480L * 8000L / 3840000L + 200L);
            moonLayer.image = this.moonImage;
            moonLayer.layerIndex = 1;
            moonLayer.bottomY = moonLayer.startY;
            moonLayer.topY = moonLayer.image.getHeight() + moonLayer.startY;
            moonLayer.drawOffsetX = 100;
            vector.addElement(moonLayer);
        }

        if (this.heavenFrontImage != null) {
            CollisionChecker heavenFrontLayer = new CollisionChecker();
            int height = 0;
            for (int i = 0; i < 4; i++) {
                height = ((CollisionChecker) this.layers.elementAt(i)).image.getHeight() + height;
            }
            heavenFrontLayer.startY = (int) (height * 480L * 8000L / 3840000L);
            heavenFrontLayer.image = this.heavenFrontImage;
            heavenFrontLayer.layerIndex = 2;
            heavenFrontLayer.bottomY = heavenFrontLayer.startY;
            heavenFrontLayer.topY = heavenFrontLayer.image.getHeight() + heavenFrontLayer.startY;
            heavenFrontLayer.drawOffsetX = 0;
            vector.addElement(heavenFrontLayer);
        }

        if (this.universeFrontImage != null) {
            CollisionChecker universeFrontLayer = new CollisionChecker();
            int height = 0;
            for (int i = 0; i < 6; i++) {
                height = ((CollisionChecker) this.layers.elementAt(i)).image.getHeight() + height;
            }
            universeFrontLayer.startY = (int) (height * 480L * 8000L / 3840000L);
            universeFrontLayer.image = this.universeFrontImage;
            universeFrontLayer.layerIndex = 3;
            universeFrontLayer.bottomY = universeFrontLayer.startY;
            universeFrontLayer.topY = universeFrontLayer.image.getHeight() + universeFrontLayer.startY;
            universeFrontLayer.drawOffsetX = 0;
            vector.addElement(universeFrontLayer);
        }
    }

    /**
     * Screen Y is (overlayY + 480) - topY. With topY 600 and overlayY 200, the image top lands at
     * 80.
     */
    private void drawLayer(Graphics graphics, CollisionChecker layer) {
        graphics.drawImage(layer.image, this.cameraOffset + layer.drawOffsetX, -(layer.topY - (this.overlayY + 480)), 20);
    }

    private void drawTiles(Graphics g, boolean isSpawn, int zoneIdx, int row, int y, int worldY) {
        // y is the row's screen Y, and each column is 20 pixels wide.
        for (int col = 0; col < this.zoneWidth; col++) {
            if (this.tileMap[zoneIdx][row][col] >= 0) {
                GameUtils.offsetX = col * 20;
                GameUtils.offsetY = y;
                // The combined test passes only for an empty cell (0) on a row that is not a spawn
                // slot, so spawn rows draw no platforms.
                if ((this.tileMap[zoneIdx][row][col] <= 0 || this.tileMap[zoneIdx][row][col] > 10)
                        && !isSpawn && this.tileMap[zoneIdx][row][col] == 0) {
                    // the length of the empty run picks the platform image
                    int count = 1;
                    // Counts the run of empty cells that starts here. For the row 1,0,0,0,2 the
                    // scan starts at column 1, counts 3 and draws currentImage1 at x 20.
                    while (col < this.zoneWidth) {
                        col++;
                        if (col == this.zoneWidth) {
                            break;
                        }
                        if (this.tileMap[zoneIdx][row][col] != 0) {
                            // Steps back onto the last empty cell so the outer loop's increment
                            // resumes at the first non-empty cell, column 4 in the example.
                            col--;
                            break;
                        }
                        count++;
                    }
                    // Only runs of exactly 3, 4 or 5 empty cells get an image, drawn at the start
                    // of the run; other lengths draw nothing.
                    switch (count) {
                        case 3:
                            g.drawImage(this.currentImage1, GameUtils.offsetX, GameUtils.offsetY, 20);
                            break;
                        case 4:
                            g.drawImage(this.currentImage2, GameUtils.offsetX, GameUtils.offsetY, 20);
                            break;
                        case 5:
                            g.drawImage(this.currentImage3, GameUtils.offsetX, GameUtils.offsetY, 20);
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * Stacks the background images upward, each starting where the previous one ends, with
     * layerTop holding the running top. Example: heights 800 and 600 give spans 0-800 and
     * 800-1400.
     */
    private void buildBgLayers(Vector vector) {
        for (int i = 0; i < this.bgImages.size(); i++) {
            CollisionChecker layer = new CollisionChecker();
            layer.startY = this.layerTop;
            layer.image = (Image) this.bgImages.elementAt(i);
            layer.layerIndex = i;
            layer.bottomY = layer.startY;
            layer.topY = layer.image.getHeight() + this.layerTop;
            // layerTop is left at the top of the stack, so the stack's total height stays
            // available after the call.
            this.layerTop = layer.topY;
            vector.addElement(layer);
        }
    }

    private void drawForeground(Graphics graphics, CollisionChecker layer) {
        // In slide mode every background is drawn at 0,0 whatever the scroll; otherwise the screen
        // Y is layerY + 480 - topY. With topY 800 and layerY 0, an 800-pixel image spans -320 to
        // 480.
        if (this.slideMode) {
            graphics.drawImage(layer.image, 0, 0, 20);
        } else {
            graphics.drawImage(layer.image, 0, -(layer.topY - (this.layerY + 480)), 20);
        }
    }

    /**
     * Appends one run of every zone, starting at a random zone and wrapping; with 4 zones and a
     * start of 2, the order is 2, 3, 0, 1. Each segment is rows * 20 px tall and begins where
     * zoneTop left off, so repeated calls keep stacking upward.
     */
    private void buildZones(Vector vector) {
        // The random double is scaled and truncated, then reduced by modulo. For example, 0.37
        // gives 3700, and 3700 % 4 gives 0.
        int zone = (int) (Math.random() * 10000.0) % this.zoneCount;
        CollisionChecker first = new CollisionChecker();
        first.layerIndex = zone;
        first.startY = this.zoneTop;
        first.bottomY = first.startY;
        // A zone's height is its row count times 20 pixels.
        first.topY = this.tileMap[first.layerIndex].length * 20 + this.zoneTop;
        this.zoneTop = this.tileMap[first.layerIndex].length * 20 + this.zoneTop;
        vector.addElement(first);
        for (int i = 1; i < this.zoneCount; i++) {
            zone++;
            zone %= this.zoneCount;
            CollisionChecker next = new CollisionChecker();
            next.layerIndex = zone;
            next.startY = this.zoneTop;
            next.bottomY = next.startY;
            next.topY = this.tileMap[next.layerIndex].length * 20 + this.zoneTop;
            this.zoneTop = next.topY;
            vector.addElement(next);
        }
    }

    private void drawZone(Graphics gameGraphics, CollisionChecker zone) {
        for (int row = 0; row < this.tileMap[zone.layerIndex].length; row++) {
            // Row r's top edge is at world Y topY - r * 20, so row 0 is the highest row in the
            // zone.
            int rowY = zone.topY - row * 20;
            // Passes rowY - 20 and the 20-pixel row height with the view's bounds, so only rows
            // overlapping the view are drawn.
            if (GameUtils.isWithinSpanInclusive(rowY - 20, 20, this.viewY, this.viewY + 480)) {
                if (this.isSpawnSlot(rowY)) {
                    // The screen Y is viewY + 480 - rowY; with viewY 100 and rowY 400 the row is
                    // drawn at 180. Spawn rows are flagged so that drawTiles leaves them empty.
                    this.drawTiles(gameGraphics, true, zone.layerIndex, row, -(rowY - (this.viewY + 480)), rowY);
                } else {
                    this.drawTiles(gameGraphics, false, zone.layerIndex, row, -(rowY - (this.viewY + 480)), rowY);
                }
            }
        }
    }

    private void drawTalk(Graphics g) {
        if (this.talkActive) {
            // Frames advance every 100 ms in updateFade. Frame 0 shows the text scaled by 1.3
            // about its position at full alpha. Frames 1 and 2 blend a plain copy (alpha 100, then
            // 175) with a scaled copy (150, then 100). Frames 3 to 5 show plain text at three
            // positions ending at x 287.
            switch (this.talkFrame) {
                case 0:
                    // Scaling sits between pushState and popState so that it does not carry over
                    // to later draws.
                    g.pushState();
                    Level.setAntiAlias(g, true);
                    Level.setFilterBitmap(g, true);
                    g.setAlpha(this.talkAlphaMax);
                    g.scale(this.talkScale, this.talkScale, this.talkPos[0], this.talkPos[1]);
                    this.expText.draw(g, this.talkText, this.talkPos[0], this.talkPos[1], 20);
                    g.setAlpha(255);
                    Level.setAntiAlias(g, false);
                    Level.setFilterBitmap(g, false);
                    g.popState();
                    break;
                case 1:
                    g.setAlpha(this.talkSlideA[1]);
                    this.expText.draw(g, this.talkText, this.talkPos[0], this.talkPos[1], 20);
                    g.pushState();
                    Level.setAntiAlias(g, true);
                    Level.setFilterBitmap(g, true);
                    g.setAlpha(this.talkSlideA[0]);
                    g.scale(this.talkScale, this.talkScale, this.talkPos[0], this.talkPos[1]);
                    this.expText.draw(g, this.talkText, this.talkPos[0], this.talkPos[1], 20);
                    Level.setAntiAlias(g, false);
                    Level.setFilterBitmap(g, false);
                    g.popState();
                    g.setAlpha(255);
                    break;
                case 2:
                    g.setAlpha(this.talkSlideB[1]);
                    this.expText.draw(g, this.talkText, this.talkPos[0], this.talkPos[1], 20);
                    g.pushState();
                    Level.setAntiAlias(g, true);
                    Level.setFilterBitmap(g, true);
                    g.setAlpha(this.talkSlideB[0]);
                    g.scale(this.talkScale, this.talkScale, this.talkPos[0], this.talkPos[1]);
                    this.expText.draw(g, this.talkText, this.talkPos[0], this.talkPos[1], 20);
                    Level.setAntiAlias(g, false);
                    Level.setFilterBitmap(g, false);
                    g.popState();
                    g.setAlpha(255);
                    break;
                case 3:
                    this.expText.draw(g, this.talkText, this.talkPos[0], this.talkPos[1], 20);
                    break;
                case 4:
                    this.expText.draw(g, this.talkText, this.talkPosAlt[0], this.talkPosAlt[1], 20);
                    break;
                case 5:
                    this.expText.draw(g, this.talkText, this.talkPosLast[0], this.talkPosLast[1], 20);
                    break;
                default:
                    break;
            }
        }
    }

    private void drawScore(Graphics g) {
        // The empty-string concatenation turns the int score into the text for the digit font.
        this.scoreText.draw(g, "" + this.score, this.scoreIconPos[0], this.scoreIconPos[1], 20);
    }

    private void drawNpcs(Graphics graphics) {
        if (this.currentNpc != null && this.npcPlaced) {
            // Both sprites draw relative to viewY + 480, the world Y of the screen's top edge.
            // Santa is drawn after the NPC, so he appears on top.
            this.currentNpc.render(graphics, this.viewY + 480);
            // The screen y is viewY + 480 minus the NPC's drawY plus the zone offset. With drawY
            // 1601, offset 8 and viewY 1300, the number sits at 1780 - 1609 = 171.
            this.levelNumText.draw(graphics,
                    String.valueOf(this.distanceScore),
                    this.currentNpc.drawX + this.zoneOffsets[this.zoneLevelIndex][0],
                    -(this.zoneOffsets[this.zoneLevelIndex][1] + this.currentNpc.drawY - (this.viewY + 480)),
                    36);
        }

        if (this.santaAnimator != null) {
            this.santaAnimator.render(graphics, this.viewY + 480);
        }
    }

    private void drawOverlays(Graphics graphics) {
        // Overlays show only while fadeIn is set. A slide event hides them, and the next theme
        // event fades them back in from alpha 0.
        if (this.fadeIn) {
            graphics.setAlpha(this.fadeAlpha);
            for (int i = 0; i < this.overlays.size(); i++) {
                CollisionChecker overlay = (CollisionChecker) this.overlays.elementAt(i);
                // Only overlays that testCellEdge reports as touching the view are drawn.
                if (overlay.testCellEdge(this.overlayY, 480)) {
                    this.drawLayer(graphics, overlay);
                }
            }
            graphics.setAlpha(255);
        }
    }

    private void drawObstacles(Graphics gameGraphics) {
        for (int i = 0; i < this.obstacles.size(); i++) {
            CollisionChecker zone = (CollisionChecker) this.obstacles.elementAt(i);
            // Only zones that testCellEdge reports as touching the view get their rows drawn.
            if (zone.testCellEdge(this.viewY, 480)) {
                this.drawZone(gameGraphics, zone);
            }
        }
    }

    private void drawLetsGo(Graphics graphics) {
        Level.setColor(graphics, 255, 255, 255);
        graphics.drawText("Let's Go!", SceneConfig.screenCenter[0], SceneConfig.screenCenter[1], 3);
    }

    private void releaseAll() {
        // No branch of updateFrame, paint or checkZone handles state 6, so a released context
        // neither draws nor reacts to touches.
        this.gameState = 6;
        this.obstacles = null;
        // Resets the static marker so that the next context loads language images again.
        loadedLanguage = -1;
        this.bgImages.removeAllElements();
        this.bgImages = null;
        this.layers = null;
        this.overlays = null;
        this.largeSantaImage = null;
        this.scoreText.dispose();
        this.scoreText = null;
        this.levelNumText.dispose();
        this.levelNumText = null;
        this.expText.dispose();
        this.expText = null;
        this.clearImages();
        this.santaAnimator.release();
        this.santaAnimator = null;
        this.npc0Animator.release();
        this.npc0Animator = null;
        this.npc1Animator.release();
        this.npc1Animator = null;
        this.npc2Animator.release();
        this.npc2Animator = null;
        this.npc3Animator.release();
        this.npc3Animator = null;
        // The shared gift animator is reset as well, since it outlives this context.
        SantaAnimator.getInstance().reset();
    }

    private void drawStartIn(Graphics graphics) {
        Level.setColor(graphics, 255, 255, 255);
        // The division truncates, so 5000 ms shows "5 s" and 4999 ms shows "4 s".
        graphics.drawText("start in: " + this.startCountdown / 1000L + " s", SceneConfig.iconSize[0], SceneConfig.iconSize[1], 0);
    }

    private void initPhaseDelays() {
        // Builds 36 phases. Of these, 27 last 150 ms, the eight talk-box grow and shrink steps (17
        // to 20 and 22 to 25) last 69 ms, and phase 21 holds the full box for 2000 ms, a minimum
        // of 6602 ms in all. The real time is longer because advancePhase is checked only once per
        // frame.
        this.phaseDelays = new int[36];
        for (int i = 0; i < this.phaseDelays.length; i++) {
            this.phaseDelays[i] = 150;
        }
        for (int i = 17; i <= 20; i++) {
            this.phaseDelays[i] = 69;
        }
        for (int i = 22; i <= 25; i++) {
            this.phaseDelays[i] = 69;
        }
        this.phaseDelays[21] = 2000;
    }

    private void drawFlash(Graphics graphics) {
        if (this.flashing) {
            graphics.setColor(16711680);
            graphics.setAlpha(this.flashAlpha);
            // The speed image is drawn centred on the screen at the current flash alpha, and the
            // alpha is then reset to 255 for later draws.
            graphics.drawImage(this.speedImage, SceneConfig.screenCenter[0], SceneConfig.screenCenter[1], 3);
            graphics.setAlpha(255);
        }
    }

    /**
     * The latest accelerometer reading goes to Santa before he advances, so tilt affects this
     * frame's movement. The NPC moves only while npcPlaced is false.
     */
    private void updateObjects() {
        if (this.santaAnimator != null) {
            this.santaAnimator.onTilt(this.accelX, this.accelY, this.accelZ);
            this.santaAnimator.advance(this.deltaMs);
        }

        if (this.currentNpc != null && !this.npcPlaced) {
            this.currentNpc.advance(this.deltaMs);
        }

        this.placeNpc();
    }

    private void checkLayerEvents() {
        // The last remaining background is never removed, so something is always left to draw.
        if (this.layers.size() != 1) {
            for (int i = 0; i < this.layers.size(); i++) {
                // Each background passed counts as one event. Even events (0, 2, 4, 6) start a
                // slide at 96 px/s and hide the overlays.
                if (((CollisionChecker) this.layers.elementAt(i)).testRegion(this.layerY, 480)) {
                    this.layers.remove(i);
                    // the cases for 1, 3 and 5 fall through to share the fade-in below
                    switch (this.zoneEventIndex) {
                        case 0:
                            this.slideSpeed = 96;
                            this.fadeIn = false;
                            break;
                        // Odd events switch the platform images, the NPC and the number offsets,
                        // then fade the overlays in from alpha 0 and stop the slide. Each if guard
                        // keeps only its own case's switch when control falls through to the
                        // shared fade-in. The themes go stand (1), heaven (3), universe with slide
                        // mode (5), then inferno (7).
                        case 1:
                            if (this.zoneEventIndex == 1) {
                                this.currentImage1 = this.standImage1;
                                this.currentImage2 = this.standImage2;
                                this.currentImage3 = this.standImage3;
                                this.currentNpc = this.npc1Animator;
                                this.zoneLevelIndex = 1;
                            }
                        case 3:
                            if (this.zoneEventIndex == 3) {
                                this.currentImage1 = this.heavenImage1;
                                this.currentImage2 = this.heavenImage2;
                                this.currentImage3 = this.heavenImage3;
                                this.currentNpc = this.npc2Animator;
                                this.zoneLevelIndex = 2;
                            }
                        case 5:
                            if (this.zoneEventIndex == 5) {
                                this.slideMode = true;
                                this.currentImage1 = this.universeImage1;
                                this.currentImage2 = this.universeImage2;
                                this.currentImage3 = this.universeImage3;
                                this.currentNpc = this.npc3Animator;
                                this.zoneLevelIndex = 3;
                            }
                        case 7:
                            if (this.zoneEventIndex == 7) {
                                this.currentImage1 = this.infernoImage1;
                                this.currentImage2 = this.infernoImage2;
                                this.currentImage3 = this.infernoImage3;
                                this.currentNpc = this.npc0Animator;
                                this.zoneLevelIndex = 0;
                            }
                            this.fadeIn = true;
                            this.fadeAlpha = 0;
                            this.slideSpeed = 0;
                            break;
                        case 2:
                            this.slideSpeed = 96;
                            this.fadeIn = false;
                            break;
                        case 4:
                            this.slideSpeed = 96;
                            this.fadeIn = false;
                            break;
                        case 6:
                            this.slideSpeed = 96;
                            this.fadeIn = false;
                            break;
                        default:
                            break;
                    }
                    // Events past 7 change nothing, but the count keeps rising.
                    this.zoneEventIndex++;
                }
            }
        }
    }

    /**
     * Moves to the next intro phase once its hold time has passed. Phase 36 ends the intro, and
     * endIntro leaves state 9, so phaseDelays[36] is never read.
     */
    protected final void advancePhase() {
        // The comparison is strict, so a phase lasts longer than its delay, rounded up to the next
        // frame.
        if (System.currentTimeMillis() - this.phaseStartTime > this.phaseDelays[this.phase]) {
            this.phase++;
            this.phaseStartTime = System.currentTimeMillis();
        }

        if (this.phase == this.phaseDelays.length) {
            this.endIntro();
        }
    }

    public final void addScroll(int dx, int dy) {
        // Shifts by dy directly. The background and overlay both move 0.06 of it with no slide
        // speed, and zoneIndex is left untouched.
        this.viewPosF += dy;
        this.viewY = (int) this.viewPosF;
        this.scrollStep = dy;
        this.layerPosF += this.scrollStep * 480.0F / 8000.0F;
        this.layerY = (int) this.layerPosF;
        this.overlayPosF += this.scrollStep * 480.0F / 8000.0F;
        this.overlayY = (int) this.overlayPosF;
    }

    /**
     * Accelerometer values are stored for the next updateObjects.
     */
    public final void onSensorChanged(SensorEvent event) {
        switch (event.sensor.getType()) {
            case Sensor.TYPE_ACCELEROMETER:
                // Android reports accelerometer readings in m/s² along the device's x, y and z
                // axes.
                this.accelX = event.values[0];
                this.accelY = event.values[1];
                this.accelZ = event.values[2];
                break;
            default:
                break;
        }
    }

    protected final void startTalk(String text) {
        // Restarts from frame 0 even if a talk is already showing, so a newer message replaces the
        // older one.
        this.talkText = text;
        this.talkActive = true;
        this.talkFrame = 0;
        this.talkTimer = 0;
        this.talkDuration = 100.0F;
    }

    public final void collectCollisions(Vector result, int x, int y, int width, int height) {
        // Only zones whose vertical span overlaps the box (testCell with y and height) are asked.
        // Every match appends to the same caller-supplied vector.
        for (int i = 0; i < this.obstacles.size(); i++) {
            CollisionChecker zone = (CollisionChecker) this.obstacles.elementAt(i);
            if (zone.testCell(y, height)) {
                zone.collectCollisions(result, x, y, width, height);
            }
        }
    }

    @Override
    protected final void paint(Graphics graphics) {
        // The loading ticker takes priority over every game state; nextLevel and
        // reloadLanguageImages rely on this while loadingScreen is non-null.
        if (this.loadingScreen != null) {
            this.loadingScreen.draw(graphics);
        } else {
            GameUtils.drawBackground(graphics, 0x5C, 0x5C, 0x5C);
            // States 1, 6 and 8 draw only the plain background.
            switch (this.gameState) {
                case 3:
                    this.drawAll(graphics);
                    this.drawStartIn(graphics);
                    break;
                case 4:
                    this.drawAll(graphics);
                    this.drawHud(graphics);
                    break;
                case 7:
                    this.drawAll(graphics);
                    this.drawLetsGo(graphics);
                    break;
                case 9:
                    this.drawIntro(graphics);
                    break;
                default:
                    break;
            }
        }
    }

    public final boolean isSpawnSlot(int position) {
        boolean result;
        // Only multiples of 80 from slot 50 upward can qualify. A slot counts when slot % 83 + 1
        // is 31, 82 or 83. Position 6480 is slot 81, which gives 82 and qualifies; 4000 is slot
        // 50, which gives 51 and does not; 2400 is slot 30, below 50. The check overwrites
        // GameUtils.offsetX.
        if (position % 80 != 0) {
            result = false;
        } else {
            int slot = position / 80;
            if (slot < 50) {
                result = false;
            } else {
                GameUtils.offsetX = slot % 83 + 1;
                result = GameUtils.offsetX == 31 || GameUtils.offsetX > 81 && GameUtils.offsetX <= 83;
            }
        }
        return result;
    }

    protected final void endIntro() {
        this.gameState = 3;
        // drawStartIn shows 5000 ms as "5 s" while state 3 is painted; updateFrame's case 3 moves
        // on at the next frame.
        this.startCountdown = 5000L;
        this.santaAnimator.playAnimIfDifferent("idle", true, -1);
    }

    protected final void drawIntro(Graphics gameGraphics) {
        GameUtils.drawBackground(gameGraphics, 0, 0, 0);
        switch (this.phase) {
            case 0:
                this.drawLayers(gameGraphics);
                this.drawOverlays(gameGraphics);
                this.drawObstacles(gameGraphics);
                break;
            case 1:
                this.drawLayers(gameGraphics);
                this.drawOverlays(gameGraphics);
                this.drawObstacles(gameGraphics);
                if (this.phase % 2 == 0) {
                    // Phases 1 to 16 walk Santa left 22 pixels per phase from x 250, switching
                    // between frames 4 and 5. Phase 10 gives 250 - 9 * 22 = 52, and phase 16
                    // reaches -80.
                    this.santaAnimator.drawFrame(gameGraphics, 4, 250 - (this.phase - 1) * 22, 460);
                } else {
                    this.santaAnimator.drawFrame(gameGraphics, 5, 250 - (this.phase - 1) * 22, 460);
                }
                break;
            case 16:
                this.drawLayers(gameGraphics);
                this.drawOverlays(gameGraphics);
                this.drawObstacles(gameGraphics);
                this.santaAnimator.drawFrame(gameGraphics, 4, -80, 460);
                break;
            case 17:
                this.drawLayers(gameGraphics);
                this.drawOverlays(gameGraphics);
                this.drawObstacles(gameGraphics);
                // Phase 17 shows the large Santa alone; the default branch's talk box is drawn
                // from phase 18.
                gameGraphics.drawImage(this.largeSantaImage, 64, 298, 24);
                break;
            case 21:
                this.drawLayers(gameGraphics);
                this.drawOverlays(gameGraphics);
                this.drawObstacles(gameGraphics);
                // Phase 21 holds the full-size box and text for its 2000 ms delay.
                gameGraphics.drawImage(this.largeSantaImage, 136, 298, 24);
                gameGraphics.setAlpha(255);
                gameGraphics.drawImage(this.talkBoxImage, 89, 275, 20);
                gameGraphics.setAlpha(255);
                gameGraphics.drawImage(this.talkTextImage, 143, 318, 20);
                break;
            case 25:
                this.drawLayers(gameGraphics);
                this.drawOverlays(gameGraphics);
                this.drawObstacles(gameGraphics);
                break;
            default:
                if (this.phase >= 2 && this.phase <= 16) {
                    this.drawLayers(gameGraphics);
                    this.drawOverlays(gameGraphics);
                    this.drawObstacles(gameGraphics);
                    if (this.phase % 2 == 0) {
                        this.santaAnimator.drawFrame(gameGraphics, 4, 250 - (this.phase - 1) * 22, 460);
                    } else {
                        this.santaAnimator.drawFrame(gameGraphics, 5, 250 - (this.phase - 1) * 22, 460);
                    }
                }

                if (this.phase >= 17 && this.phase <= 20) {
                    this.drawLayers(gameGraphics);
                    this.drawOverlays(gameGraphics);
                    this.drawObstacles(gameGraphics);
                    // Phases 18 to 20 slide the large Santa right 24 pixels per phase and grow the
                    // box about 135,380. Phase 20 reaches x 136, scale 1.0 and alpha 255.
                    gameGraphics.drawImage(this.largeSantaImage, (this.phase - 17) * 24 + 64, 298, 24);
                    gameGraphics.pushState();
                    Level.setAntiAlias(gameGraphics, true);
                    Level.setFilterBitmap(gameGraphics, true);
                    float scale = 0.25F + (this.phase - 17) * 0.25F;
                    gameGraphics.scale(scale, scale, 135.0F, 380.0F);
                    gameGraphics.setAlpha((this.phase - 17) * 80 + 15);
                    gameGraphics.drawImage(this.talkBoxImage, 89, 275, 20);
                    gameGraphics.drawImage(this.talkTextImage, 143, 318, 20);
                    gameGraphics.setAlpha(255);
                    Level.setAntiAlias(gameGraphics, false);
                    Level.setFilterBitmap(gameGraphics, false);
                    gameGraphics.popState();
                }

                if (this.phase >= 22 && this.phase <= 25) {
                    this.drawLayers(gameGraphics);
                    this.drawOverlays(gameGraphics);
                    this.drawObstacles(gameGraphics);
                    // Phases 22 to 24 shrink the box from scale 1.0 through 0.7 to 0.4 while the
                    // large Santa moves back left from 136 to 88; phase 25 shows neither.
                    gameGraphics.drawImage(this.largeSantaImage, (this.phase - 22) * -24 + 136, 298, 24);
                    gameGraphics.pushState();
                    Level.setAntiAlias(gameGraphics, true);
                    Level.setFilterBitmap(gameGraphics, true);
                    float scale = 1.0F + (this.phase - 22) * -0.29999998F;
                    gameGraphics.scale(scale, scale, 135.0F, 380.0F);
                    gameGraphics.setAlpha(255);
                    gameGraphics.drawImage(this.talkBoxImage, 89, 275, 20);
                    gameGraphics.drawImage(this.talkTextImage, 143, 318, 20);
                    Level.setAntiAlias(gameGraphics, false);
                    Level.setFilterBitmap(gameGraphics, false);
                    gameGraphics.popState();
                }

                if (this.phase >= 26 && this.phase <= 36) {
                    this.drawLayers(gameGraphics);
                    this.drawOverlays(gameGraphics);
                    this.drawObstacles(gameGraphics);
                    if (this.phase % 2 == 0) {
                        // From phase 26 Santa walks right 21 pixels per phase, starting at x -80.
                        this.santaAnimator.drawFrame(gameGraphics, 1028, (this.phase - 26) * 21 - 80, 460);
                    } else {
                        this.santaAnimator.drawFrame(gameGraphics, 1029, (this.phase - 26) * 21 - 80, 460);
                    }
                }
                break;
        }

        // The skip button is drawn last in every phase, so it stays on top where introSprites
        // hit-tests it.
        gameGraphics.drawImage(this.skipImage, 266, 451, 20);
    }

    @Override
    protected final void onPointerPressed(int x, int y) {
        // Press and drag only track which control is under the finger; the action waits for the
        // release.
        this.pendingState = this.checkZone(x, y);
    }

    protected final void drawHud(Graphics gameGraphics) {
        // The region of snowflakeIconImage is chosen by bgIndex, which resetGame sets to 0.
        gameGraphics.drawImageRegion(
                this.snowflakeIconImage,
                SceneConfig.frameBounds[this.bgIndex][0],
                SceneConfig.frameBounds[this.bgIndex][1],
                SceneConfig.frameBounds[this.bgIndex][2],
                SceneConfig.frameBounds[this.bgIndex][3],
                0,
                SceneConfig.progressBarPos[0],
                SceneConfig.progressBarPos[1],
                20);
        GameUtils.drawWidgets(gameGraphics, this.currentSprites);
        // Draws both regions of scoreIconImage, each row of scoreRects giving source, destination
        // and anchor.
        for (int i = 0; i < this.scoreRects.length; i++) {
            gameGraphics.drawImageRegion(
                    this.scoreIconImage,
                    this.scoreRects[i][0], this.scoreRects[i][1], this.scoreRects[i][2], this.scoreRects[i][3],
                    0,
                    this.scoreRects[i][4], this.scoreRects[i][5],
                    this.scoreRects[i][6]);
        }
    }

    /**
     * deltaMs is the time since the end of the previous call. It includes the 70 ms delay and any
     * wait outside this loop, unless resetTimer restarted the clock. State flow: 1 starts the
     * intro (9); 9 runs phases until endIntro sets 3; 3 moves to play (4) on the next frame; 8
     * is game over.
     */
    protected final void updateFrame() {
        this.lastFrameMs = System.currentTimeMillis();
        // nowMs is stamped at the end of each call, so this delta covers the previous step, the 70
        // ms wait and anything else done between calls.
        this.deltaMs = this.lastFrameMs - this.nowMs;
        switch (this.gameState) {
            case 1:
                this.gameState = 9;
                this.phase = 0;
                this.phaseStartTime = System.currentTimeMillis();
                this.currentSprites = this.introSprites;
                break;
            case 3:
                this.gameState = 7;
                // The state ends at 4 within the same frame, and the HUD controls replace the skip
                // button.
                this.gameState = 4;
                this.currentSprites = this.hudSprites;
                break;
            case 4:
                this.updateGame();
                break;
            case 7:
                // Counts down by real elapsed time; the state switches to play once the countdown
                // reaches zero or below.
                this.startCountdown -= this.deltaMs;
                if (this.startCountdown <= 0L) {
                    this.gameState = 4;
                    this.currentSprites = this.hudSprites;
                }
                break;
            case 8: {
                // Game over: the sound plays through the fail menu and stops after it closes.
                GameScene.playSound(0, 1);
                FailMenuScreen failMenuScreen = new FailMenuScreen();
                failMenuScreen.setParent(this, this.score);
                try {
                    this.enterLevel(failMenuScreen);
                    GameUtils.collectGarbage();
                } catch (Exception ex) {
                    System.out.println("\tException while new FailMenuScreen().");
                }
                GameScene.stopSound(0);
                // The high-score screen opens only for a qualifying score. Result 0 ends the
                // session at once through finished and stateChanged; result 1 only restarts the
                // frame clock.
                if (GameState.instance.qualifiesFor(this.score)) {
                    try {
                        HighScoreScreen highScoreScreen = new HighScoreScreen(HighScoreScreen.MODE_INPUT, this.score, this.zoneIndex);
                        this.enterLevel(highScoreScreen);
                        GameUtils.collectGarbage();
                        switch (highScoreScreen.result) {
                            case 0:
                                this.finished = true;
                                this.stateChanged = true;
                                return;
                            case 1:
                                this.resetTimer();
                                break;
                            default:
                                break;
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                // Any path that gets this far restarts the run in state 1, which replays the
                // intro.
                this.startPlaying();
                break;
            }
            case 9:
                this.advancePhase();
                break;
            default:
                break;
        }
        // Taken after all the work, so the time spent in screens opened from here is not hidden
        // unless resetTimer ran.
        this.nowMs = System.currentTimeMillis();
    }

    public final void addScore(int kind) {
        // Kinds 1 and 2 add 50. Any other kind adds 200 and shows "+200", which the expText font
        // can draw because its character set includes '+'.
        switch (kind) {
            case 1:
            case 2:
                this.score += 50;
                break;
            default:
                this.score += 200;
                this.startTalk("+200");
                break;
        }
    }

    @Override
    protected final void onPointerDragged(int x, int y) {
        this.pendingState = this.checkZone(x, y);
    }

    public final void drawScene(Graphics graphics) {
        // The scene without Santa's gift effects, flash, talk text or score.
        this.drawLayers(graphics);
        this.drawOverlays(graphics);
        this.drawObstacles(graphics);
        this.drawNpcs(graphics);
    }

    public final void requestEnd() {
        // Game over is handled on the next updateFrame.
        this.gameState = 8;
    }

    /**
     * Only a release on a control (pendingState >= 0) wakes nextLevel's loop.
     */
    @Override
    protected final void onPointerReleased(int x, int y) {
        this.pendingState = this.checkZone(x, y);
        if (this.pendingState >= 0) {
            this.stateChanged = true;
        }
    }

    protected final void drawAll(Graphics graphics) {
        // The draw order sets the stacking: backgrounds, overlays, zone tiles, NPC and Santa, the
        // shared gift animator, the speed flash, the talk text, then the score on top.
        this.drawLayers(graphics);
        this.drawOverlays(graphics);
        this.drawObstacles(graphics);
        this.drawNpcs(graphics);
        SantaAnimator.getInstance().draw(graphics);
        this.drawFlash(graphics);
        this.drawTalk(graphics);
        this.drawScore(graphics);
    }

    public final void requestSkip() {
        // Sets the flag that lets updateGame run the clock and the scroll.
        this.skipRequested = true;
    }

    protected final void drawLayers(Graphics graphics) {
        int i = 0;
        // In slide mode every remaining background is drawn with no visibility test; otherwise
        // only those touching the view.
        if (this.slideMode) {
            for (; i < this.layers.size(); i++) {
                this.drawForeground(graphics, (CollisionChecker) this.layers.elementAt(i));
            }
        } else {
            for (; i < this.layers.size(); i++) {
                CollisionChecker layer = (CollisionChecker) this.layers.elementAt(i);
                if (layer.testCellEdge(this.layerY, 480)) {
                    this.drawForeground(graphics, layer);
                }
            }
        }
    }

    protected final int checkZone(int x, int y) {
        try {
            // Starts from -1, so states other than 4 and 9, and any exception during the hit test,
            // report no control.
            this.pendingState = -1;
            switch (this.gameState) {
                case 4:
                    this.pendingState = GameUtils.hitTestVector(x, y, this.currentSprites);
                    break;
                case 9:
                    this.pendingState = GameUtils.hitTestVector(x, y, this.currentSprites);
                    break;
                default:
                    break;
            }
        } catch (Exception ex) {
            System.out.println("GameContext.checkZone.error:" + ex);
            ex.printStackTrace();
        }
        return this.pendingState;
    }

    protected final void updateGame() {
        // Clock, fades and scroll advance only after requestSkip. The rest runs every frame in
        // play.
        if (this.skipRequested) {
            this.updateFade();
        }

        SantaAnimator.getInstance().update(this.deltaMs);

        if (this.skipRequested) {
            this.updateScroll();
        }

        // Zones are pruned and layer events checked after the scroll so that they see this frame's
        // positions.
        this.removePassedObstacles();
        this.checkLayerEvents();
        this.updateObjects();
        // The camera follows Santa after he has moved this frame.
        this.updateCamera();
    }

    protected final void resetTimer() {
        // Restarts the frame clock after time spent in another screen. Without it, 30 s in
        // settings would arrive as deltaMs 30000, a 1500-pixel jump at speed 50.
        this.nowMs = System.currentTimeMillis();
    }

    protected final void loadResources() {
        try {
            GameScene.loadGameOverlayImages();
            // readZone reports progress to loadingScreen, so it must be set first, as nextLevel
            // does. try-with-resources closes the stream after reading.
            try (DataInputStream zoneStream = ResourceLoader.openStream("CounterGuard")) {
                this.readZone(zoneStream);
            }
            // The vectors must exist before loadImages, which appends to bgImages, and before
            // startPlaying builds zones and layers into them.
            this.obstacles = new Vector<>();
            this.bgImages = new Vector<>();
            this.layers = new Vector<>();
            this.overlays = new Vector<>();
            this.scoreText = new BitmapFont(this.scoreNumName, "0123456789", 14, 17);
            this.levelNumText = new BitmapFont("level_num", "0123456789", 15, 15);
            this.expText = new BitmapFont(this.scoreExNumName, "0123456789+", 20, 26);
            this.loadImages();
            this.santaAnimator = new PhysicsSprite("santaAnim", null);
            this.santaAnimator.loadAssetsFor(this.loadingScreen);
            this.npc0Animator = new SantaSprite("npc0Anim", null);
            this.npc0Animator.loadAssetsFor(this.loadingScreen);
            this.npc1Animator = new SantaSprite("npc1Anim", null);
            this.npc1Animator.loadAssetsFor(this.loadingScreen);
            this.npc2Animator = new SantaSprite("npc2Anim", null);
            this.npc2Animator.loadAssetsFor(this.loadingScreen);
            this.npc3Animator = new SantaSprite("npc3Anim", null);
            this.npc3Animator.loadAssetsFor(this.loadingScreen);
            SantaAnimator.getInstance().loadGiftImage();
        } catch (IOException ex) {
            System.out.println("\tError while loading:CounterGuard");
        }
    }

    /**
     * This only flags the reload and drops the old images; reloadLanguageImages loads the new ones.
     */
    public final void requestRestart() {
        // Images are dropped only when the language actually changed since loading.
        if (loadedLanguage != GameState.instance.language) {
            this.reloadRequested = true;
            this.speedImage = null;
            this.skipImage = null;
            this.talkTextImage = null;
        }
    }

    public final void loadLanguageImages() {
        try {
            // The language must be 0 to 2 to index the three-name arrays. If loading fails, the
            // trace is printed and the images not yet loaded stay as they were.
            loadedLanguage = GameState.instance.language;
            this.speedImage = ResourceLoader.loadImage(this.speedImageNames[loadedLanguage]);
            this.skipImage = ResourceLoader.loadImage(this.skipImageNames[loadedLanguage]);
            this.talkTextImage = ResourceLoader.loadImage(this.talkImageNames[loadedLanguage]);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    protected final void startPlaying() {
        this.gameState = 1;
        // resetGame builds zones and layers from the loaded tile map and images. buildSprites
        // needs the skip, snowflake and bullet images. updateCamera needs Santa's current frame.
        this.resetGame();
        this.buildSprites();
        this.initAnimations();
        this.updateCamera();
        // The run starts with the inferno platform images, matching NPC 0 and zoneLevelIndex 0
        // from resetGame.
        this.currentImage1 = this.infernoImage1;
        this.currentImage2 = this.infernoImage2;
        this.currentImage3 = this.infernoImage3;
    }

    @Override
    protected final Level nextLevel() throws Exception {
        this.gameState = 1;
        // The ticker is drawn by paint and fed by the loaders until stop; setting loadingScreen to
        // null afterwards lets paint draw the game.
        this.loadingScreen = new Ticker(this, 35, new LoadingScreen());
        this.loadingScreen.load("Game.Logo", "Game.Text");
        this.loadingScreen.start();
        this.loadResources();
        this.startPlaying();
        this.loadingScreen.stop();
        this.loadingScreen = null;
        GameUtils.collectGarbage();

        Level nextScreen;
        while (true) {
            this.stateChanged = false;
            // Each pass is one step and then the 70 ms wait. Pointer, sensor and state callbacks
            // only set fields (pendingState, stateChanged, accelerometer values,
            // settingsRequested) that this loop reads on a later pass.
            while (!this.stateChanged) {
                if (this.settingsRequested) {
                    this.settingsRequested = false;
                    SettingsScreen screen = new SettingsScreen();
                    screen.setParent(this);
                    this.enterLevel(screen);
                    GameUtils.collectGarbage();
                    this.reloadLanguageImages();
                    this.resetTimer();
                }

                this.updateFrame();
                updateFrame(70L);
            }

            // finished is set only by the high-score screen's result 0, and it leads back to the
            // main screen.
            if (this.finished) {
                try {
                    this.releaseAll();
                    GameUtils.collectGarbage();
                    this.sensorHub.unregisterAll(this);
                    nextScreen = new MainScreen();
                    GameScene.releaseGameOverlayImages();
                    return nextScreen;
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            // A non-null result, the main screen from settings, also ends the session after
            // releasing everything.
            nextScreen = this.runStateAction();
            if (nextScreen != null) {
                this.releaseAll();
                GameUtils.collectGarbage();
                this.sensorHub.unregisterAll(this);
                GameScene.releaseGameOverlayImages();
                return nextScreen;
            }

            if (this.paused) {
                break;
            }
            // Cleared so that a stale control index is not acted on again after the next wake-up.
            this.clearNextState();
        }

        this.releaseAll();
        GameUtils.collectGarbage();
        GameScene.releaseGameOverlayImages();
        this.releaseAll();
        this.sensorHub.unregisterAll(this);
        return null;
    }

    /**
     * This only sets a flag; the settings screen opens from nextLevel's loop.
     */
    @Override
    protected final void onStateChange() {
        // A state value of 2 from the Level base sets settingsRequested; other values are ignored.
        if (this.getState() == 2) {
            this.settingsRequested = true;
        }
    }
}
