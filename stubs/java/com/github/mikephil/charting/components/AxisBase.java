// Stand-in for MPAndroidChart's com.github.mikephil.charting.components.AxisBase, written from this app's callers.
package com.github.mikephil.charting.components;

import android.graphics.Color;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;

/** Settings shared by the chart axes: label colour, label formatter, grid lines. */
public class AxisBase {

    private int textColor = Color.DKGRAY;
    private IAxisValueFormatter valueFormatter;
    private boolean drawGridLines = true;

    public void setTextColor(int color) {
        textColor = color;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setValueFormatter(IAxisValueFormatter formatter) {
        valueFormatter = formatter;
    }

    /**
     * Takes a value and rounds it when no formatter is set; MPAndroidChart's takes an entry index.
     */
    public String getFormattedLabel(float value) {
        return valueFormatter != null ? valueFormatter.getFormattedValue(value, this) : String.valueOf(Math.round(value));
    }

    public void setDrawGridLines(boolean enabled) {
        drawGridLines = enabled;
    }

    public boolean isDrawGridLinesEnabled() {
        return drawGridLines;
    }
}
