package com.quadalio.Santa;

/**
 * Holds a text with a width and a height.
 */
public final class LabelInfo {
    public int height;
    public String text;
    public int width;
}
