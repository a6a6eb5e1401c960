/*
 * Static helpers shared by the screens: hit testing a point against the hittable frames of sprite
 * groups, span and index range checks, tile ranges for a rect, digit counting, and drawing a
 * full-screen fill and widget groups. Several methods fill static buffers (digitCount, range,
 * lastPct) that the next call overwrites, so callers must read each result before calling again.
 * lastFrameTime is public shared state that HighScoreScreen writes on every blink check.
 */
package com.quadalio.Santa;

import java.util.Vector;
import render.Graphics;
import render.Level;

public final class GameUtils
{

    public GameUtils()
    {
    }

    /**
     * Scratch count for countDigits, kept static and reset at the start of each call.
     */
    private static int digitCount = 0;
    public static int offsetX = 0;
    public static int offsetY = 0;


    /**
     * Divides by ten while the quotient stays positive, then adds one for the leading digit. 345
     * goes to 34 and then 3 with the count at 2, and the final 3 makes it 3. Zero and every
     * negative value give 0, since -345 / 10 is -34 and the loop never starts.
     */
    public static final int countDigits(int i)
    {
    	digitCount = 0;
        while(i / 10 > 0) 
        {
           digitCount++;
            i /= 10;
        }
        if (i > 0)
           digitCount++;
        
        return digitCount;
    }

    public static long lastFrameTime = 0L;

    /**
     * The result counts only frames of type 2 and 3, so it is not the raw frame index. Type 3
     * frames grow by their margins on every side. With frames of type 1, 2 and 3 and a hit on the
     * last, the result is 1. The first match wins; null, empty or no hit gives -1.
     */
    public static final int hitTestList(int px, int py, SpriteGroup sl)
    {
    	SpriteFrame s;
        if (sl == null)
            return -1;
        if(sl.size() == 0)
            return -1;
        int c = sl.size();
        int iResult = 0;
        for(int i = 0; i < c; i++)
        {
            s = sl.getFrame(i);
            if(s.type == 2)
            {
                if(pointInRect(px, py, s.x, s.y, s.width, s.height))
                    return iResult;
                iResult++;
            } else
            if(s.type == 3)
            {
                int nx = s.x - s.marginX;
                int ny = s.y - s.marginY;
                if(pointInRect(px, py, nx, ny, s.width + s.marginX * 2, s.height + s.marginY * 2))
                    return iResult;
                iResult++;
            }
        }

        return -1;
    }

    /**
     * Same test as hitTestList, but the count runs on across every group, so the index is global.
     * If group 0 holds two hittable frames, a hit on the first hittable frame of group 1 returns
     * 2. Each element must be a SpriteGroup or the cast throws.
     */
    public static final int hitTestVector(int px, int py, Vector vector)
    {
        if(vector == null)
            return -1;
        if(vector.size() == 0)
            return -1;
        int iResult = 0;
        for(int i = 0; i < vector.size(); i++)
        {
            SpriteGroup sl = (SpriteGroup)vector.elementAt(i);
            int c = sl.size();
            for(int j = 0; j < c; j++)
            {
                SpriteFrame s = sl.getFrame(j);
                if(s.type == 2)
                {
                    if(pointInRect(px, py, s.x, s.y, s.width, s.height))
                        return iResult;
                    iResult++;
                } else
                if(s.type == 3)
                {
                    int nx = s.x - s.marginX;
                    int ny = s.y - s.marginY;
                    if(pointInRect(px, py, nx, ny, s.width + s.marginX * 2, s.height + s.marginY * 2))
                        return iResult;
                    iResult++;
                }
            }

        }

        return -1;
    }

    public static final void collectGarbage()
    {
        System.gc();
    }

    public static final void drawBackground(Graphics g, int red, int green, int blue)
    {
        Level.setColor(g, red, green, blue);
        g.fillRect(0, 0, 320, 480);
    }

    public static final void drawWidgets(Graphics g, Vector vector)
    {
        if(vector == null)
            return;
        if(vector.size() == 0)
            return;
        // Groups draw in vector order, so later groups paint over earlier ones.
        for(int i = 0; i < vector.size(); i++)
        {
            SpriteGroup sl = (SpriteGroup)vector.elementAt(i);
            sl.draw(g);
        }

    }

    private static float lastPct[] = new float[2];

    /**
     * True when the span from startIn to startIn + sizeIn meets the range above minIn up to maxIn:
     * its start lies inside, its end lies inside, or it covers the whole range. Start 0, size 10,
     * min 0, max 20 fails the first test, since 0 is not above 0, but its end 10 passes the
     * second.
     */
    public static final boolean isWithinSpan(int startIn, int sizeIn, int minIn, int maxIn)
    {
        if(startIn > minIn && startIn <= maxIn)
            return true;
        if(startIn + sizeIn > minIn && startIn + sizeIn <= maxIn)
            return true;
        return startIn <= minIn && startIn + sizeIn > maxIn;
    }

    /**
     * True for a negative index or one at or past the length; index 3 of a three-byte array is out
     * of range.
     */
    public static final boolean isIndexOutOfRange(int index, byte as[])
    {
        if(index < 0)
            return true;
        return index > as.length - 1;
    }

    public static final boolean isRowOutOfRange(int index, byte aas[][])
    {
        if(index < 0)
            return true;
        return index > aas.length - 1;
    }

    public static short msPerSecond = 1000;
    private static int range[] = new int[4];

    /**
     * Returns the first and last tile column and row for a rect at (x, y) of size width by height.
     * Java division truncates toward zero, so negative values with a remainder are stepped down;
     * -5 with 32-wide tiles gives -1. The last index uses the final pixel, so x 0 and width 64
     * give 1. The shared array is overwritten by the next call.
     */
    public static final int[] tileRange(int x, int y, int width, int height, int tileWidth, int tileHeight)
    {
        range[0] = x / tileWidth;
        range[1] = y / tileHeight;
        if(x % tileWidth != 0 && x <= 0)
            range[0]--;
        if(y % tileHeight != 0 && y <= 0)
            range[1]--;
        range[2] = (x + width - 1) / tileWidth;
        range[3] = (y + height - 1) / tileHeight;
        if((x + width - 1) % tileWidth != 0 && x + width - 1 <= 0)
            range[2]--;
        if((y + height - 1) % tileHeight != 0 && y + height - 1 <= 0)
            range[3]--;
        return range;
    }

    /**
     * Like isWithinSpan but with both bounds inclusive, so a span ending exactly at minIn, start
     * -5 and size 5 against 0 to 20, counts here but not there.
     */
    public static final boolean isWithinSpanInclusive(int startIn, int sizeIn, int minIn, int maxIn)
    {
        if(startIn >= minIn && startIn <= maxIn)
            return true;
        if(startIn + sizeIn >= minIn && startIn + sizeIn <= maxIn)
            return true;
        return startIn <= minIn && startIn + sizeIn >= maxIn;
    }

    /**
     * Edges at rx + rw and ry + rh count as inside, unlike pointInRect: with rx 0 and rw 10, px 10
     * passes here and fails there.
     */
    public static final boolean containsRect(int px, int py, int rx, int ry, int rw, int rh)
    {
        return px >= rx && px <= rx + rw && py >= ry && py <= ry + rh;
    }

    public static final boolean bothBelow(int val1, int val2, int thresh, int dummy)
    {
        return val1 < thresh && val2 < thresh;
    }

    /**
     * Per-axis offset from the base divided by scale: px 150, baseX 100, scaleX 200 gives 0.25.
     * Float division, so a zero scale yields infinity or NaN instead of an exception. The returned
     * array is lastPct, overwritten by the next call.
     */
    public static final float[] normalizedOffset(int px, int py, int baseX, int baseY, int scaleX, int scaleY)
    {
        lastPct[0] = (float)(px - baseX) / (float)scaleX;
        lastPct[1] = (float)(py - baseY) / (float)scaleY;
        return lastPct;
    }

    /**
     * Half-open test: left and top edges are inside, right and bottom edges are not, so a rect of
     * width 10 at 0 covers px 0 to 9.
     */
    public static final boolean pointInRect(int px, int py, int rx, int ry, int rw, int rh)
    {
        return px >= rx && py >= ry && px < rx + rw && py < ry + rh;
    }
}
