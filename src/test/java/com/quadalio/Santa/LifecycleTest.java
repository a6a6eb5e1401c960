/*
 * Counts the frames HostDisplay receives to check that a paused activity draws nothing and a
 * resumed one draws again. It then exits by the menu's exit button and checks that a relaunch
 * reaches the intro with language 2 saved.
 */
package com.quadalio.Santa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import render.HostDisplay;
import render.Level;

public class LifecycleTest extends GameRun {
	@Test
	public void pauseHoldsTheLoopAndExitFinishes() {
		launch().toMenu(2);
		host.pause();
		host.waitMs(300);
		int frames = HostDisplay.last.frames();
		host.waitMs(700);
		assertEquals("no frame while paused", frames, HostDisplay.last.frames());
		host.resume();
		assertTrue(host.waitFor(() -> HostDisplay.last.frames() > frames + 3, 2000));
		host.tap(170, 436);
		assertTrue(host.waitFor(() -> host.activity().isFinishing(), 3000));
		host.relaunch();
		host.until("PauseScreen", 20000);
		assertEquals(2, GameState.instance.language);
		assertEquals(1, Level.getState());
	}
}
