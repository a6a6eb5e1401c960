/*
 * Base class for the screen-level tests. Each test launches the game through a Host kept in host,
 * then drives it with taps and waits. saved reads the stored record into a new GameState, and play
 * walks from the main menu into a running game.
 */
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
	/**
	 * Set by launch; every helper here and the tests' own calls use it, so launch must come first.
	 */
	protected Host host;

	/** The settings and scores as the saved record holds them, read by the game's own code. */
	protected static GameState saved() {
		GameState state = new GameState();
		state.initEntries();
		state.load();
		return state;
	}

	/** From the main menu: plays, skips the intro cut-scene and waits for the play screen. */
	protected final GameContext play() {
		host.tap(170, 236);
		host.until("GameContext", 10000);
		// The skip button's colour at 268, 453 shows the intro cut-scene has started, and the
		// snowflake colour at 274, 35 shows the play screen after the skip.
		host.waitFor(() -> host.pixel(268, 453) == 0x5A5A5A, 8000);
		host.tap(290, 462);
		host.waitFor(() -> host.pixel(274, 35) == 0xAADCFF, 3000);
		return GameContext.instance;
	}

	/** Starts Joymaster on a fresh install. */
	protected final Host launch() {
		return host = new Host().launch();
	}
}
