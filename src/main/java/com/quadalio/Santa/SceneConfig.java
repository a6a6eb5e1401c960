/*
 * Static layout and tuning values read by other classes: start position, jump speeds, bar
 * geometry, frame rectangles and resource name lists.
 */
package com.quadalio.Santa;

final class SceneConfig {
	/**
	 * Eight steps with x going -10, -20, -10, 0, 10, 20, 10, 0 and y held at 69.
	 */
	public static int[][] wobbleOffsets = { { -10, 69 }, { -20, 69 },
			{ -10, 69 }, { 0, 69 }, { 10, 69 }, { 20, 69 }, { 10, 69 },
			{ 0, 69 } };
	public static int[] iconOffset = { -6, 0 };
	public static int[] buttonOrigin = { -40, -2 };

	/**
	 * Each launch speed is this factor times 2750. For example, sqrt(0.19636) is about 0.443, so
	 * middleJumpSpeed is about 1219, and largeJumpSpeed is about 0.585 * 2750, or 1608.
	 */
	public static final float middleJumpFactor = (float) Math
			.sqrt(0.19636363636363635);
	public static final float largeJumpFactor = (float) Math
			.sqrt(0.3418181818181818);

	/**
	 * Against a steady deceleration of 2750, as riseGravity applies while rising, a launch speed v
	 * climbs v squared over 5500. That is 2750 × 0.19636 / 2 = 270 for the middle jump, and 2750 ×
	 * 0.34182 / 2 = 470 for the large one.
	 */
	public static final float middleJumpSpeed = 2750 * middleJumpFactor;
	public static final float largeJumpSpeed = 2750 * largeJumpFactor;
	public static int barHitPadding = 5;
	public static int barWidth = 181;
	public static int labelWidth = 46;

	public static int edgeMargin = 17;
	/**
	 * Bar width less a margin at each end: 181 - 2 * 17 = 147.
	 */
	public static int barTravel = (barWidth - edgeMargin * 2);

	// layout tables that are built but never kept
	static {
		int[][] loadingFrames = { { 0, 0, 320, 480, 0, 0, 20 } };
		int[][][] visualFrames = {
				{ { 0, 0, 141, 172, 89, 20, 20 },
						{ 0, 0, 258, 98, 31, 105, 20 },
						{ 0, 0, 103, 21, 130, 390, 20 } },
				{ { 0, 0, 141, 172, 89, 20, 20 },
						{ 0, 0, 258, 98, 31, 105, 20 },
						{ 0, 0, 103, 21, 130, 390, 20 } },
				{ { 0, 0, 141, 172, 89, 20, 20 },
						{ 0, 0, 258, 98, 31, 105, 20 },
						{ 0, 0, 103, 21, 130, 390, 20 } } };
		int[][] logoFrames = { { 0, 0, 141, 33, 179, 66, 20 },
				{ 0, 33, 141, 33, 0, 66, 20 },
				{ 0, 0, 96, 182, 100, 100, 20 } };
	}

	/**
	 * Read by PhysicsSprite.reset as the starting x and y; x 160 is the middle of the 320-wide
	 * screen.
	 */
	public static final int[] startPosition = { 160, 20 };
	public static final int[] iconSize = { 32, 48 };
	public static final int[] screenCenter = { 160, 240 };

	static {
		int[] leftPoint = { 16, 24 };
		int[] rightPoint = { 176, 24 };
		int[] markerLayout = { 160, 380, 3 };
		short[] panelLayout = { 40, 280, 40, 440, 30, 100, 8, 20 };
	}

	protected static final int[][] spriteFrames = { { 0, 0, 42, 46, 253, 12,
			20 } };
	protected static final int[][] frameBounds = { { 6, 8, 30, 30 },
			{ 48, 8, 30, 30 } };
	protected static final int[] progressBarPos = { 260, 20 };

	static {
		int[][] barIconFrames = { { 0, 0, 82, 25, 10, 400, 20 },
				{ 0, 25, 82, 25, 120, 400, 20 },
				{ 0, 50, 82, 25, 228, 400, 20 } };
		int[][] transTxtFrames = { { 0, 124, 141, 31, 179, 60, 20 },
				{ 0, 217, 141, 31, 0, 60, 20 },
				{ 0, 248, 141, 31, 89, 418, 20 } };
	}

	/**
	 * Seven entries that alternate a backdrop and a transition, so the even indexes name
	 * backdrops.
	 */
	public static final String[] backgroundNames = { "inferno_behind",
			"transition_1", "earth_behind", "transition_2", "heaven_behind1",
			"transition_3", "universe_behind" };
	public static final String[] languageCodes = { "language_e",
			"language_f", "language_j" };
	/**
	 * One row per entry of languageCodes, in the same order, and the last name in each row carries
	 * that language code's suffix.
	 */
	public static final String[][] logoNames = { { "logo_santa", "logo_y", "click_e" },
			{ "logo_santa", "logo_f", "click_f" }, { "logo_santa", "logo_j", "click_j" } };
}
