/*
 * Drives a launched sprite on top of PhysicsSprite: move starts a jump only while it is grounded
 * and nearly still vertically, tilt sets its horizontal speed, and physicsStep integrates gravity
 * and velocity each frame while it is jumping. In timed mode, crossing limitY while moving toward
 * smaller y sends it back to its launch position. In fade mode it fades out after a delay and is
 * then reset the same way. Either reset calls listener.beginHold, so setListener and setLaunchPos
 * must be called before either mode runs.
 */
package com.quadalio.Santa;

import render.Graphics;
import render.Ticker;

public final class LaunchBall extends PhysicsSprite {
    /**
     * limitY is the y threshold for timed mode, and launchX, launchY and launchAlign give where
     * resetToLaunch places the sprite.
     */
    private int limitY;

    private int launchX;

    private int launchY;
    private int launchAlign;
    private SantaScreen listener;
    /**
     * The two modes exclude each other: setTimed clears fading and startFade clears timed.
     */
    private boolean timed = false;
    private boolean fading = false;
    private long fadeDuration = 0;
    private long fadeStart = 0;
    private long fadeDelay = 0;
    private int fadeAlpha = 255;
    /**
     * pulled is set when a jump starts and cleared when velY drops below zero under rise gravity.
     */
    private boolean pulled = false;

    public LaunchBall(String name, Ticker parent) {
        super(name, parent);
    }

    @Override
    protected final void update() {
        // Physics runs only while a jump is in progress.
        if (jumping) {
            physicsStep();
            syncPosition();
        }
    }

    @Override
    public final void onTilt(float tiltX, float unused1, float unused2) {
        // Each call replaces velX rather than adding to it, with the sign flipped.
        if (inputEnabled) {
            this.inputX = tiltX;
            // This replaces velX rather than adding to it, with the sign flipped: tiltX = 1 gives
            // about -71.4.
            velX = -(this.inputX * 0.10204082F) * 700F;
            updateFacing();
        }
    }

    /**
     * This arms the limitY check in physicsStep and restores full opacity.
     */
    public final void setTimed(int kind, int limitY) {
        this.timed = true;
        this.fadeAlpha = 255;
        this.fading = false;
        this.limitY = limitY;
    }

    /**
     * The alpha stays at 255 until delay ms have passed, then falls linearly over durationMs.
     */
    public final void startFade(long delay, long durationMs) {
        this.timed = false;
        this.fadeAlpha = 255;
        this.fading = true;
        this.fadeDuration = durationMs;
        this.fadeDelay = delay;
        this.fadeStart = System.currentTimeMillis();
    }

    public final void setListener(SantaScreen listener) {
        this.listener = listener;
    }

    @Override
    public final void render(Graphics g, int scrollY) {
        if (fading) {
            g.setAlpha(fadeAlpha);
            super.render(g, scrollY);
            g.setAlpha(255);
        } else {
            g.setAlpha(255);
            super.render(g, scrollY);
        }
    }

    @Override
    public final boolean beginAction(int actionIndex, float dx, float dy) {
        boolean ret = false;
        if (Math.abs(this.velY) <= 5F) {
            setVelocity(0.0F, 0.0F);
            awaitingAction = true;
            this.actionType = actionIndex;
            this.actionX = dx;
            this.actionY = dy;
            ret = true;
        }
        return ret;
    }

    public final void setLaunchPos(int x, int y, int alignFlags) {
        this.launchX = x;
        this.launchY = y;
        this.launchAlign = alignFlags;
    }

    @Override
    public final boolean move(float dx, float dy) {
        velX = velX + dx;
        boolean moved = false;
        // A jump starts only when nearly still vertically and grounded. dx is added to velX
        // either way.
        if (Math.abs(velY) <= 5 && grounded) {
            grounded = false;
            velY = velY + dy;
            jumping = true;
            pulled = true;
            moved = true;
        } else {
            updateFacing();
        }
        return moved;
    }

    @Override
    protected final void applyGravity() {
        if (gravityEnabled) {
            if (velY > 0.0F) {
                velY += frameDelta * riseGravity / GameUtils.msPerSecond;
                if (velY < 0.0F && pulled) {
                    pulled = false;
                }
            } else if (velY <= 0.0F) {
                velY += frameDelta * fallGravity / GameUtils.msPerSecond;
            }
        }
    }

    @Override
    protected final void physicsStep() {
        if (fading) {
            // With a 500 ms duration, 250 ms after the delay this computes 127, which becomes an
            // alpha of 255 - 127 = 128. Before the delay the value clamps to 0, so the sprite is
            // fully opaque.
            fadeAlpha = (int) (((System.currentTimeMillis() - (fadeStart + fadeDelay)) * 255) / fadeDuration);
            if (fadeAlpha > 255) {
                fadeAlpha = 255;
            }
            if (fadeAlpha < 0) {
                fadeAlpha = 0;
            }
            fadeAlpha = 255 - fadeAlpha;
            // When fully transparent, the sprite regains full alpha, leaves fade mode, returns to
            // the launch spot and hands control to the listener.
            if (fadeAlpha == 0) {
                fadeAlpha = 255;
                fading = false;
                resetToLaunch();
                listener.beginHold();
            }
        }

        if (!grounded) {
            applyGravity();
        }
        // Position advances by velocity times the elapsed ms divided by msPerSecond.
        floatX += (frameDelta * velX) / GameUtils.msPerSecond;
        floatY += (frameDelta * velY) / GameUtils.msPerSecond;
        syncPosition();
        // In timed mode, a jumping sprite that moves toward smaller y past limitY returns to the
        // launch spot, and the listener is told.
        if (timed && ((velY < 0.0F) && (jumping)) && (posY < limitY)) {
            floatY = limitY + 1.0F;
            resetToLaunch();
            listener.beginHold();
        } else {
            syncPosition();
        }
    }

    /**
     * Speed is zeroed, the sprite lands, and it is placed at the launch position with the idle
     * animation.
     */
    public final void resetToLaunch() {
        setHorizontalSpeed(0.0F);
        land();
        alignTo(launchX, launchY, launchAlign);
        playAnimIfDifferent("idle", true, -1);
    }
}
