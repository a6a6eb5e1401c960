/*
 * Keeps the game's runtime in static fields: the activity, the GameView, the surface size, pending
 * input and the current Level. init must run first, since it creates the view and the root level.
 * enterLevel from the root then starts a thread on root.run, which waits for the surface, walks
 * the nextLevel chain and calls exit. Each frame, level code calls updateFrame to handle pause,
 * touch regions and resizes, then to draw and pace itself, while GameView feeds keys, touches and
 * size from the UI thread.
 */
package render;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Environment;

import java.io.File;

import ut.AssetLoader;

public class Level implements Runnable {

	public static Activity activity;
	public static GameView view;

	private static volatile long lastFrameTime;
	protected static int pointerX, pointerY;
	protected static int width, height;
	protected static int newWidth, newHeight;
	protected static boolean resized;

	protected static Level current;
	protected static Level root;
	protected static File mediaDir;
	protected static boolean ready;
	/**
	 * 0 ends the frame loop, run sets 1 once the surface is ready, and 2 makes updateFrame block
	 * until it changes.
	 */
	protected static volatile int state;

	/**
	 * true if the media directory on external storage can hold sound files
	 * */
	public static boolean soundEnabled;

	protected static int frameInterval = 100;

	protected static TextStyle font = TextStyle.create(0,
			0, 22);
	protected static volatile int keyCode = 0;
	protected static volatile int mappedKeyCode = 0;
	protected Level overlay;
	protected int layer;

	private int[][] regions = null;
	private boolean touching = false;

	public static final void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
		}
	}

	public static final void init(Activity a) {
		activity = a;
		view = new GameView(a);
		a.setContentView(view);
		AssetLoader.assets = a.getAssets();
		a.getSystemService(android.content.Context.VIBRATOR_SERVICE);
		ready = true;

		// The media directory is named after the app_name string resource under external storage.
		// Sound stays enabled only if storage exists and is writable, and the directory exists or
		// can be made.
		File sdcard = android.os.Environment.getExternalStorageDirectory();

		if (sdcard.exists() && sdcard.canWrite()) {
			soundEnabled = true;
			Resources resource = a.getResources();
			String appName = resource.getText(
					resource.getIdentifier("app_name", "string",
							a.getPackageName())).toString();

			// create the dir for sound
			mediaDir = new File(sdcard, appName);

			if (!mediaDir.exists()) {
				System.out
						.println("Level.init(): media path does not exsit");
				if (!mediaDir.mkdirs()) {
					soundEnabled = false;
					System.out.println("making sound dir failed");
				}
			}
		} else {
			soundEnabled = false;
			System.out.println("Level.init(): sd card is not ready");
		}

		current = root = new Level();
	}

	public static final void setColor(Graphics g, int r, int gc, int b) {
		// Each channel is cut to its low 8 bits and the alpha byte is left at 0; for example,
		// r=0x12, gc=0x34, b=0x56 gives 0x123456.
		int value = (r << 16 & 0xFF0000) | (gc << 8 & 0xFF00) | (b & 0xFF);
		g.setColor(value);
	}

	public static final void setAntiAlias(Graphics g, boolean flag) {
		g.setAntiAlias(flag);
	}

	public static final void setFilterBitmap(Graphics g, boolean flag) {
		g.setFilterBitmap(flag);
	}

	public static final void enterLevel(Level level) throws Exception {
		// From inside a running level, the new chain runs on the caller's thread until nextLevel
		// returns null or state becomes 0. The calling level is then reinitialized and made
		// current again. From the root, a new thread runs the chain instead.
		if (current != root) {
			Level currLevel = current;

			while (true) {
				level.initLevel();
				current = level;

				if (((level = level.nextLevel()) == null) || (state == 0))
					break;

			}

			currLevel.initLevel();
			current = currLevel;

		} else {
			current = level;
			new Thread(root).start();
		}

	}

	public static final void setState(int newState) {
		state = newState;
		current.onStateChange();
	}

	public static final boolean updateFrame(long ms) {

		if (state == 0)
			return false;

		if (state == 2) {
			current.clearKeyCodes();

			Sound sound = Sound.current;
			// The playing sound and its loop mode are kept so that a looping sound (loopMode 0)
			// restarts after the pause; with no sound, the default of 1 skips the restart.
			int loopMode = Sound.current == null ? 1 : Sound.current.loopMode;
			Sound.stop();

			while (state == 2) {
				sleep(200);
			}
			if (sound != null && loopMode == 0)
				try {
					sound.play(0);
				} catch (Exception unused) {
				}
		}

		if (current.regions != null) {
			if (current.touching) {
				// Each region row is {x, y, w, h, a, b}. The first hit sets mappedKeyCode to a and
				// keyCode to b.
				int[] id = current.hitTest(pointerX, pointerY, current
						.getRegions());
				if (id != null) {
					mappedKeyCode = id[0];
					keyCode = id[1];
				}
				current.clearPointer();
			}
		}
		if (resized) {
			width = newWidth;
			height = newHeight;
			resized = false;
			current.onResized();
		}

		drawFrame();

		Thread.yield();

		// lastFrameTime is stamped after the previous sleep, so renderTime covers all work since
		// the last frame. With ms=100 and 30 ms of work the sleep is 70 ms, while 95 ms of work
		// still sleeps the 10 ms minimum.
		long renderTime = System.currentTimeMillis() - lastFrameTime;
		long sleepTime = ms - renderTime;

		if (sleepTime > 10)
			sleep(sleepTime);
		else
			sleep(10);

		lastFrameTime = System.currentTimeMillis();

		return true;
	}

	public static final int getWidth() {
		return width;
	}

	public static final int getState() {
		return state;
	}

	public static final void drawFrame() {
		view.render();
	}

	public static final void exit() {
		state = 0;
		Sound.stop();
		activity.finish();
	}

	protected void paint(Graphics g) {
	}

	/**
	 * Half-open test: with px=10 and w=20, x=10 hits and x=30 misses.
	 */
	protected final boolean inRect(int x, int y, int px, int py, int w, int h) {
		return (x >= px) && (x < (px + w)) && (y >= py) && (y < (py + h));
	}

	protected final int[] hitTest(int x, int y, int[][] r) {
		for (int i = 0; i < r.length; i++) {
			if (inRect(x, y, r[i][0], r[i][1], r[i][2], r[i][3])) {
				return new int[] { r[i][4], r[i][5] };
			}
		}
		return null;
	}

	protected final void setKeyCodes(int raw, int mapped) {
		keyCode = raw;
		mappedKeyCode = mapped;
	}

	protected void onResized() {
	}

	public final void setLayer(int layer) {
		this.layer = layer;
	}

	protected void onPointerDragged(int i, int j) {
	}

	protected void onPointerPressed(int x, int y) {
		touching = true;
		pointerX = x;
		pointerY = y;
	}

	protected void onPointerReleased(int i, int j) {
	}

	/**
	 * GameView sets width and height at once, but these pending values are applied on the game
	 * thread by the next updateFrame, which then calls onResized.
	 */
	protected final void resize(int newWidth, int newHeight) {
		Level.newWidth = newWidth;
		Level.newHeight = newHeight;
		resized = true;
	}

	protected Level nextLevel() throws Exception {
		return null;
	}

	protected final void clearKeyCodes() {
		keyCode = 0;
		mappedKeyCode = 0;
	}

	protected final void clearPointer() {
		touching = false;
		pointerX = Integer.MIN_VALUE;
		pointerY = Integer.MIN_VALUE;
	}

	protected final int[][] getRegions() {
		return regions;
	}

	@Override
	public final void run() {
		// width stays 0 until surfaceChanged reports a size, so the level chain starts only once
		// the surface exists and has dimensions.
		while (!(view.isReady() && getWidth() != 0)) {
			System.out.println("Level.java: waiting surface object being ready !!");
			try{
				Thread.sleep(100);
			}catch(Exception e) {
				
			}
		}

		state = 1;

		try {
			Level currLevel = current;

			while (true) {
				currLevel.initLevel();
				current = currLevel;

				if (((currLevel = currLevel.nextLevel()) == null) || (state == 0))
					break;

			}

			current = root;
		} catch (Throwable e) {
			e.printStackTrace();
		}

		exit();
	}

	protected void onStateChange() {

	}

	protected final void initLevel() {
		clearKeyCodes();
	}
}
