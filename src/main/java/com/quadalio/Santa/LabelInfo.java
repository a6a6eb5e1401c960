package com.quadalio.Santa;

/**
 * Holds one best-score slot: the player's name, the score and the level it reached.
 */
public final class LabelInfo {
    public int level;
    public String name;
    public int score;
}
