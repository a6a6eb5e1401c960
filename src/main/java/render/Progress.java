/*
 * Advances a progress value from 0 to 81 over duration steps, drawing a frame through
 * Level.updateFrame for each unit gained. duration must be nonzero, since it divides.
 */
package render;

public class Progress {

	protected Level level;

	protected int shown = 0;
	protected int duration;
	protected int target;
	protected int count;
	protected int max;
	int ticks, interval, elapsed;
	boolean done;

	
	public final static short[][] frameRows;

	static {
		short[][] colors = { 
			{14,114,211}, {18,49,87}, {18,49,87},{32,86,153}, {32,86,153}, {45,121,215}};
		short[] firstValues = {117,126,102,120,114,108};
		short[] secondValues = {99,108,99,105,102,99};
		frameRows = new short[][] { 
			{252,54,0,0},{252,36,0,54},{9,18,252,0}};
	}

	public Progress(Level level, int duration) {
		this.level = level;
		this.duration = duration;
		// Layer -1 makes GameView.render skip its black clear.
		this.level.setLayer(-1);
		this.max = 250;
		this.interval = 25;
	}

	private void advance() {

		elapsed++;
		if (elapsed > duration) {
			elapsed = duration;
		}
		// With duration 10 and elapsed 5, target is 40, and the loop below raises shown one step
		// at a time until it gets there.
		target = elapsed * 81 / duration;

		while (shown < target) {

			count++;

			if (count > max) {
				count = max;
			}

			if (count * 81 / max >= shown) {
				shown = (count == max ? 81 : shown + 1);
			}

			if (count % 4 == 0) {
				ticks++;
				if (ticks == interval) {
					ticks = 0;
					if (!done) {
						done = true;
					}

				}
			}

			Level.updateFrame(10);
		}

	}

	public void update(Object param) {
		advance();
	}

	public final void load(String group, String item) {
		if (group != null) {
			Level.updateFrame(100);

			try {
				FrameTable.load(group, Progress.frameRows, null);

			} catch (Exception ouch) {
			}
			target = shown = 0;
			// The remaining steps become the new duration; duration 10 with 4 elapsed leaves 6.
			duration = duration > elapsed ? duration - elapsed : duration;
			elapsed = count = 0;

		}
		Level.updateFrame(100);
	}
	
}
