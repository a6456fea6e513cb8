// Stand-in for MPAndroidChart's com.github.mikephil.charting.data.PieEntry, written from this app's callers.
package com.github.mikephil.charting.data;

/** A pie slice: its value (as y) and label. */
public class PieEntry extends Entry {

    private final String label;

    public PieEntry(float value, String label) {
        super(0f, value);
        this.label = label;
    }

    public String getLabel() {
        return label;
    }
}
