/*
 * Keeps the base sprite's animation and drawing but replaces its physics with a floor at 20, and
 * drops the screen clamp.
 */
package com.quadalio.Santa;

import render.Ticker;

public final class SantaSprite extends PhysicsSprite {
	public SantaSprite(String resourceName, Ticker ticker) {
		super(resourceName, ticker);
	}

	@Override
	protected final void update() {
		if (drawY < 20) {
			floatY = 20;
			land();
			syncPosition();
		}
		syncPosition();
	}

	@Override
	protected final void clampToScreen() {
	}
}
