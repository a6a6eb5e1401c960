/*
 * Plays a short character animation through a lazily created singleton. start begins playback at
 * an offset only when none is running, update feeds elapsed time to a FrameTimer with four 100 ms
 * entries until it reports finished, and draw renders only while active. In each pose
 * drawCharacter picks that pose's frame table, origin and offset by FrameTimer.index. It then
 * draws every table row as a cut-out of the gift image, rotated and scaled about its own position.
 * loadGiftImage must run before draw, because the image is loaded only there.
 */
package com.quadalio.Santa;

import render.Graphics;
import render.Image;
import ut.ResourceLoader;

public final class SantaAnimator {
    /**
     * The shared instance is created by getInstance and cleared by reset.
     */
    public static SantaAnimator instance;
    private FrameTimer animator;

    private Image giftImage;
    private boolean active = false;
    private int[] offset = new int[2];

    private int poseDuration = 100;
    /**
     * There is one 100 ms entry for each of the four poses in allFrames.
     */
    private int[] poseDurations = new int[] { this.poseDuration, this.poseDuration, this.poseDuration, this.poseDuration };

    /** gift画像の切り出し領域 {x, y, 幅, 高さ} */
    private final int[][] spriteRects = new int[][] { { 0, 0, 26, 29 }, { 29, 8, 20, 13 }, { 52, 5, 26, 20 },
            { 78, 5, 26, 20 } };

    private final int[] headOrigin = new int[] { 100, 55 };
    private final int[] headOffset = new int[] { 0, 0 };
    /**
     * [x] [要素0.1.2.3] 
     *    [0]イメージインデックス 
     *    [1]サイズ比 
     *    [2]逆算原位置X 
     *    [3]逆算要素原位置Y
     *    [4]変形したときに使う性質[-50，40]
    */
    private final int[][] headFrames = new int[][] { { 0, 100, 82, 54, -30 }, { 1, 100, 96, 73, -50 },
            { 2, 100, 114, 65, 30 }, { 3, 100, 126, 55, 0 } };

    private final int[] armOrigin = new int[] { 101, 64 };
    private final int[] armOffset = new int[] { 0, 0 };
    /**
     * The rows use the headFrames layout: the cut-out index, the scale in percent, x, y, and the
     * rotation passed to rotate.
     */
    private final int[][] armFrames = new int[][] { { 0, 100, 72, 51, -20 }, { 1, 100, 83, 59, -50 },
            { 2, 100, 86, 76, -10 }, { 3, 100, 127, 44, 0 }, { 2, 100, 134, 66, 40 },
            { 3, 75, 117, 79, 0 } };

    private final int[] legOrigin = new int[] { 86, 59 };
    private final int[] legOffset = new int[] { 0, -20 };

    /**
     * Pose 2 is drawn at alpha 160 and pose 3 at alpha 80. Poses 0 and 1 are drawn fully opaque.
     */
    private int pose2Alpha = 160;

    private final int[][] bodyFrames = new int[][] { { 0, 100, 32, 20, -20 }, { 1, 100, 28, 57, -50 },
            { 2, 90, 62, 105, -10 }, { 3, 75, 106, 75, 0 }, { 3, 100, 145, 26, 0 }, { 2, 100, 174, 64, 0 } };

    private final int[] bodyOrigin = new int[] { 90, 61 };
    private final int[] bodyOffset = new int[] { 0, -90 };

    private int pose3Alpha = 80;

    private final int[][] tailFrames = new int[][] { { 0, 100, 34, 17, -20 }, { 1, 100, 11, 74, -50 },
            { 2, 90, 31, 109, -10 }, { 3, 75, 118, 61, 0 }, { 3, 100, 166, 27, 0 }, { 2, 100, 190, 72, 0 } };

    /**
     * The tables are matched by position in allFrames, allOrigins and allOffsets, so pose n uses
     * entry n of each.
     */
    private final int[][][] allFrames = new int[][][] { headFrames, armFrames, bodyFrames, tailFrames };
    
    private final int[][] allOrigins = new int[][] { headOrigin, armOrigin, legOrigin, bodyOrigin };
    private final int[][] allOffsets = new int[][] { headOffset, armOffset, legOffset, bodyOffset };

    public static final SantaAnimator getInstance() {
        if (instance == null) {
            instance = new SantaAnimator();
        }
        return instance;
    }

    /**
     * Only poses 0 to 3 draw anything. Each part is pushed so its rotation, scale and alpha are
     * undone before the next part.
     */
    private void drawCharacter(Graphics gfx) {
        switch (animator.index) {
            case 0:
            case 1:
            case 2:
            case 3:
                int[][] frames = allFrames[animator.index];
                int[] origins = allOrigins[animator.index];
                int[] offsets = allOffsets[animator.index];
                for (int i = 0; i < frames.length; i++) {
                    gfx.pushState();
                    // The scale percent becomes a factor, so 75 gives 0.75.
                    float scale = (float) frames[i][1] / 100;
                    // The part position comes from the frame table. For head frame 0 with no
                    // offsets, x = 82 - 100 = -18 and y = -(55 - 54 - (viewY + 480)) = viewY +
                    // 479.
                    int x = frames[i][2] - origins[0] + offset[0] + offsets[0];
                    int y = -(origins[1] - frames[i][3] + offset[1] + offsets[1] - (GameContext.instance.viewY + 480));
                    gfx.rotate(frames[i][4], x, y);
                    gfx.scale(scale, scale, x, y);
                    int index = frames[i][0];
                    if (animator.index == 2) {
                        gfx.setAlpha(pose2Alpha);
                    } else if (animator.index == 3) {
                        gfx.setAlpha(pose3Alpha);
                    }
                    gfx.drawImageRegion(giftImage, spriteRects[index][0], spriteRects[index][1], spriteRects[index][2],
                            spriteRects[index][3], 0, x, y, 3);
                    gfx.setAlpha(255);
                    gfx.popState();
                }
                break;
            default:
                break;
        }
    }

    /**
     * A call made while the animation is active is ignored, so the offset stays fixed for the
     * running play. The FrameTimer is created once and restarted on each new play.
     */
    public final void start(int offsetX, int offsetY) {
        if (!active) {
            active = true;
            offset[0] = offsetX;
            offset[1] = offsetY;
            if (animator == null) {
                animator = new FrameTimer(poseDurations);
            }
            animator.reset();
        }
    }

    /**
     * The animation deactivates once the FrameTimer reports finished, so draw stops rendering.
     */
    public final void update(long time) {
        if (active) {
            animator.update(time);

            if (animator.finished) {
                active = false;
            }
        }
    }

    public final void draw(Graphics gfx) {
        if (active) {
            drawCharacter(gfx);
        }
    }

    /**
     * Clearing the static instance makes the next getInstance build a fresh animator. This
     * object's image is dropped as well.
     */
    public final void reset() {
        instance = null;
        giftImage = null;
    }

    /**
     * The image loads only once, and a failure is printed and leaves it null.
     */
    public final void loadGiftImage() {
        try {
            if (giftImage == null) {
                giftImage = ResourceLoader.loadImage("gift");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}
