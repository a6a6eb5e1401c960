/*
 * Each test draws through a Graphics begun on its own new 200 by 200 transparent bitmap, so
 * unpainted pixels read as 0. The GameView tests set Level.current to a recording or a failing
 * level and call the view's handlers directly.
 */
package render;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Graphics' anchors, transforms and clip, and GameView's rendering and key and touch mapping. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EngineTest {
	private final Bitmap target = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
	private final Graphics g = new Graphics();

	{
		// JUnit makes a new instance for each test, so this runs before every test and no test
		// sees another's drawing.
		g.begin(new Canvas(target));
	}

	/** A 10 x 4 image: its left half red, its right half blue. */
	private static Image halves() {
		Bitmap b = Bitmap.createBitmap(10, 4, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.RED);
		for (int x = 5; x < 10; x++)
			for (int y = 0; y < 4; y++)
				b.setPixel(x, y, Color.BLUE);
		return new Image(b);
	}

	@Test
	public void anchorsPlaceImagesAndRegions() {
		// The 10 by 4 image ends just before 50, 50: it covers x 40 to 49 and y 46 to 49, red on x
		// 40 to 44.
		g.drawImage(halves(), 50, 50, 40); // BOTTOM | RIGHT
		assertEquals(Color.RED, target.getPixel(40, 46));
		assertEquals(Color.BLUE, target.getPixel(49, 49));
		assertEquals(0, target.getPixel(50, 50));
		// Anchor 3 centres the region on 100, 100, covering x 95 to 104 and y 98 to 101, so 96 is
		// red and 104 is blue.
		g.drawImageRegion(halves(), 0, 0, 10, 4, 0, 100, 100, 3); // centred
		assertEquals(Color.RED, target.getPixel(96, 99));
		assertEquals(Color.BLUE, target.getPixel(104, 99));
	}

	@Test
	public void mirrorTransformKeepsTheRegionAtTheAnchor() {
		// Transform 2 mirrors the region at the same top-left anchor, 20: it still covers x 100 to
		// 109, now blue on 100 to 104 and red on 105 to 109.
		g.drawImageRegion(halves(), 0, 0, 10, 4, 2, 100, 100, 20);
		assertEquals(Color.BLUE, target.getPixel(100, 101));
		assertEquals(Color.RED, target.getPixel(109, 101));
		assertEquals(0, target.getPixel(99, 101));
		assertEquals(0, target.getPixel(110, 101));
	}

	@Test
	public void badRegionsAndAnchorsAreRefused() {
		// The messages are kept and checked after both calls, so a call that does not throw leaves
		// null and fails its equality check.
		String[] messages = new String[2];
		try {
			// A region 6 wide from x 5 reaches x 11 of a 10-wide image.
			g.drawImageRegion(halves(), 5, 0, 6, 4, 0, 0, 0, 20);
		} catch (IllegalArgumentException e) {
			messages[0] = e.getMessage();
		}
		try {
			// Anchor 16 on its own is refused, though 20, used above, is accepted.
			g.drawImageRegion(halves(), 0, 0, 10, 4, 0, 0, 0, 16);
		} catch (IllegalArgumentException e) {
			messages[1] = e.getMessage();
		}
		assertEquals("Area out of Image", messages[0]);
		assertEquals("Bad Anchor", messages[1]);
	}

	@Test
	public void clipShrinksAndWidensAgain() {
		g.setColor(0x00FF00);
		// The 20 by 20 clip at 10, 10 limits the full-surface fill to x 10 to 29, so 35, 35 stays
		// empty.
		g.clipTo(10, 10, 20, 20);
		g.fillRect(0, 0, 200, 200);
		assertEquals(Color.GREEN, target.getPixel(15, 15));
		assertEquals(0, target.getPixel(35, 35));
		// The wider clip replaces the old one rather than intersecting it, since the same fill now
		// reaches 35, 35.
		g.clipTo(0, 0, 200, 200);
		g.fillRect(0, 0, 200, 200);
		assertEquals(Color.GREEN, target.getPixel(35, 35));
	}

	/** A level that records what GameView hands it. */
	static final class Probe extends Level {
		/**
		 * Each handler appends its event, so the string records the order GameView calls them.
		 */
		String seen = "";

		@Override
		protected void onPointerPressed(int x, int y) {
			seen += "press " + x + "," + y + ";";
		}

		@Override
		protected void onPointerDragged(int x, int y) {
			seen += "drag " + x + "," + y + ";";
		}

		@Override
		protected void onPointerReleased(int x, int y) {
			seen += "release " + x + "," + y + ";";
		}
	}

	@Test
	public void gameViewMapsKeysAndTouches() {
		GameView view = new GameView(Robolectric.buildActivity(android.app.Activity.class).get());
		Probe probe = new Probe();
		Level.current = probe;
		// Back maps to itself and A maps to 0. onKeyDown stores the raw code in Level.keyCode and
		// the mapped code in Level.mappedKeyCode, and returns false for A, whose mapping is 0.
		assertEquals(KeyEvent.KEYCODE_BACK, view.mapKeyCode(KeyEvent.KEYCODE_BACK));
		assertEquals(0, view.mapKeyCode(KeyEvent.KEYCODE_A));
		assertTrue(view.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(KeyEvent.KEYCODE_BACK, Level.mappedKeyCode);
		assertFalse(view.onKeyDown(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
		assertEquals(KeyEvent.KEYCODE_A, Level.keyCode);
		assertEquals(0, Level.mappedKeyCode);
		long t = SystemClock.uptimeMillis();
		// Down, move and up at 12, 34 reach the probe as press, drag and release; a cancel returns
		// false and adds nothing.
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP })
			assertTrue(view.onTouchEvent(MotionEvent.obtain(t, t, action, 12, 34, 0)));
		assertFalse(view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_CANCEL, 1, 1, 0)));
		assertEquals("press 12,34;drag 12,34;release 12,34;", probe.seen);
	}

	@Test
	@Config(shadows = HostDisplay.class)
	public void renderGivesTheCanvasBackWhenAPaintFails() {
		GameView view = new GameView(Robolectric.buildActivity(android.app.Activity.class).get());
		Level.current = new Level() {
			@Override
			protected void paint(Graphics g) {
				throw new IllegalStateException("paint failed");
			}
		};
		// show gives the view its surface, and frames() reads 1 after a render whose paint threw.
		// So render still posts the canvas and does not pass the exception on.
		HostDisplay.last.show();
		view.render();
		assertEquals(1, HostDisplay.last.frames());
	}
}
