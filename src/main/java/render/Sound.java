/*
 * Plays audio files through MediaPlayer, copying each asset into the media directory on first use
 * so the player can read it from a file URI. Sound.current tracks the one playing sound. play
 * stops and re-prepares the previous sound before starting, and stop does the same without
 * starting another.
 */
package render;

import android.media.MediaPlayer;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import ut.AssetLoader;

public final class Sound {
	public volatile MediaPlayer player;
	public static Sound current;
	static int volume = 20;
	static float[] volumeSteps = { 0, 0.1f, 0.2f, 0.3f, 0.4f, 0.5f, 0.6f, 0.7f,
			0.8f, 0.9f };
	public int loopMode;
	File file;
		
	private Sound() {
	}

	public final static Sound create(String data) throws IOException {
		return create(data, null);
	}

	public final static Sound create(String data, String dummy)
			throws IOException {
		
		String fileName = data;
		// A name without a dot gets .mid appended, so theme becomes theme.mid.
		if (data.indexOf(".") == -1)
			fileName += ".mid";
		
		Sound sound = new Sound();
		sound.file = new File(Level.mediaDir, fileName);
		
		// When sound is disabled or any step fails, player stays null or unprepared, and later
		// play calls start nothing.
		if (Level.soundEnabled)
			try {
				if (!sound.file.exists()) {
					System.out.println("Sound.create() : media file " + data
							+ " does not exists");

					InputStream in = AssetLoader.open(data);
					byte[] raw = new byte[in.available()];
					in.read(raw);
					FileOutputStream out = new FileOutputStream(sound.file);
					out.write(raw);
					in.close();
					out.close();
					System.out.println("Sound.create() : media file copied");
				}
				sound.player = new MediaPlayer();
				sound.player.setDataSource(Level.activity, Uri.fromFile(sound.file));
				sound.player.prepare();
			} catch (Throwable e) {
				
			}
		return sound;
	}

	public final static void stop() {
		if (Level.soundEnabled) {
			if (Sound.current != null)
				try {
					if (current.player != null) {
						current.player.stop();
						// Reset and prepare put the player back in a prepared state, so the same
						// Sound can start again.
						current.player.reset();
						current.player.setDataSource(Level.activity, Uri.fromFile(current.file));
						current.player.prepare();
					}
				} catch (Throwable t) {
				}
			Sound.current = null;
		}
	}

	public final static void releaseAll(Sound[] ss) {
		stop();
		for (int i = 0; i < ss.length; i++) {
			if (ss[i].player == null)
				continue;
			ss[i].player.reset();
			ss[i].player.release();
		}
	}

	private final void applyVolume() {
		
		// Volumes 0 to 99 pick a step by tens and 100 gives full volume; the default of 20 gives
		// 0.2.
		float v = volume == 100 ? 1f : volumeSteps[volume / 10];
		player.setVolume(v, v);
	}

	public final static void setVolume(int i) {
		volume = i;
		if (Level.soundEnabled && current != null)
			current.applyVolume();
	}

	private static boolean paused;
	
	public final void play(int times) {
		if (Level.soundEnabled) {
			

			try {
				if (!paused) {
					if (Sound.current != null) {
						if (current.player != null) {
							current.player.stop();
							current.player.reset();
							current.player.setDataSource(Level.activity, Uri.fromFile(current.file));
							current.player.prepare();
						}
					}
					if (player != null) {
						applyVolume();
						// A times value of 0 loops until stopped.
						player.setLooping(times == 0);
						player.start();
					}
				}

			} catch (Throwable e) {
			}
			 // current and loopMode are set even if starting failed, so stop and the pause
			 // handling still see this sound.
			 Sound.current = this;
			 this.loopMode = times;
		}
	}
}
