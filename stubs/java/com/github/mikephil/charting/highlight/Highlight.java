// Stand-in for MPAndroidChart's com.github.mikephil.charting.highlight.Highlight, written from this app's callers.
package com.github.mikephil.charting.highlight;

/** A selected value; for a pie chart x is the slice index. */
public class Highlight {

    private final float x;

    public Highlight(float x) {
        this.x = x;
    }

    public float getX() {
        return x;
    }
}
