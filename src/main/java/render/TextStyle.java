/*
 * Wraps an Android Paint set up with a typeface, a text size and an underline flag. getDefault
 * shares one size-22 sans-serif instance, while create builds a fresh sans-serif, normal,
 * non-underlined style of the given size on each call.
 */
package render;

import android.graphics.Paint;
import android.graphics.Typeface;

/**
 * Represent the text font used to draw a string.
 * 
 *
 */
public final class TextStyle {
	private static final TextStyle DEFAULT =
		new TextStyle(Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL), 22, false);
		
	Paint paint;
		
	public TextStyle(Typeface fontstyle, int textSize, boolean underlined){
		
		paint = new Paint();
		paint.setTypeface(fontstyle);
		paint.setTextSize(textSize); 
		paint.setUnderlineText(underlined);
	}
	
	public final static TextStyle getDefault() {
		return DEFAULT;
	}
	
	public final static TextStyle create(int defaultFont, int type, int size) {
		return new TextStyle(Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL), size, false);
	}
}
