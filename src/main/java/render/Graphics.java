/*
 * Draws onto an Android Canvas with anchor flags, whose bits choose which point of an image or
 * string lands on the given x and y. begin must run first: it binds the canvas, saves its clip
 * state and records the clip bounds that translate and clipTo then keep up to date. Every draw
 * shares one Paint, so font, color, alpha, anti-aliasing and filtering persist until changed.
 * drawImageRegion reuses two Rect objects and saves and restores the matrix around each call.
 */
package render;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * 绘图对象
 *
 */
public final class Graphics {
	private Canvas canvas;
	private Paint paint;
	private TextStyle font;
	/**
	 * Current clip bounds expressed in the current translated coordinates.
	 */
	private Rect clipRect;
	/**
	 * Reused on every drawImageRegion call instead of allocating new rectangles.
	 */
	private Rect srcRect;
	private Rect dstRect;

	public Graphics() {
		paint = new Paint();
		srcRect = new Rect(0, 0, 0, 0);
		dstRect = new Rect(0, 0, 0, 0);
		setFont(Level.font);
	}

	/**
	 * Saves only the matrix, so a rotate or scale between this and popState is undone, but the
	 * clip is not.
	 */
	public final void pushState() {
		canvas.save(Canvas.MATRIX_SAVE_FLAG);
	}

	public final void rotate(float angle, float px, float py) {
		canvas.rotate(angle, px, py);
	}

	public final void scale(float sx, float sy, float px, float py) {
		canvas.scale(sx, sy, px, py);
	}

	public final void setAlpha(int alpha) {
		paint.setAlpha(alpha);
	}

	/**
	 * The clip rectangle is shifted the opposite way to stay in the new coordinate system;
	 * translate(10, 0) turns left 0 into -10.
	 */
	public final void translate(int x, int y) {
		canvas.translate(x, y);

		clipRect.left -= x;
		clipRect.right -= x;
		clipRect.top -= y;
		clipRect.bottom -= y;
	}

	public final void fillRect(int x, int y, int w, int h) {
		paint.setStyle(Paint.Style.FILL);
		canvas.drawRect(x, y, x + w, y + h, paint);
	}

	/**
	 * The clip save made here is the one clipTo restores to when it must widen the clip.
	 */
	public final void begin(Canvas c) {
		canvas = c;
		canvas.save(Canvas.CLIP_SAVE_FLAG);
		clipRect = canvas.getClipBounds();
	}

	/**
	 * Anchor 0 means TOP|LEFT; VCENTER has no effect on text, and with no vertical flag y is the
	 * baseline.
	 */
	public final void drawText(String s, int x, int y, int anchor) {
		if (anchor == 0)
			anchor = TOP | LEFT;
		final int dx = (anchor & RIGHT) != 0 ? (int) (x - font.paint.measureText(s))
				: (anchor & HCENTER) != 0 ? (int) (x - font.paint.measureText(s) / 2) : x;
		// Ascent is negative, so TOP moves the baseline down by the ascent; BOTTOM lifts it by the
		// descent.
		final int dy = (anchor & BOTTOM) != 0 ? (y - font.paint.getFontMetricsInt().descent)
				: (anchor & TOP) != 0 ? (y - font.paint.getFontMetricsInt().ascent) : y;

		canvas.drawText(s, dx, dy, paint);
	}

	/**
	 * For anchor HCENTER|TOP and a 20 px wide image, x=100 draws from x 90.
	 */
	public final void drawImage(Image i, int x, int y, int anchor) {
		if (anchor == 0)
			anchor = TOP | LEFT;

		final int dx = (anchor & RIGHT) != 0 ? (x - i.getWidth()) : (anchor & HCENTER) != 0 ? (x - i.getWidth() / 2) : x;
		final int dy = (anchor & BOTTOM) != 0 ? (y - i.getHeight()) : (anchor & VCENTER) != 0 ? (y - i.getHeight() / 2) : y;

		canvas.drawBitmap(i.getBitmap(), dx, dy, paint);
	}

	public final void drawImageRegion(Image src, int xSrc, int ySrc, int w, int h, int transform, int dx,
			int dy, int anchor) {
		// The source region must lie inside the image with non-negative size.
		if ((xSrc + w > src.getWidth()) || (ySrc + h > src.getHeight()) ||
		    (w < 0) || (h < 0) || (xSrc < 0) || (ySrc < 0))
		{
			throw new IllegalArgumentException("Area out of Image");
		}

		if (src.isMutable() && (src.createGraphics() == this))
			throw new IllegalArgumentException("Image is source and target");

		Bitmap internalSrc = src.getBitmap();

		if (anchor == 0)
			anchor = TOP | LEFT;

		// The anchor must hold exactly one vertical and one horizontal flag, no BASELINE, and no
		// bits above 0x7F; 16 alone fails for lack of a horizontal flag.
		boolean badAnchor = false;
		if ((anchor & 0x7F) != anchor || (anchor & BASELINE) != 0)
			badAnchor = true;

		//垂直对齐
		int vAnchor = -1;
		if ((anchor & TOP) != 0) {
			if ((anchor & (BOTTOM | VCENTER)) != 0)
				badAnchor = true;
			else
				vAnchor = TOP;
		} else if ((anchor & BOTTOM) != 0) {
			if ((anchor & VCENTER) != 0)
				badAnchor = true;
			else
				vAnchor = BOTTOM;
		} else if ((anchor & VCENTER) != 0) {
			vAnchor = VCENTER;
		} else {
			badAnchor = true;
		}

		//水平对齐
		int hAnchor = -1;
		if ((anchor & LEFT) != 0) {
			if ((anchor & (RIGHT | HCENTER)) != 0)
				badAnchor = true;
			else
				hAnchor = LEFT;
		} else if ((anchor & RIGHT) != 0) {
			if ((anchor & HCENTER) != 0)
				badAnchor = true;
			else
				hAnchor = RIGHT;
		} else if ((anchor & HCENTER) != 0) {
			hAnchor = HCENTER;
		} else {
			badAnchor = true;
		}

		if (badAnchor)
			throw new IllegalArgumentException("Bad Anchor");

		srcRect.set(xSrc, ySrc, xSrc + w, ySrc + h);
		// The matrix is saved so the flips and rotations below apply to this draw only; the
		// restore after drawBitmap undoes them.
		canvas.save(Canvas.MATRIX_SAVE_FLAG);

		// 变换 1~7 以锚点 (dx, dy) 为中心翻转或旋转
		int drawX;
		int drawY;
		switch (transform) {
		case 0:
			switch (vAnchor) {
			case VCENTER:
				// BOTTOM and RIGHT subtract size minus one, so the anchor marks the last pixel
				// row; h=25 at dy=100 gives drawY 76.
				dy -= (h - 1) >>> 1;
				break;
			case BOTTOM:
				dy -= h - 1;
				break;
			default:
				break;
			}

			switch (hAnchor) {
			case HCENTER:
				drawX = dx - ((w - 1) >>> 1);
				break;
			case RIGHT:
				drawX = dx - (w - 1);
				break;
			default:
				drawX = dx;
				break;
			}
			drawY = dy;
			break;

		case 1:
			switch (vAnchor) {
			case VCENTER:
				drawY = dy - (((h - 1) >>> 1) + 1);
				break;
			case TOP:
				drawY = dy - (h - 1 + 1);
				break;
			case BOTTOM:
				drawY = dy - 1;
				break;
			default:
				drawY = dy;
				break;
			}

			switch (hAnchor) {
			case HCENTER:
				drawX = dx - ((w - 1) >>> 1);
				break;
			case RIGHT:
				drawX = dx - (w - 1);
				break;
			default:
				drawX = dx;
				break;
			}
			// Mirroring and then turning 180 degrees about the anchor flips the image vertically.
			// The offsets are computed before the transform, so TOP subtracts h to make the image
			// land below the anchor.
			canvas.scale(-1, 1, dx, dy);
			canvas.rotate(180, dx, dy);
			break;

		case 2:
			switch (vAnchor) {
			case VCENTER:
				drawY = dy - ((h - 1) >>> 1);
				break;
			case BOTTOM:
				drawY = dy - (h - 1);
				break;
			default:
				drawY = dy;
				break;
			}

			switch (hAnchor) {
			case HCENTER:
				drawX = dx - (((w - 1) >>> 1) + 1);
				break;
			case LEFT:
				drawX = dx - (w - 1 + 1);
				break;
			case RIGHT:
				drawX = dx - 1;
				break;
			default:
				drawX = dx;
				break;
			}
			// With LEFT, w=10 and dx=50, drawX is 40; the mirror about x=50 maps 40 to 50 onto 50
			// to 60, so the left edge sits at the anchor.
			canvas.scale(-1, 1, dx, dy);
			break;

		case 3:
			switch (vAnchor) {
			case VCENTER:
				drawY = dy - (((h - 1) >>> 1) + 1);
				break;
			case TOP:
				drawY = dy - (h - 1 + 1);
				break;
			case BOTTOM:
				drawY = dy - 1;
				break;
			default:
				drawY = dy;
				break;
			}

			switch (hAnchor) {
			case HCENTER:
				drawX = dx - (((w - 1) >>> 1) + 1);
				break;
			case LEFT:
				drawX = dx - (w - 1 + 1);
				break;
			case RIGHT:
				drawX = dx - 1;
				break;
			default:
				drawX = dx;
				break;
			}
			canvas.rotate(180, dx, dy);
			break;

		// A quarter turn swaps the axes, so the vertical anchor adjusts x and the horizontal
		// anchor adjusts y.
		case 4:
			switch (vAnchor) {
			case VCENTER:
				drawX = dx - ((w - 1) >>> 1);
				break;
			case BOTTOM:
				drawX = dx - (w - 1);
				break;
			default:
				drawX = dx;
				break;
			}

			switch (hAnchor) {
			case HCENTER:
				drawY = dy - ((h - 1) >>> 1);
				break;
			case RIGHT:
				drawY = dy - (h - 1);
				break;
			default:
				drawY = dy;
				break;
			}
			canvas.scale(-1, 1, dx, dy);
			canvas.rotate(90, dx, dy);
			break;

		case 5:
			switch (vAnchor) {
			case VCENTER:
				drawX = dx - ((w - 1) >>> 1);
				break;
			case BOTTOM:
				drawX = dx - (w - 1);
				break;
			default:
				drawX = dx;
				break;
			}

			switch (hAnchor) {
			case HCENTER:
				drawY = dy - (((h - 1) >>> 1) + 1);
				break;
			case LEFT:
				drawY = dy - (h - 1 + 1);
				break;
			case RIGHT:
				drawY = dy - 1;
				break;
			default:
				drawY = dy;
				break;
			}
			canvas.rotate(90, dx, dy);
			break;

		case 6:
			switch (vAnchor) {
			case VCENTER:
				drawX = dx - (((w - 1) >>> 1) + 1);
				break;
			case TOP:
				drawX = dx - (w - 1 + 1);
				break;
			case BOTTOM:
				drawX = dx - 1;
				break;
			default:
				drawX = dx;
				break;
			}

			switch (hAnchor) {
			case HCENTER:
				drawY = dy - ((h - 1) >>> 1);
				break;
			case RIGHT:
				drawY = dy - (h - 1);
				break;
			default:
				drawY = dy;
				break;
			}
			canvas.rotate(270, dx, dy);
			break;

		case 7:
			switch (vAnchor) {
			case VCENTER:
				drawX = dx - (((w - 1) >>> 1) + 1);
				break;
			case TOP:
				drawX = dx - (w - 1 + 1);
				break;
			case BOTTOM:
				drawX = dx - 1;
				break;
			default:
				drawX = dx;
				break;
			}

			switch (hAnchor) {
			case HCENTER:
				drawY = dy - (((h - 1) >>> 1) + 1);
				break;
			case LEFT:
				drawY = dy - (h - 1 + 1);
				break;
			case RIGHT:
				drawY = dy - 1;
				break;
			default:
				drawY = dy;
				break;
			}
			canvas.scale(-1, 1, dx, dy);
			canvas.rotate(270, dx, dy);
			break;

		// An unknown transform draws at (dx, dy) with no anchor adjustment.
		default:
			drawY = dy;
			drawX = dx;
			break;
		}

		dstRect.set(drawX, drawY, drawX + w, drawY + h);
		canvas.drawBitmap(internalSrc, srcRect, dstRect, paint);
		canvas.restore();
	}

	public final void setFont(TextStyle f) {
		// A null font falls back to the default style; only the typeface, size and underline are
		// copied into the shared Paint.
		font = (f != null ? f : TextStyle.getDefault());
		paint.setTypeface(font.paint.getTypeface());
		paint.setTextSize(font.paint.getTextSize());
		paint.setUnderlineText(font.paint.isUnderlineText());
	}

	public final void setAntiAlias(boolean aa) {
		paint.setAntiAlias(aa);
	}

	public final void popState() {
		canvas.restore();
	}

	public final void setColor(int rgb) {
		// Forces full opacity, so 0x336699 becomes 0xFF336699 and any alpha set earlier is
		// replaced.
		paint.setColor(0xFF000000 | rgb);
	}

	/**
	 * 剪切大小
	 */
	public final void clipTo(int x, int y, int w, int h) {
		// An unchanged rectangle is skipped. Canvas clips can only shrink, so growing past the
		// current clip restores the save from begin and saves again before clipping.
		if ((x != clipRect.left)||(x + w != clipRect.right)||(y != clipRect.top)||(y + h != clipRect.bottom)) {
			if ((x < clipRect.left) || (x + w > clipRect.right) || (y < clipRect.top) || (y + h > clipRect.bottom)) {
				canvas.restore();
				canvas.save(Canvas.CLIP_SAVE_FLAG);
			}

			clipRect.left = x;
			clipRect.top = y;
			clipRect.right = x + w;
			clipRect.bottom = y + h;

			canvas.clipRect(clipRect);
		}
	}

	public final void setFilterBitmap(boolean filter) {
		paint.setFilterBitmap(filter);
	}

	/**
	 * Reads the matrix's x translation and truncates it to an int.
	 */
	public final int getTranslateX() {
		float[] matrixValues = new float[9];
		canvas.getMatrix().getValues(matrixValues);
		return (int) matrixValues[Matrix.MTRANS_X];
	}

	public final int getTranslateY() {
		float[] matrixValues = new float[9];
		canvas.getMatrix().getValues(matrixValues);
		return (int) matrixValues[Matrix.MTRANS_Y];
	}

	/**
	 * Anchor bits: vertical TOP, BOTTOM, VCENTER and BASELINE, and horizontal LEFT, RIGHT and
	 * HCENTER.
	 */
	private static final int TOP		 = 16;
	private static final int BOTTOM		 = 32;
	private static final int LEFT		 =  4;
	private static final int RIGHT		 =  8;
	private static final int HCENTER	 =  1;
	private static final int VCENTER	 =  2;
	private static final int BASELINE	 = 64;
}
