// Stand-in for MPAndroidChart's com.github.mikephil.charting.data.PieDataSet, written from this app's callers.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The slices of a pie, with their colours (reused in turn), gap and selection shift (dp). */
public class PieDataSet {

    private final List<PieEntry> entries;
    private final String label;
    /**
     * One grey colour by default here; MPAndroidChart starts with one light blue.
     */
    private List<Integer> colors = new ArrayList<>(Collections.singletonList(Color.GRAY));
    private boolean drawValues = true;
    private float sliceSpace;
    /**
     * Defaults to 12 here; MPAndroidChart's PieDataSet defaults to 18.
     */
    private float selectionShift = 12f;

    public PieDataSet(List<PieEntry> entries, String label) {
        this.entries = entries;
        this.label = label;
    }

    public List<PieEntry> getEntries() {
        return entries;
    }

    public PieEntry getEntryForIndex(int index) {
        return entries.get(index);
    }

    public String getLabel() {
        return label;
    }

    public void setColors(List<Integer> colors) {
        this.colors = colors;
    }

    public int getColor(int index) {
        return colors.get(index % colors.size());
    }

    public void setDrawValues(boolean enabled) {
        drawValues = enabled;
    }

    public boolean isDrawValuesEnabled() {
        return drawValues;
    }

    public void setSliceSpace(float space) {
        sliceSpace = space;
    }

    public float getSliceSpace() {
        return sliceSpace;
    }

    public void setSelectionShift(float shift) {
        selectionShift = shift;
    }

    public float getSelectionShift() {
        return selectionShift;
    }
}
