/*
 * Each test makes one Host, launches the game through it, and then drives the game only through
 * its methods. Touches and keys go to Level.view, and tilts go to the sensor manager's listeners.
 * Every wait runs the main looper in 20 ms steps so the game's posted work and frames run. Screens
 * are named by Level.current's simple class name and frames are read from HostDisplay.last, so
 * launch must come before anything else.
 */
package render;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.quadalio.Santa.Joymaster;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.util.DataSource;

/**
 * Plays the host's part for the game under Robolectric: the display (HostDisplay), the touch
 * screen and keys, one accelerometer, a media player that accepts the game's files, and the
 * activity's lifecycle. Everything else runs in the game's own code.
 */
public final class Host {
	/**
	 * Null until launch; relaunch, activity and the lifecycle calls all need it.
	 */
	private ActivityController<Joymaster> controller;
	private Sensor accelerometer;
	/**
	 * The last screen name printed, so waitMs prints only changes.
	 */
	private String screen = "";

	public Host() {
		// Reports every media source as 1000 ms long with no preparation delay, so any file the
		// game names can be prepared and played.
		ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		// Added before launch, so the game finds an accelerometer when it asks the sensor manager.
		shadowOf(sensors()).addSensor(accelerometer);
	}

	private static SensorManager sensors() {
		return (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
	}

	/** Starts a new Joymaster on the app's data, with its surface created and sized. */
	public Host launch() {
		// setup takes the activity through create, start and resume and makes it visible before
		// the surface is shown.
		controller = Robolectric.buildActivity(Joymaster.class).setup();
		HostDisplay.last.show();
		return this;
	}

	/** After the game has exited, ends that activity and starts a new one. */
	public Host relaunch() {
		controller.pause().stop().destroy();
		return launch();
	}

	public Joymaster activity() {
		return controller.get();
	}

	public void pause() {
		controller.pause();
	}

	public void resume() {
		controller.resume();
	}

	/** How many listeners the accelerometer's sensor manager holds. */
	public int sensorListeners() {
		return shadowOf(sensors()).getListeners().size();
	}

	/** The screen the game is on. */
	public Level level() {
		return Level.current;
	}

	/** The class name of the screen the game is on. */
	public String screen() {
		Level level = Level.current;
		// Gives an empty name while no screen is set, so until keeps waiting instead of failing on
		// null.
		return level == null ? "" : level.getClass().getSimpleName();
	}

	private void touch(int action, int x, int y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		Level.view.dispatchTouchEvent(event);
		// The event is recycled once dispatched, so the view must not keep it.
		event.recycle();
	}

	public void down(int x, int y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
	}

	public void move(int x, int y) {
		touch(MotionEvent.ACTION_MOVE, x, y);
	}

	public void up(int x, int y) {
		touch(MotionEvent.ACTION_UP, x, y);
	}

	/** A press and a release, with a frame between them so the game sees the press. */
	public void tap(int x, int y) {
		down(x, y);
		waitMs(100);
		up(x, y);
		// The second wait lets the screen act on the release before the caller's next step.
		waitMs(100);
	}

	public void key(int code) {
		// Sends both a down and an up, so handlers on either edge fire.
		Level.view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		Level.view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
		waitMs(100);
	}

	public void tilt(float ax, float ay, float az) {
		// Goes straight to the listeners registered at that moment; with none, as before play
		// starts, the tilt is lost.
		shadowOf(sensors()).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(accelerometer).setValues(new float[] { ax, ay, az })
				.setTimestamp(System.nanoTime()).build());
	}

	/** Lets the game run for ms, printing each change of screen. */
	public void waitMs(long ms) {
		long end = System.currentTimeMillis() + ms;
		do {
			// Runs the main looper's queued tasks on each pass; without this, nothing posted to
			// the main thread would run while the test waits.
			shadowOf(Looper.getMainLooper()).idle();
			String now = screen();
			if (!now.equals(screen)) {
				screen = now;
				System.out.println("screen: " + now);
			}
			Level.sleep(20);
		} while (System.currentTimeMillis() < end);
	}

	/** Taps at x,y, waits for the screen it opens and lets that screen load. */
	public Host open(int x, int y, String name) {
		tap(x, y);
		until(name, 10000);
		// The extra 500 ms lets the new screen finish loading before the caller taps on it.
		waitMs(500);
		return this;
	}

	/** Waits until the current screen's class is name; throws after ms. */
	public void until(String name, long ms) {
		long end = System.currentTimeMillis() + ms;
		while (!screen().equals(name)) {
			// Throws rather than returning false, so a wrong screen fails the test and names the
			// screen it reached.
			if (System.currentTimeMillis() > end)
				throw new AssertionError("screen " + screen() + " after " + ms + " ms, not " + name);
			waitMs(20);
		}
		// One more short wait after the match, so the new screen draws a frame before the caller
		// reads pixels.
		waitMs(20);
	}

	/** On a fresh install's first screen, picks the language. */
	public Host chooseLanguage(int language) {
		until("LevelSelectScreen", 20000);
		// Waits for the first button's colour, so the tap lands on a drawn button.
		waitFor(() -> pixel(150, 160) == 0x285AB4, 10000);
		// Buttons are 70 apart from y 160; for example, language 2 taps at 150, 300.
		tap(150, 160 + 70 * language);
		return this;
	}

	/** Taps on once the intro shows its moon, and waits for the sound setup's start button. */
	public Host toTitle() {
		until("PauseScreen", 10000);
		waitFor(() -> pixel(160, 150) == 0xFAF0AA, 10000);
		tap(160, 240);
		until("ConfigScreen", 10000);
		waitFor(() -> pixel(160, 377) == 0x6AB97E, 10000);
		return this;
	}

	/** Taps the sound setup's start button and waits for the main menu's buttons. */
	public Host toMenuFromTitle() {
		tap(160, 377);
		return menu();
	}

	/** Waits for the main menu and the end of its buttons' slide-in. */
	public Host menu() {
		until("MainScreen", 10000);
		// These two colours appear once the first and last buttons stand in place; the 1500 ms
		// after lets the slide-in end so touches count.
		waitFor(() -> pixel(125, 230) == 0xC82832 && pixel(125, 430) == 0x5A5A5A, 15000);
		waitMs(1500);
		return this;
	}

	/** From a fresh install to the main menu. */
	public Host toMenu(int language) {
		return chooseLanguage(language).toTitle().toMenuFromTitle();
	}

	/** Lets the game run until cond holds; false if it does not within ms. */
	public boolean waitFor(BooleanSupplier cond, long ms) {
		long end = System.currentTimeMillis() + ms;
		// The condition is checked before any wait, so one that already holds returns at once
		// without running the game.
		while (!cond.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				return false;
			waitMs(20);
		}
		return true;
	}

	/** Whether the last frame has a pixel of exactly this colour. */
	public boolean shows(int rgb) {
		Bitmap frame = frame();
		// Copies the whole frame into an array and scans it with alpha masked off, so each call is
		// a full pass over the frame.
		int[] pixels = new int[frame.getWidth() * frame.getHeight()];
		frame.getPixels(pixels, 0, frame.getWidth(), 0, 0, frame.getWidth(), frame.getHeight());
		for (int p : pixels)
			if ((p & 0xFFFFFF) == rgb)
				return true;
		return false;
	}

	/** The colour, without alpha, of a pixel of the last frame. */
	public int pixel(int x, int y) {
		// Alpha is masked off, so callers compare plain 0xRRGGBB values.
		return frame().getPixel(x, y) & 0xFFFFFF;
	}

	public Bitmap frame() {
		return HostDisplay.last.frame();
	}

	/** Saves the last frame the game rendered as target/screens/NAME.png. */
	public File shot(String name) throws Exception {
		// The path is relative to the working directory the tests run in.
		File file = new File("target/screens/" + name + ".png");
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			frame().compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}
}
