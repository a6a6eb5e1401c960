/*
 * Shows a loading screen while work runs on the calling thread. start spawns a thread that redraws
 * every period milliseconds and advances the listener's dots, then calls loadImages on the caller.
 * stop clears running, waits for that thread to end, then lets the listener collect garbage; it
 * needs start to have run first.
 */
package render;

import com.quadalio.Santa.LoadingScreen;

public final class Ticker extends Progress implements Runnable {

	/**
	 * Screen to render the ticker.
	 */
	protected LoadingScreen listener;

	/**
	 * Thread to execute update.
	 */
	protected Thread thread;
	
	protected int limit, tickCount, period;
	protected volatile boolean running;

	/**
	 * Build a Ticker object.
	 * 
	 * @param limit
	 *            max tick count.
	 */
	public Ticker(Level l, int limit, LoadingScreen s) {
		super(l, limit);
		this.limit = limit;
		tickCount = 0;
		period = 100;
		running = false;
		setListener(s);
	}

	public final void start() {

		try {

			tickCount = 0;

			running = true;
			thread = new Thread(this);
			thread.start();

			if (listener != null) {
				listener.loadImages();
			}

		} catch (Exception ouch) {
			// do nothing
		}
	}

	public final void setListener(LoadingScreen listener) {
		this.listener = listener;
	}

	@Override
	public final void update(Object param) {
		if (running) {
			tickCount++;

			if (tickCount > limit)
				tickCount = limit;
		}
	}

	public final void draw(Graphics g) {
		if (listener != null) {
			listener.drawScreen(g, limit, tickCount);
		}
			
	}

	public final void stop() {
		running = false;

		while (thread.isAlive())
			Level.sleep(10);

		if (listener != null) {
			listener.collectGarbage();
		}
	}

	protected final void waitFrame() {

		long nowMillis = System.currentTimeMillis();

		Level.drawFrame();

		long renderTime = System.currentTimeMillis() - nowMillis;
		// With a 100 ms period and 30 ms of drawing, it sleeps 70 ms; slower frames skip the
		// sleep.
		long sleepTime = period - renderTime;

		if (sleepTime > 0) {
			try {
				Thread.sleep(sleepTime);
			} catch (Exception ouch) {
				// skip and ignore exception
			}
		}
	}

	@Override
	public final void run() {
		while (running) {
			waitFrame();

			if (listener != null)
				listener.advanceDots();
		}

		// The final frame is drawn with the count full.
		tickCount = limit;
		waitFrame();
	}

}
