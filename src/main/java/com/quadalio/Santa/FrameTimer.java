/*
 * Walks an index through per-frame durations as update adds elapsed time, setting finished once
 * the last one runs out.
 */
package com.quadalio.Santa;

public final class FrameTimer {
    public int index;
    public boolean finished;
    private int[] durations;
    private long elapsed;

    public FrameTimer(int[] ds) {
        this.durations = ds;
        this.elapsed = 0;
        this.index = 0;
    }

    public final void reset() {
        this.elapsed = 0;
        this.index = 0;
    }

    public final void update(long deltaTime) {
        this.finished = false;
        this.elapsed += deltaTime;
        // Overflow is dropped and at most one frame advances per call: with durations {100, 200},
        // update(150) gives index 1 and elapsed 0, then update(250) sets finished and stays on
        // index 1.
        if (this.elapsed >= this.durations[this.index]) {
            if (this.index == this.durations.length - 1) {
                this.finished = true;
                return;
            }
            this.elapsed = 0;
            this.index++;
        }
    }
}
