/*
 * Maps each numbered record to a file in the activity's files directory, read and written through
 * Data streams. It loads the fixed sound list through Sound and images through ResourceLoader.
 * Level.activity must be set before any record is opened.
 */
package ut;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import render.Image;
import render.Level;
import render.Sound;
import render.Ticker;

/**
 * The record store: each record is a file in the application's private files, so it survives a
 * restart. It also hands out the game's sounds and images.
 */
public final class Store {
	/**
	 * The game's sounds by index: 0 game over, 1 jump, 2 the looping menu music.
	 */
	private static final String[] soundNames = { "gameover", "jump", "menu" };

	/**
	 * Record 3, for example, is the file record3, so the same number always reaches the same file.
	 */
	private static File recordFile(int record) {
		return new File(Level.activity.getFilesDir(), "record" + record);
	}

	/**
	 * The record holds what is written once the stream is closed.
	 */
	public static final DataOutputStream openOutput(int record) throws IOException {
		// FileOutputStream truncates an existing file, so each write replaces the whole record.
		return new DataOutputStream(new FileOutputStream(recordFile(record)));
	}

	/**
	 * Throws when the record has never been written.
	 */
	public static final DataInputStream openInput(int record) throws IOException {
		return new DataInputStream(new FileInputStream(recordFile(record)));
	}

	/**
	 * kind is the file extension of the sound assets; the ticker is told after each sound.
	 */
	public static final Sound[] loadSound(String kind, Ticker ticker) throws IOException {
		// One slot per name, in soundNames order, so callers index the result by the same numbers.
		Sound[] sounds = new Sound[soundNames.length];
		for (int i = 0; i < sounds.length; i++) {
			sounds[i] = Sound.create(soundNames[i] + "." + kind);
			// A null ticker just skips the progress reports.
			if (ticker != null)
				ticker.update(null);
		}
		return sounds;
	}

	public static final Image loadImage(String name) throws IOException {
		return ResourceLoader.loadImage(name);
	}
}
