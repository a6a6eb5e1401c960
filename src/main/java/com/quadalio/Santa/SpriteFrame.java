/*
 * Holds one frame's placement, source region and hit-box margins in public fields that callers
 * read directly. The nine-argument set first runs the seven-argument one, which zeroes the
 * margins, then marks the frame type 3 and stores col and row as marginX and marginY.
 */
package com.quadalio.Santa;

/**
 * One frame of a SpriteGroup: where it is drawn and hit-tested, and which region of its image it
 * shows. Type 2 draws a source region; type 3 does too and grows its hit box by marginX and
 * marginY on every side.
 */
public final class SpriteFrame {
    public int type;
    public int x;
    public int y;
    public int width;
    public int height;
    public int srcX;
    public int srcY;
    public int srcWidth;
    public int srcHeight;
    public int anchor;
    public int marginX;
    public int marginY;

    public final void set(int srcX, int srcY, int w, int h, int x, int y, int anchor) {
        this.type = 2;
        this.srcX = srcX;
        this.srcY = srcY;
        this.srcWidth = w;
        this.srcHeight = h;
        // The drawn size always copies the source size, so set never scales a frame.
        this.width = w;
        this.height = h;
        this.x = x;
        this.y = y;
        this.anchor = anchor;
        this.marginX = 0;
        this.marginY = 0;
    }

    public final void set(int srcX, int srcY, int w, int h, int x, int y, int anchor, int col, int row) {
        set(srcX, srcY, w, h, x, y, anchor);
        this.type = 3;
        this.marginX = col;
        this.marginY = row;
    }
}
