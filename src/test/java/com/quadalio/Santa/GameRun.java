package com.quadalio.Santa;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import render.Host;
import render.HostDisplay;

/** Runs a test class's game on the host stand-in, with frames drawn into real pixels. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostDisplay.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class GameRun {
	protected Host host;

	/** Starts Joymaster on a fresh install. */
	protected final Host launch() {
		return host = new Host().launch();
	}
}
