/*
 * Builds each asset path by putting the folder chosen in init in front of the name, then opens it
 * through AssetLoader. Images are decoded into Image objects and data files are wrapped as
 * DataInputStreams.
 */
package ut;

import android.graphics.BitmapFactory;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import render.Image;
import render.Ticker;

/**
 * Loads the game's images and data files from its resource folder in the assets. Images are PNG
 * files named after their key with ".png" added; data files keep their bare name.
 */
public final class ResourceLoader {
	private static String folder = "";

	/**
	 * Names the assets folder that holds the resources. The capacity and ticker are taken as the
	 * caller gives them; loading here needs neither.
	 */
	public static final void init(int capacity, String name, Ticker ticker) {
		// The trailing slash lets callers pass bare keys: with folder Santa_1, the key choose_f
		// loads Santa_1/choose_f.png.
		folder = name + "/";
	}

	public static final Image loadImage(String name) throws IOException {
		InputStream in = AssetLoader.open(folder + name + ".png");
		try {
			Image image = new Image(BitmapFactory.decodeStream(in));
			// A null bitmap is reported as an IOException naming the key, rather than being
			// returned inside an Image.
			if (image.getBitmap() == null)
				throw new IOException("not an image: " + name);
			return image;
		} finally {
			// Closes the asset stream whether decoding succeeded or threw.
			in.close();
		}
	}

	public static final DataInputStream openStream(String name) throws IOException {
		return new DataInputStream(AssetLoader.open(folder + name));
	}
}
