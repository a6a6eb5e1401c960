/*
 * Reads the file named by the play property line by line and maps each line's first word to one
 * Host call, parsing integer or float arguments. Blank lines and lines starting with # are
 * skipped. Every other line is echoed, then followed by a 20 ms wait.
 */
package render;

import android.view.KeyEvent;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: runs the game under Robolectric and plays the script named by -Dplay, one command a
 * line (see the README).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostDisplay.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlayStart {
	@Test
	public void play() throws Exception {
		Host host = new Host().launch();
		for (String line : Files.readAllLines(Paths.get(System.getProperty("play")))) {
			// For example, "tap 10 20" splits to tap, 10, 20, while a blank line trims and splits
			// to a single empty word.
			String[] a = line.trim().split("\\s+");
			if (a[0].isEmpty() || a[0].startsWith("#"))
				continue;
			System.out.println("> " + line.trim());
			switch (a[0]) {
			case "tap": host.tap(num(a[1]), num(a[2])); break;
			case "down": host.down(num(a[1]), num(a[2])); break;
			case "move": host.move(num(a[1]), num(a[2])); break;
			case "up": host.up(num(a[1]), num(a[2])); break;
			// Only the word back sends KEYCODE_BACK; any other word, such as home, sends
			// KEYCODE_MENU.
			case "key": host.key(a[1].equals("back") ? KeyEvent.KEYCODE_BACK : KeyEvent.KEYCODE_MENU); break;
			case "tilt": host.tilt(Float.parseFloat(a[1]), Float.parseFloat(a[2]), Float.parseFloat(a[3])); break;
			case "wait": host.waitMs(num(a[1])); break;
			case "until": host.until(a[1], num(a[2])); break;
			case "shot": System.out.println("saved " + host.shot(a[1])); break;
			case "pause": host.pause(); break;
			case "resume": host.resume(); break;
			case "relaunch": host.relaunch(); break;
			// An unrecognised command fails the test, and a known command with too few arguments
			// fails on the array access.
			default: throw new IllegalArgumentException("unknown command: " + line);
			}
			// Runs after every command, so even "wait 0" advances the host by 20 ms.
			host.waitMs(20);
		}
	}

	private static int num(String s) {
		// Accepts only whole numbers, so "1.5" throws NumberFormatException and ends the run.
		return Integer.parseInt(s);
	}
}
