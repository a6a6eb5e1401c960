/*
 * Adds ten entries and checks that every row shows on the high-score screen. It then deletes the
 * table and checks that both the screen and the saved record are empty.
 */
package com.quadalio.Santa;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class HighScoreTableTest extends GameRun {
	/**
	 * Row n counts as shown if any white pixel lies in the box x 15 to 39, y 190 + 20n to 202 +
	 * 20n.
	 */
	private boolean rowShown(int row) {
		for (int x = 15; x < 40; x++)
			for (int y = 190 + row * 20; y < 203 + row * 20; y++)
				if (host.pixel(x, y) == 0xFFFFFF)
					return true;
		return false;
	}

	@Test
	public void tenRowsAndDeleteClearsTheSavedTable() {
		launch().toMenu(0);
		for (int i = 0; i < 10; i++)
			GameState.instance.addScore("SANTA", 1000 * (i + 1), i);
		host.open(170, 336, "HighScoreScreen");
		for (int row = 0; row < 10; row++)
			assertTrue("row " + row, rowShown(row));
		host.tap(100, 420);
		assertTrue(host.waitFor(() -> !rowShown(0), 3000));
		for (LabelInfo entry : saved().scores)
			assertNull(entry.name);
		host.tap(240, 420);
		host.until("MainScreen", 5000);
	}
}
