/*
 * Simulates, animates and draws one sprite over a tile world whose y axis points up. loadAssetsFor
 * fills the frame and animation tables and the image name, and the position, animation and drawing
 * calls index into these tables, so it runs first. Each advance first steps the animation clock,
 * which can launch a jump deferred by beginAction. update then runs physicsStep (gravity,
 * sub-stepped tile collision, landing, scoring, screen clamp) and picks the idle or run animation.
 * floatX and floatY hold the true position, and syncPosition derives posX/posY and drawX/drawY
 * from them after each change.
 */
package com.quadalio.Santa;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;
import render.Graphics;
import render.Image;
import render.Ticker;
import ut.ResourceLoader;

/**
 * A sprite with float position and velocity where y grows upward: render draws at scrollY - drawY.
 * Velocities are per GameUtils.msPerSecond time units, scaled by frameDelta each tick.
 */
public class PhysicsSprite {
	public int[][] drawRects;
	public int[][] hitBoxes;
	/**
	 * Per frame: x and y offsets from the position to the drawn region, then the width and height
	 * used for the collision box and the screen clamp.
	 */
	public int[][] frameSizes;
	public int drawX;
	public int drawY;
	public int posX;
	public int posY;
	public float velX;
	public float velY;
	public boolean firstLanding;
	/**
	 * Top of the highest tile landed on so far; only a landing above it adds score.
	 */
	public int peakY;
	public int fallStartY;
	public boolean offscreen;
	public boolean grounded;
	public boolean jumping;
	public boolean pendingLanding;
	public boolean debugAnim;
	protected boolean debugCollision;
	protected String name;
	protected String resourceName;
	protected String[] animNames;
	protected int[][][] animFrames;
	protected int currentAnim;
	protected int queuedAnim;
	protected int animStep;
	protected int animTime;
	protected int frameTime;
	/**
	 * A frame index plus transform bits, split apart by decodeFrame; render draws nothing while it
	 * is -1.
	 */
	protected int frameCode;
	protected int frameIndex;
	protected int flipDirection;
	protected boolean loopAnim;
	/**
	 * Repeats left when the last step ends: a value above 0 counts down, 0 holds the last frame,
	 * and -1 loops without end.
	 */
	protected int loopCount;
	protected boolean gravityEnabled;
	protected boolean inputEnabled;
	protected float inputX;
	protected float floatX;
	protected float floatY;
	/**
	 * Used while rising, with fallGravity used otherwise, so an upward move slows about three
	 * times faster than a fall speeds up.
	 */
	protected float riseGravity;
	protected float fallGravity;
	protected boolean awaitingAction;
	protected int actionType;
	protected float actionX;
	protected float actionY;
	/**
	 * While set, refreshGroundState leaves grounded as it is, so the sprite can stand with no tile
	 * below it.
	 */
	protected boolean onPlatform;
	/**
	 * posY before this tick's move; resolveCollisions lands the sprite only on tiles whose top is
	 * at or below this value.
	 */
	protected int prevPosY;
	protected int targetY;
	protected float nextX;
	protected float nextY;
	protected boolean freeMove;
	protected Image image;
	protected long frameDelta;
	protected Vector collisions;
	protected int actionKind;

	public PhysicsSprite(String name, Ticker ticker) {
		debugAnim = false;
		gravityEnabled = true;
		inputEnabled = true;
		freeMove = false;
		debugCollision = false;
		currentAnim = -1;
		animStep = -1;
		frameCode = -1;
		loopAnim = false;
		loopCount = 0;
		drawX = 160;
		drawY = 240;
		posX = 160;
		posY = 240;
		prevPosY = 0;
		targetY = 0;
		nextX = 0.0f;
		nextY = 0.0f;
		floatX = posX;
		floatY = posY;
		riseGravity = -2750;
		fallGravity = -897.95917f;
		velX = 0.0f;
		velY = 0.0f;
		offscreen = false;
		grounded = false;
		jumping = false;
		awaitingAction = false;
		pendingLanding = false;
		onPlatform = false;
		this.name = name;
		animTime = 0;
		collisions = new Vector();
	}

	/**
	 * Runs physics first, then, while grounded, picks run right above 45, run left below -45, and
	 * idle otherwise unless a deferred action is waiting. The view checks follow, then a floor at
	 * y 20 that pins the sprite, lands it and marks it onPlatform.
	 */
	protected void update() {
		physicsStep();
		if (grounded) {
			if (Math.abs(velX) <= 5 && !awaitingAction) {
				playAnimIfDifferent("idle", true, -1);
			}
			if (velX > 45) {
				playAnimIfDifferent("run.right", true, -1);
			} else if (velX < -45) {
				playAnimIfDifferent("run.left", true, -1);
			} else if (!awaitingAction) {
				playAnimIfDifferent("idle", true, -1);
			}
		}
		checkTopBound();
		checkFellOff();
		if (floatY < 20) {
			enterHanging();
			floatY = 20;
			syncPosition();
			land();
		}
		syncPosition();
		checkLanding();
	}

	public final void setHorizontalSpeed(float velocityX) {
		velX = velocityX;
		updateFacing();
	}

	public final void setVelocity(float velocityX, float velocityY) {
		velX = velocityX;
		velY = velocityY;
		updateFacing();
	}

	/**
	 * On the ground, a tilt smaller than 1.6333 stops the sprite. Otherwise speed runs opposite to
	 * the tilt: a tilt of 4.9 gives -100 on the ground and -350 in the air. While an action waits,
	 * the tilt is stored but the speed is left unchanged.
	 */
	public void onTilt(float tiltX, float unused1, float unused2) {
		if (inputEnabled) {
			if (grounded && 1.6333333f > Math.abs(tiltX)) {
				velX = 0;
				updateFacing();
				return;
			}
			inputX = tiltX;
			if (!awaitingAction) {
				if (grounded) {
					velX = -(inputX * 0.10204082f) * 200;
				} else {
					velX = -(inputX * 0.10204082f) * 700;
				}
			}
			updateFacing();
		}
	}

	/**
	 * Starts queuedAnim at its first step and clears the queue, so the queued animation plays
	 * once.
	 */
	protected final void playAnimation(int animIndex) {
		animStep = 0;
		currentAnim = queuedAnim;
		queuedAnim = -1;
		loadFrame();
		syncPosition();
	}

	/**
	 * Works only on a standing sprite that is still vertically. It stops the sprite and defers
	 * move(dx, dy) until finishAction reaches animation step actionIndex. Index 3 selects
	 * actionKind 0 and index 10 selects kind 1; any other index keeps the previous kind.
	 */
	public boolean beginAction(int actionIndex, float dx, float dy) {
		if (Math.abs(velY) <= 5 && grounded) {
			setVelocity(0.0f, 0.0f);
			awaitingAction = true;
			actionType = actionIndex;
			actionX = dx;
			actionY = dy;
			if (actionIndex == 3) {
				actionKind = 0;
			} else if (actionIndex == 10) {
				actionKind = 1;
			}
			return true;
		}
		return false;
	}

	/**
	 * Each bit places one edge. 0x1 centres x on targetX, 0x4 puts floatX at targetX, and 0x8 puts
	 * floatX plus the width there; 0x2, 0x10 and 0x20 do the same for y using the height. Later
	 * tests win, so 0x4 and 0x8 override 0x1. With width 42, targetX 160 and flag 0x1, floatX
	 * becomes 139.
	 */
	public final void alignTo(int targetX, int targetY, int alignFlags) {
		if ((alignFlags & 0x1) != 0) {
			floatX = targetX - frameSizes[frameIndex][2] / 2;
		}
		if ((alignFlags & 0x2) != 0) {
			floatY = targetY - frameSizes[frameIndex][3] / 2;
		}
		if ((alignFlags & 0x10) != 0) {
			floatY = targetY - frameSizes[frameIndex][3];
		}
		if ((alignFlags & 0x20) != 0) {
			floatY = targetY;
		}
		if ((alignFlags & 0x4) != 0) {
			floatX = targetX;
		}
		if ((alignFlags & 0x8) != 0) {
			floatX = targetX - frameSizes[frameIndex][2];
		}
		syncPosition();
		clampToScreen();
	}

	/**
	 * An offscreen sprite is frozen. The animation steps before physics, so a deferred jump
	 * launches within the same tick.
	 */
	public final void advance(long delta) {
		if (offscreen) {
			return;
		}
		frameDelta = delta;
		animTime += delta;
		advanceFrame();
		update();
	}

	/**
	 * Naming the current animation only restarts the timer of its current frame and keeps its step
	 * and loop settings; any other match starts at step 0 with the given looping.
	 */
	public final void playAnim(String animName, boolean loop, int loopTimes) {
		if (animNames == null)
			return;
		for (int i = 0; i < animNames.length; i++) {
			if (currentAnim == i) {
				loadFrame();
			} else if (animNames[i].equalsIgnoreCase(animName)) {
				animStep = 0;
				currentAnim = i;
				loadFrame();
				loopAnim = loop;
				loopCount = loopTimes;
			}
		}
	}

	public void render(Graphics gfx, int scrollY) {
		if (offscreen || image == null || drawRects == null
				|| animNames == null || animFrames == null || frameCode < 0)
			return;
		decodeFrame();
		gfx.drawImageRegion(image, drawRects[frameIndex][0],
				drawRects[frameIndex][1], drawRects[frameIndex][2],
				drawRects[frameIndex][3], flipDirection, drawX, -(drawY
						- scrollY), 36);
	}

	/**
	 * Uses screen coordinates with no scroll conversion, and the given code stays in place for
	 * later render calls.
	 */
	public final void drawFrame(Graphics gfx, int frame, int x, int y) {
		frameCode = frame;
		decodeFrame();
		gfx.drawImageRegion(image, drawRects[frameIndex][0],
				drawRects[frameIndex][1], drawRects[frameIndex][2],
				drawRects[frameIndex][3], flipDirection, x, y, 36);
	}

	/**
	 * Loads the image once, then puts the float and drawn positions at SceneConfig.startPosition
	 * and clears the motion and state flags. Because firstLanding is set, the next landing scores
	 * from the full height of the tile.
	 */
	public final void reset(Ticker ticker) {
		if (image == null) {
			try {
				image = ResourceLoader.loadImage(resourceName);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		drawX = SceneConfig.startPosition[0];
		drawY = SceneConfig.startPosition[1];
		jumping = false;
		queuedAnim = -1;
		prevPosY = drawY;
		targetY = 0;
		awaitingAction = false;
		nextY = 0.0f;
		floatX = drawX;
		floatY = drawY;
		posX = (int) floatX;
		posY = (int) floatY;
		firstLanding = true;
		peakY = 0;
		velX = 0.0f;
		velY = 0.0f;
		offscreen = false;
		grounded = false;
		onPlatform = false;
	}

	public final void setVerticalSpeed(float velocityY) {
		velY = velocityY;
		updateFacing();
	}

	/**
	 * dx is always added to velX. Unless freeMove is set, dy applies only as a jump from standing
	 * still: it clears the ground flags, records fallStartY, plays a sound and returns true.
	 */
	public boolean move(float dx, float dy) {
		velX += dx;
		if (freeMove) {
			velY += dy;
		} else if (Math.abs(velY) <= 5 && grounded) {
			markFallStart();
			onPlatform = false;
			grounded = false;
			GameScene.playSound(1, 1);
			velY += dy;
			jumping = true;
			return true;
		}
		updateFacing();
		return false;
	}

	/**
	 * When the new step is the deferred action's step, the stored move is launched once.
	 */
	protected final void finishAction(int step) {
		animStep = step;
		if (awaitingAction && animStep == actionType) {
			awaitingAction = false;
			move(actionX, actionY);
		}
		loadFrame();
		syncPosition();
	}

	public final void release() {
		image = null;
		drawRects = null;
		hitBoxes = null;
		frameSizes = null;
		animNames = null;
		animFrames = null;
		collisions.removeAllElements();
		collisions = null;
		GameUtils.collectGarbage();
	}

	protected final void markFallStart() {
		pendingLanding = true;
		fallStartY = posY;
	}

	/**
	 * Only switches to a run animation; between -45 and 45 the current animation stays.
	 */
	public final void updateFacing() {
		if (grounded) {
			if (velX > 45) {
				playAnimIfDifferent("run.right", true, -1);
			} else if (velX < -45) {
				playAnimIfDifferent("run.left", true, -1);
			}
		}
	}

	/**
	 * Fires once per jump when the climb passes the threshold: from fallStartY 400, a posY of 536
	 * starts SantaAnimator at the frame centre for kind 0.
	 */
	protected final void checkLanding() {
		if (!pendingLanding)
			return;
		if (actionKind == 0 && posY > fallStartY + 135) {
			pendingLanding = false;
			SantaAnimator.getInstance().start(
					posX + frameSizes[frameIndex][2] / 2,
					posY + frameSizes[frameIndex][3] / 2);
		}
		if (actionKind == 1 && posY > fallStartY + 235) {
			pendingLanding = false;
			SantaAnimator.getInstance().start(
					posX + frameSizes[frameIndex][2] / 2,
					posY + frameSizes[frameIndex][3] / 2);
		}
	}

	protected final void checkFellOff() {
		// viewY serves as the bottom of the view: the sprite is lost once its top edge drops
		// below it.
		if (drawY + drawRects[frameIndex][3] < GameContext.instance.viewY) {
			offscreen = true;
			GameContext.instance.requestEnd();
		}
	}

	protected final void checkTopBound() {
		// The ceiling sits 10 under the top of the 480-high view. With viewY 1000 the ceiling is
		// 1470, and a top edge at 1480 scrolls the view by 10.
		int ceilingY = GameContext.instance.viewY + 480 - 10;
		if (drawY + drawRects[frameIndex][3] > ceilingY) {
			GameContext.instance.addScroll(0,
					drawY + drawRects[frameIndex][3] - ceilingY);
		}
	}

	/**
	 * The casts truncate toward zero: floatX 100.7 with an offset of 6 gives posX 100 and drawX
	 * 94.
	 */
	protected final void syncPosition() {
		posX = (int) floatX;
		posY = (int) floatY;
		drawX = posX - getDrawOffsetX();
		drawY = posY - frameSizes[frameIndex][1];
	}

	protected void applyGravity() {
		if (!gravityEnabled) {
			return;
		}
		if (velY > 0) {
			velY += frameDelta * riseGravity / GameUtils.msPerSecond;
		} else if (velY <= 0) {
			velY += frameDelta * fallGravity / GameUtils.msPerSecond;
		}
	}

	/**
	 * Vertical travel is checked in 20-unit steps, one tile, so from posY 300 to 255 it tests 280,
	 * 260 and then 255. When a collision is handled, resolveCollisions has already set the
	 * position, and this tick's free move, horizontal included, is dropped.
	 */
	protected void physicsStep() {
		prevPosY = posY;
		if (!grounded) {
			applyGravity();
		}
		nextX = floatX + frameDelta * velX / GameUtils.msPerSecond;
		nextY = floatY + frameDelta * velY / GameUtils.msPerSecond;
		targetY = (int) nextY;
		boolean collisionHandled = false;
		// move vertically in steps of at most one tile so no platform is skipped
		while (Math.abs(targetY - posY) > 20) {
			posY += targetY > posY ? 20 : -20;
			if (resolveCollisions()) {
				collisionHandled = true;
				break;
			}
		}
		if (!collisionHandled) {
			posY = targetY;
			if (resolveCollisions()) {
				collisionHandled = true;
			}
		}
		if (!collisionHandled) {
			floatX += frameDelta * velX / GameUtils.msPerSecond;
			floatY = nextY;
		}
		// Restores posY from floatY and discards the stepped probe value.
		syncPosition();
		clampToScreen();
		syncPosition();
		refreshGroundState();
	}

	/**
	 * Keeps x within 20 to 300, so a 42-wide frame is held between floatX 20 and 258.
	 */
	protected void clampToScreen() {
		if (posX < 20) {
			floatX = 20.0f;
		}
		if (posX + frameSizes[frameIndex][2] > 300) {
			floatX = 300 - frameSizes[frameIndex][2];
		}
		syncPosition();
	}

	/**
	 * Probes the box moved 20 down. With no solid tile there, grounded clears and the sprite walks
	 * off a ledge into a fall.
	 */
	protected final void refreshGroundState() {
		if (onPlatform) {
			return;
		}
		collisions.removeAllElements();
		GameContext.instance.collectCollisions(collisions, posX, posY - 20,
				frameSizes[frameIndex][2], frameSizes[frameIndex][3]);
		for (int i = 0; i < collisions.size(); i++) {
			ParamSet hit = (ParamSet) collisions.elementAt(i);
			if ((hit.alpha & 1) != 0) {
				return;
			}
		}
		grounded = false;
	}

	/**
	 * Bit 1 is a one-way floor: it stops only a falling sprite that was at or above its top, and
	 * snaps the sprite one unit above it. Bits 2 and 4 push the box out to the tile's left or
	 * right and stop horizontal speed. After any handled hit the scan restarts from the new
	 * position, and it ends once a scan handles none; landing makes this happen by zeroing velY.
	 */
	protected final boolean resolveCollisions() {
		boolean hitFloor;
		boolean collided = false;
		do {
			hitFloor = false;
			collisions.removeAllElements();
			GameContext.instance.collectCollisions(collisions, posX, posY,
					frameSizes[frameIndex][2], frameSizes[frameIndex][3]);
			if (debugCollision) {
				for (int i = 0; i < collisions.size(); i++) {
					collisions.elementAt(i);
				}
			}
			for (int i = 0; i < collisions.size(); i++) {
				ParamSet hit = (ParamSet) collisions.elementAt(i);
				if ((hit.alpha & 1) != 0) {
					if (velY < 0 && prevPosY >= hit.values[1]) {
						floatY = hit.values[1] + 1;
						syncPosition();
						land();
						// The first landing after reset calls requestSkip and scores the tile top
						// divided by 80.
						if (firstLanding) {
							peakY = hit.values[1];
							firstLanding = false;
							if (GameContext.instance != null) {
								GameContext.instance.requestSkip();
								GameContext.instance
										.addScore(hit.values[1] / 80);
								hitFloor = true;
								collided = true;
							} else {
								hitFloor = true;
								collided = true;
							}
						} else if (hit.values[1] != peakY
								&& hit.values[1] > peakY) {
							// Each 80 units of new height scores 1: with peakY 800, a tile top of
							// 1040 adds 3.
							GameContext.instance
									.addScore((hit.values[1] - peakY) / 80);
							peakY = hit.values[1];
							hitFloor = true;
							collided = true;
						} else {
							hitFloor = true;
							collided = true;
						}
					}
				} else if ((hit.alpha & 2) != 0) {
					// Puts the right edge at the tile's left edge, since drawX plus the offset
					// equals posX.
					floatX = floatX
							- ((drawX + getDrawOffsetX()) - hit.values[0] + frameSizes[frameIndex][2]);
					syncPosition();
					setHorizontalSpeed(0.0f);
					hitFloor = true;
					collided = true;
				} else if ((hit.alpha & 4) != 0) {
					floatX = floatX
							- ((drawX + getDrawOffsetX()) - (hit.values[0] + hit.values[2]));
					syncPosition();
					setHorizontalSpeed(0.0f);
					hitFloor = true;
					collided = true;
				}
				if (hitFloor) {
					break;
				}
			}
		} while (hitFloor);
		return collided;
	}

	protected final void land() {
		grounded = true;
		if (jumping) {
			playAnimIfDifferent("idle", true, -1);
		}
		jumping = false;
		setVerticalSpeed(0.0f);
	}

	/**
	 * Waits until the step's duration has passed. Past the last step, a looping animation restarts
	 * according to loopCount, and negative counts other than -1 stop it. A non-looping one hands
	 * over to queuedAnim if one is set.
	 */
	protected final void advanceFrame() {
		if (currentAnim < 0) {
			return;
		}
		if (animTime < frameTime) {
			return;
		}
		if (animStep < animFrames[currentAnim].length - 1) {
			finishAction(animStep + 1);
			return;
		}
		if (loopAnim) {
			boolean shouldRestart = false;
			if (loopCount > 0) {
				loopCount--;
				shouldRestart = true;
			} else if (loopCount == 0) {
				shouldRestart = false;
			} else if (loopCount == -1) {
				shouldRestart = true;
			}
			if (shouldRestart) {
				finishAction(0);
			}
		} else if (queuedAnim >= 0) {
			playAnimation(queuedAnim);
		}
	}

	/**
	 * Keeps the sprite centred when frames differ in width: an old width of 42, a new width of 30
	 * and floatX 100 give 106.
	 */
	protected final void loadFrame() {
		animTime = 0;
		frameCode = animFrames[currentAnim][animStep][0];
		frameTime = animFrames[currentAnim][animStep][1];
		int oldWidth = frameSizes[frameIndex][2];
		decodeFrame();
		int newWidth = frameSizes[frameIndex][2];
		if (oldWidth != newWidth) {
			floatX = oldWidth / 2 + floatX - newWidth / 2;
		}
		syncPosition();
	}

	// the high bits of the frame code select the transform, the rest the frame
	public final void decodeFrame() {
		// Codes below 256 are plain indexes. Above that, the lowest set bit from 0x200 to 0x8000
		// gives transform 1 to 7 and is cleared, so 0x203 gives transform 1 with frame 3.
		if (frameCode < 256) {
			flipDirection = 0;
			frameIndex = frameCode;
		} else if ((frameCode & 0x200) != 0) {
			flipDirection = 1;
			frameIndex = frameCode & 0xFFFFFDFF;
		} else if ((frameCode & 0x400) != 0) {
			flipDirection = 2;
			frameIndex = frameCode & 0xFFFFFBFF;
		} else if ((frameCode & 0x800) != 0) {
			flipDirection = 3;
			frameIndex = frameCode & 0xFFFFF7FF;
		} else if ((frameCode & 0x1000) != 0) {
			flipDirection = 4;
			frameIndex = frameCode & 0xFFFFEFFF;
		} else if ((frameCode & 0x2000) != 0) {
			flipDirection = 5;
			frameIndex = frameCode & 0xFFFFDFFF;
		} else if ((frameCode & 0x4000) != 0) {
			flipDirection = 6;
			frameIndex = frameCode & 0xFFFFBFFF;
		} else if ((frameCode & 0x8000) != 0) {
			flipDirection = 7;
			frameIndex = frameCode & 0xFFFF7FFF;
		}
	}

	/**
	 * For transform 2 the offset is mirrored inside the drawn region: a region width of 50, offset
	 * 6 and box width 30 give 14.
	 */
	public final int getDrawOffsetX() {
		int baseOffset = frameSizes[frameIndex][0];
		if (frameCode < 256 || (frameCode & 0x200) != 0) {
			return baseOffset;
		}
		if ((frameCode & 0x400) != 0) {
			baseOffset = drawRects[frameIndex][2] - frameSizes[frameIndex][0]
					- frameSizes[frameIndex][2];
		}
		return baseOffset;
	}

	/**
	 * Keeps the sprite grounded without a tile check until a launch or reset clears onPlatform.
	 */
	public final void enterHanging() {
		grounded = true;
		onPlatform = true;
	}

	/**
	 * Reads the image name, then three tables, each a count followed by ints (4 per draw region, 2
	 * per hit box, 4 per frame size). Next come the animation names, then for each animation a
	 * step count and, per step, a frame code and a duration. A read error is printed and leaves
	 * the tables partly filled; the ticker is updated either way.
	 */
	public final void loadAssetsFor(Ticker ticker) {
		try {
			DataInputStream data = ResourceLoader.openStream(name);
			resourceName = data.readUTF();
			drawRects = new int[data.readInt()][4];
			for (int i = 0; i < drawRects.length; i++) {
				for (int j = 0; j < drawRects[i].length; j++) {
					drawRects[i][j] = data.readInt();
				}
			}
			hitBoxes = new int[data.readInt()][2];
			for (int i = 0; i < hitBoxes.length; i++) {
				for (int j = 0; j < hitBoxes[i].length; j++) {
					hitBoxes[i][j] = data.readInt();
				}
			}
			frameSizes = new int[data.readInt()][4];
			for (int i = 0; i < frameSizes.length; i++) {
				for (int j = 0; j < frameSizes[i].length; j++) {
					frameSizes[i][j] = data.readInt();
				}
			}
			animNames = new String[data.readInt()];
			for (int i = 0; i < animNames.length; i++) {
				animNames[i] = data.readUTF();
			}
			animFrames = new int[data.readInt()][][];
			for (int i = 0; i < animFrames.length; i++) {
				animFrames[i] = new int[data.readInt()][2];
				for (int j = 0; j < animFrames[i].length; j++) {
					for (int k = 0; k < animFrames[i][j].length; k++) {
						animFrames[i][j][k] = data.readInt();
					}
				}
			}
			if (debugAnim) {
				System.out.println("\tanimsData:" + animFrames.length);
				for (int i = 0; i < animFrames.length; i++) {
					for (int j = 0; j < animFrames[i].length; j++) {
						for (int k = 0; k < animFrames[i][j].length; k++) {
							System.out.print(animFrames[i][j][k]);
						}
					}
				}
			}
			data.close();
		} catch (IOException err) {
			err.printStackTrace();
		}
		if (ticker != null) {
			ticker.update(null);
		}
	}

	/**
	 * Unlike playAnim, asking for the current animation does nothing, so calling it every tick
	 * leaves the run cycle undisturbed.
	 */
	public final void playAnimIfDifferent(String animName, boolean loop,
			int loopTimes) {
		if (animNames == null)
			return;
		for (int i = 0; i < animNames.length; i++) {
			if (currentAnim != i && animNames[i].equalsIgnoreCase(animName)) {
				animStep = 0;
				currentAnim = i;
				loadFrame();
				loopAnim = loop;
				loopCount = loopTimes;
			}
		}
	}
}
