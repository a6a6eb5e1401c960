/*
 * Replaces SurfaceView under Robolectric, so each view's holder is the Screen owned by its shadow.
 * The game locks a canvas over one shared bitmap, and each post snapshots that bitmap under the
 * Screen's lock and counts it. The test reads the snapshot and the count through the static last
 * field.
 */
package render;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * Host stand-in for the device's display: the SurfaceView's holder hands out a canvas over a
 * 320 x 480 bitmap, and show() plays the surface being created and sized. Each posted frame is
 * kept for screenshots.
 */
@Implements(SurfaceView.class)
public class HostDisplay extends ShadowSurfaceView {
	public static volatile HostDisplay last;
	private final Screen screen = new Screen();

	@Implementation
	@Override
	protected SurfaceHolder getHolder() {
		// Records the shadow whose holder was most recently requested, so the test can reach the
		// game's display without a view reference.
		last = this;
		return screen;
	}

	/**
	 * Only callbacks already registered are notified, so call this after the game has added its
	 * own.
	 */
	public final void show() {
		for (SurfaceHolder.Callback callback : screen.getCallbacks()) {
			callback.surfaceCreated(screen);
			callback.surfaceChanged(screen, PixelFormat.RGBA_8888, 320, 480);
		}
	}

	/** The last frame the game posted, or null before the first. */
	public final Bitmap frame() {
		synchronized (screen) {
			// Holds the same lock as unlockCanvasAndPost, so a post cannot replace shown during
			// the copy; the caller gets its own bitmap.
			return screen.shown == null ? null : screen.shown.copy(Bitmap.Config.ARGB_8888, false);
		}
	}

	public final int frames() {
		return screen.posted;
	}

	static final class Screen extends FakeSurfaceHolder {
		final Bitmap drawing = Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888);
		Bitmap shown;
		volatile int posted;

		@Override
		public Canvas lockCanvas() {
			// Every lock returns a new Canvas over the same bitmap, so pixels carry over between
			// frames unless the game clears them.
			return new Canvas(drawing);
		}

		@Override
		public synchronized void unlockCanvasAndPost(Canvas canvas) {
			// Copying at post time keeps the shown frame fixed while the next frame is drawn into
			// drawing.
			shown = drawing.copy(Bitmap.Config.ARGB_8888, false);
			posted++;
		}
	}
}
