/*
 * Opens asset files by name through the static AssetManager; open dereferences it, so it must be
 * assigned before the first call.
 */
package ut;

import android.content.res.AssetManager;

import java.io.IOException;
import java.io.InputStream;

/**
 * Opens the files packed in the application's assets. Level.init hands it the AssetManager.
 */
public final class AssetLoader {
	public static AssetManager assets;

	public static final InputStream open(String name) throws IOException {
		return assets.open(name);
	}
}
