/*
 * Wraps an Android Bitmap, reports its size and, when mutable is set, hands out a Graphics that
 * draws into that bitmap.
 */
package render;

import android.graphics.Bitmap;
import android.graphics.Canvas;

/**
 * 图像
 *
 */
public final class Image {
	protected boolean mutable;
	protected Bitmap bitmap;

	public Image(Bitmap b) {
		bitmap = b;
	}

	public final Bitmap getBitmap() {
		return bitmap;
	}

	public final int getWidth() {
		return bitmap.getWidth();
	}

	public final int getHeight() {
		return bitmap.getHeight();
	}

	/**
	 * 若是可编辑图像，则创建绘图对象
	 * @return 若是不可编辑图像，则返回NULL
	 */
	public final Graphics createGraphics() {
		Graphics ret = null;

		if (mutable) {
			Canvas c = new Canvas(bitmap);
			c.clipRect(0, 0, getWidth(), getHeight());

			ret = new Graphics();
			ret.begin(c);
			ret.setColor(0);
			// Translating by minus the canvas's current offset puts the drawing origin at the
			// bitmap's top-left corner.
			ret.translate(-ret.getTranslateX(), -ret.getTranslateY());
		}

		return ret;
	}

	public final boolean isMutable() {
		return mutable;
	}
}
