/*
 * Steps through the help screen's two demo phases with the page buttons, polling the demo sprite's
 * drawY to see the jump and then the hop. It leaves the screen once by the top button and once by
 * the back key.
 */
package com.quadalio.Santa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import org.junit.Test;

public class HowToPlayTest extends GameRun {
	@Test
	public void twoDemoPhasesWithTheJumpingSanta() {
		launch().toMenu(0);
		host.tap(170, 286);
		host.until("SantaScreen", 10000);
		SantaScreen help = (SantaScreen) host.level();
		assertTrue("Santa jumps", host.waitFor(() -> help.anim.drawY > 300, 3000));
		assertEquals("first phase's text", 0xFFFFFF, host.pixel(44, 180));
		// 120, 440 turns to the second phase, whose text is drawn lower; 40, 440 turns back to the
		// first.
		host.tap(120, 440);
		assertTrue(host.waitFor(() -> host.pixel(23, 313) == 0xFFFFFF, 1000));
		assertTrue("Santa hops", host.waitFor(() -> help.anim.drawY > 210, 3000));
		host.tap(40, 440);
		assertTrue(host.waitFor(() -> host.pixel(44, 180) == 0xFFFFFF, 1000));
		host.tap(270, 24);
		host.until("MainScreen", 5000);
		host.waitMs(300);
		host.open(170, 286, "SantaScreen");
		host.key(KeyEvent.KEYCODE_BACK);
		host.until("MainScreen", 5000);
	}
}
