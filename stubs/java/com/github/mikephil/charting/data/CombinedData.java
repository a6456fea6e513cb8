// Stand-in for MPAndroidChart's com.github.mikephil.charting.data.CombinedData, written from this app's callers.
package com.github.mikephil.charting.data;

/** Bars and lines drawn together in one chart. */
public class CombinedData {

    private LineData lineData;
    private BarData barData;

    public void setData(LineData data) {
        lineData = data;
    }

    public void setData(BarData data) {
        barData = data;
    }

    public LineData getLineData() {
        return lineData;
    }

    public BarData getBarData() {
        return barData;
    }

    public void clearValues() {
        lineData = null;
        barData = null;
    }

    /** The largest x of all entries, 0 when there are none. */
    public float getXMax() {
        float max = -Float.MAX_VALUE;
        if (barData != null) {
            for (BarDataSet set : barData.getDataSets()) {
                for (Entry e : set.getEntries()) {
                    max = Math.max(max, e.getX());
                }
            }
        }
        if (lineData != null) {
            for (LineDataSet set : lineData.getDataSets()) {
                for (Entry e : set.getEntries()) {
                    max = Math.max(max, e.getX());
                }
            }
        }
        // Gives 0 with no entries here; MPAndroidChart keeps -Float.MAX_VALUE as an empty chart's
        // x maximum.
        return max == -Float.MAX_VALUE ? 0f : max;
    }
}
