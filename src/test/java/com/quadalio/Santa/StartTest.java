/*
 * Checks that a launch binds the started activity to Level.activity, creates the Santa folder on
 * external storage, and reaches the language screen with its first button drawn.
 */
package com.quadalio.Santa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import java.io.File;

import org.junit.Test;

import render.Level;

public class StartTest extends GameRun {
	@Test
	public void joymasterStartsTheGameOnItsSurface() {
		launch();
		assertSame(host.activity(), Level.activity);
		assertTrue(new File(Environment.getExternalStorageDirectory(), "Santa").isDirectory());
		host.until("LevelSelectScreen", 20000);
		host.waitMs(300);
		// the first of the three language buttons, drawn on the surface
		assertEquals(0x285AB4, host.pixel(150, 160));
	}
}
