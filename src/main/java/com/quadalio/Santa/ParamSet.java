/*
 * Pairs a four-element int array with a byte alpha defaulting to 64.
 */
package com.quadalio.Santa;

public final class ParamSet {
    public int[] values = new int[4];

    public byte alpha = 64;
}
