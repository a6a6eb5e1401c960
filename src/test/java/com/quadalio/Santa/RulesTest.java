/*
 * Each test builds the object it needs directly on Robolectric graphics, without launching an
 * activity. Only the font test reads assets, so it sets AssetLoader.assets and the resource folder
 * first.
 */
package com.quadalio.Santa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import render.Graphics;
import render.Image;
import ut.AssetLoader;
import ut.ResourceLoader;

/** The rules the screens rest on: fonts, hit tests, the score table, sprite frames, loading dots. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RulesTest {
	private static Image image(int w, int h) {
		return new Image(Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888));
	}

	@Test
	public void bitmapFontMeasuresAlignsAndBoxesUnknownCharacters() {
		AssetLoader.assets = RuntimeEnvironment.getApplication().getAssets();
		ResourceLoader.init(300, "Santa_1", null);
		BitmapFont font = new BitmapFont("failNum", "0123456789", 18, 22);
		assertEquals(18, font.glyphWidth);
		// With no metrics, every glyph is 18 wide and the unknown x counts the same, so "1x0"
		// measures 3 × 18 = 36.
		assertEquals(36, font.measure("1x0"));
		font.setMetrics(new int[][] { { 1, 0, 13, 22 }, { 5, 0, 7, 22 } });
		// The third values of the two metric rows, 13 and 7, add up to the 20 measured for "10".
		assertEquals(20, font.measure("10"));
		Bitmap target = Bitmap.createBitmap(100, 30, Bitmap.Config.ARGB_8888);
		Graphics g = new Graphics();
		g.begin(new Canvas(target));
		// right-aligned at 100: the unknown 'x' is a box in the fallback colour at 100 - 36
		new BitmapFont("failNum", "0123456789", 18, 22).draw(g, "x1", 100, 0, 8, 0x00FF00);
		assertEquals(0xFF00FF00, target.getPixel(64, 10));
		assertEquals(0, target.getPixel(63, 10));
	}

	@Test
	public void hitTestsCountTheFramesAndGrowByTheirMargins() {
		SpriteGroup first = new SpriteGroup();
		// The frame covers x 10 to 29 and y 10 to 19, so 10, 10 hits it and 30, 10 falls just
		// outside.
		first.addSprite(image(20, 10), 0, 0, 20, 10, 10, 10, 20);
		first.addSprite(null, 50, 50, 20);
		// Margins 5 and 5 widen the box at 100, 10 to start at x 95 and y 5, so 95, 6 hits index 1
		// and 94, 6 misses; the null-image add took no index.
		first.addSprite(image(20, 10), 0, 0, 20, 10, 100, 10, 20, 5, 5);
		assertEquals(2, first.size());
		assertEquals(0, GameUtils.hitTestList(10, 10, first));
		assertEquals(-1, GameUtils.hitTestList(30, 10, first));
		assertEquals(1, GameUtils.hitTestList(95, 6, first));
		assertEquals(-1, GameUtils.hitTestList(94, 6, first));
		SpriteGroup second = new SpriteGroup();
		second.addSprite(image(20, 10), 0, 100, 20);
		Vector groups = new Vector();
		groups.add(first);
		groups.add(second);
		// Indices run on across the groups in order: the first group's frames are 0 and 1, so the
		// second group's only frame is 2.
		assertEquals(2, GameUtils.hitTestVector(5, 105, groups));
		assertEquals(-1, GameUtils.hitTestVector(300, 300, groups));
	}

	@Test
	public void scoreTableKeepsTheTenBestAndTiesDoNotQualify() {
		GameState state = new GameState();
		state.initEntries();
		// addScore returns the rank taken: B's 300 goes above A's 100 at 0, and C's 50 comes third
		// at 2.
		assertEquals(0, state.addScore("A", 100, 1));
		assertEquals(0, state.addScore("B", 300, 2));
		assertEquals(2, state.addScore("C", 50, 3));
		for (int i = 0; i < 7; i++)
			state.addScore("D", 200, 4);
		// The full table holds 300, seven 200s, 100 and 50; a score equal to the lowest, 50, does
		// not qualify, but 51 does.
		assertFalse(state.qualifiesFor(50));
		assertTrue(state.qualifiesFor(51));
		// E's 60 pushes out C's 50 and lands last at index 9.
		assertEquals(9, state.addScore("E", 60, 5));
		assertEquals("E", state.scores[9].name);
		assertEquals("B", state.scores[0].name);
		state.clearEntries();
		// After clearEntries, even a score of 0 qualifies.
		assertTrue(state.qualifiesFor(0));
	}

	@Test
	public void frameCodesPickTheFrameAndItsFlip() {
		PhysicsSprite sprite = new PhysicsSprite("santaAnim", null);
		// 1028 is 0x404: its low byte 4 gives frameIndex 4, with flipDirection 2; 0x205 has low
		// byte 5 and gives frame 5, flip 1.
		sprite.frameCode = 1028;
		sprite.decodeFrame();
		assertEquals(4, sprite.frameIndex);
		assertEquals(2, sprite.flipDirection);
		sprite.frameCode = 0x205;
		sprite.decodeFrame();
		assertEquals(5, sprite.frameIndex);
		assertEquals(1, sprite.flipDirection);
		// A new sprite is not grounded, so action 3 is refused until grounded is set.
		assertFalse("no jump while airborne", sprite.beginAction(3, 0, 100));
		sprite.grounded = true;
		assertTrue(sprite.beginAction(3, 0, 100));
	}

	@Test
	public void loadingDotsStepEvery750MsThroughSeven() {
		LoadingScreen screen = new LoadingScreen();
		for (int i = 1; i <= 7; i++) {
			// Moving lastFrameTime back 800 ms, more than 750, makes each advanceDots call step
			// once.
			screen.lastFrameTime = System.currentTimeMillis() - 800;
			screen.advanceDots();
			// The count runs 1 to 6, then wraps to 0 on the seventh step.
			assertEquals(i % 7, screen.dotCount);
		}
		// A call straight after, with no time moved back, leaves the count at 0.
		screen.advanceDots();
		assertEquals(0, screen.dotCount);
	}
}
