// Stand-in for MPAndroidChart's com.github.mikephil.charting.data.LineDataSet, written from this app's callers.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.components.YAxis;

import java.util.List;

/** Points of one line series; straight segments unless the mode is CUBIC_BEZIER. */
public class LineDataSet {

    public enum Mode {
        CUBIC_BEZIER
    }

    private final List<Entry> entries;
    private final String label;
    private YAxis.AxisDependency axisDependency;
    private int color = Color.GRAY;
    /**
     * Defaults to 1 here; MPAndroidChart's LineDataSet defaults to 2.5.
     */
    private float lineWidth = 1f;
    private boolean drawValues = true;
    private boolean drawCircles = true;
    /**
     * Null means straight segments here; MPAndroidChart defaults to LINEAR and also has STEPPED
     * and HORIZONTAL_BEZIER.
     */
    private Mode mode;

    public LineDataSet(List<Entry> entries, String label) {
        this.entries = entries;
        this.label = label;
    }

    public List<Entry> getEntries() {
        return entries;
    }

    public String getLabel() {
        return label;
    }

    public void setAxisDependency(YAxis.AxisDependency dependency) {
        axisDependency = dependency;
    }

    public boolean isOnRightAxis() {
        return axisDependency == YAxis.AxisDependency.RIGHT;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getColor() {
        return color;
    }

    public void setLineWidth(float width) {
        lineWidth = width;
    }

    public float getLineWidth() {
        return lineWidth;
    }

    public void setDrawValues(boolean enabled) {
        drawValues = enabled;
    }

    public boolean isDrawValuesEnabled() {
        return drawValues;
    }

    public void setDrawCircles(boolean enabled) {
        drawCircles = enabled;
    }

    public boolean isDrawCirclesEnabled() {
        return drawCircles;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public Mode getMode() {
        return mode;
    }
}
