/*
 * Draws text from a single-row glyph strip, where a character's position in the charset string
 * picks its cell in the image. The constructor derives a fixed cell size from the image.
 * setMetrics can switch measure and both draw methods to per-glyph source rectangles with
 * proportional advances, and measure sums the same advances that draw uses for characters found in
 * the charset.
 */
package com.quadalio.Santa;

import render.Graphics;
import render.Image;
import ut.ResourceLoader;

public final class BitmapFont {
    /**
     * Optional per-glyph rows {source x offset, source y, width, height}, indexed by charset
     * position; null means every glyph uses the fixed cell.
     */
    private int[][] glyphMetrics;
    public Image image;
    public int glyphHeight;
    public int glyphWidth;
    protected String charset;

    public BitmapFont(String imageName, String chars, int i, int j) {
        try {
            this.image = ResourceLoader.loadImage(imageName);
            this.charset = chars;
            // Integer division: a 320-pixel strip with 32 characters gives 10-pixel cells, and
            // leftover columns on the right are never drawn.
            this.glyphWidth = this.image.getWidth() / chars.length();
            this.glyphHeight = this.image.getHeight();
        } catch (Exception e) {
        }
    }

    public final int measure(String text) {
        int glyphTotal = 0;
        for (int i = 0; i < text.length(); i++) {
            String str = text.substring(i, i + 1);
            // indexOf returns the first match, so a character repeated in the charset maps to its
            // first cell; characters absent from it add nothing to the width.
            int j = this.charset.indexOf(str);
            if (j >= 0) {
                try {
                    if (this.glyphMetrics != null) {
                        glyphTotal += this.glyphMetrics[j][2];
                    } else {
                        glyphTotal += this.glyphWidth;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return glyphTotal;
    }

    /**
     * After this, measure and draw throw NullPointerException for any non-empty text, because
     * charset.indexOf runs outside their try blocks.
     */
    public final void dispose() {
        this.image = null;
        this.charset = null;
    }

    public final void draw(Graphics graphics, String text, int x, int y, int alignFlags) {
        int drawX;
        int sourceOffset;
        // 8: anchor at the right edge, 32: anchor at the bottom edge
        if ((alignFlags & 8) != 0) {
            // The right-edge shift uses text.length() * glyphWidth, so it counts characters absent
            // from the charset and ignores per-glyph widths.
            x -= text.length() * this.glyphWidth;
        }
        if ((alignFlags & 32) != 0) {
            y -= this.glyphHeight;
        }
        drawX = x;
        for (int charIndex = 0; charIndex < text.length(); charIndex++) {
            String str = text.substring(charIndex, charIndex + 1);
            int glyphIndex = this.charset.indexOf(str);
            if (glyphIndex >= 0) {
                try {
                    if (this.glyphMetrics != null) {
                        // The metric x is an offset from the glyph's fixed cell, so glyph 3 with
                        // 10-pixel cells and metric x 2 reads from source x 32.
                        sourceOffset = glyphIndex * this.glyphWidth;
                        graphics.drawImageRegion(this.image, this.glyphMetrics[glyphIndex][0] + sourceOffset, this.glyphMetrics[glyphIndex][1], this.glyphMetrics[glyphIndex][2], this.glyphMetrics[glyphIndex][3], 0, drawX, y, 20);
                        drawX += this.glyphMetrics[glyphIndex][2];
                    } else {
                        // Fixed-width glyphs are placed by character index rather than by drawX,
                        // so an unknown character leaves a one-cell gap; in the metric branch it
                        // leaves none because drawX does not move.
                        graphics.drawImageRegion(this.image, this.glyphWidth * glyphIndex, 0, this.glyphWidth, this.glyphHeight, 0, (charIndex * this.glyphWidth) + x, y, 20);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    public final void draw(Graphics graphics, String text, int x, int y, int alignFlags, int color) {
        int drawX;
        int sourceOffset;
        if ((alignFlags & 8) != 0) {
            x -= text.length() * this.glyphWidth;
        }
        if ((alignFlags & 32) != 0) {
            y -= this.glyphHeight;
        }
        drawX = x;
        for (int charIndex = 0; charIndex < text.length(); charIndex++) {
            String str = text.substring(charIndex, charIndex + 1);
            int glyphIndex = this.charset.indexOf(str);
            if (glyphIndex >= 0) {
                try {
                    if (this.glyphMetrics != null) {
                        sourceOffset = glyphIndex * this.glyphWidth;
                        graphics.drawImageRegion(this.image, this.glyphMetrics[glyphIndex][0] + sourceOffset, this.glyphMetrics[glyphIndex][1], this.glyphMetrics[glyphIndex][2], this.glyphMetrics[glyphIndex][3], 0, drawX, y, 20);
                        drawX += this.glyphMetrics[glyphIndex][2];
                    } else {
                        graphics.drawImageRegion(this.image, this.glyphWidth * glyphIndex, 0, this.glyphWidth, this.glyphHeight, 0, (charIndex * this.glyphWidth) + x, y, 20);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else {
                // unknown characters are drawn as a filled box
                graphics.setColor(color);
                graphics.fillRect(x + (this.glyphWidth * charIndex), y, this.glyphWidth, this.glyphHeight);
            }
        }
    }

    /**
     * The array is stored by reference, not copied; passing null returns measure and draw to
     * fixed-width cells.
     */
    public final void setMetrics(int[][] charMetrics) {
        this.glyphMetrics = charMetrics;
    }
}
