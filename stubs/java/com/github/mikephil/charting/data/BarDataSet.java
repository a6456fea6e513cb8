// Stand-in for MPAndroidChart's com.github.mikephil.charting.data.BarDataSet, written from this app's callers.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.List;

/** Bars of one series, with its label and colour. */
public class BarDataSet {

    private final List<BarEntry> entries;
    private final String label;
    /**
     * Grey by default here; MPAndroidChart data sets start light blue.
     */
    private int color = Color.GRAY;

    public BarDataSet(List<BarEntry> entries, String label) {
        this.entries = entries;
        this.label = label;
    }

    public List<BarEntry> getEntries() {
        return entries;
    }

    public String getLabel() {
        return label;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getColor() {
        return color;
    }
}
