// Stand-in for MPAndroidChart's com.github.mikephil.charting.formatter.PercentFormatter, written from this app's callers.
package com.github.mikephil.charting.formatter;

import java.text.DecimalFormat;

/** Formats a percentage value with one decimal and a percent sign. */
public class PercentFormatter {

    private final DecimalFormat format = new DecimalFormat("#,##0.0");

    public String getFormattedValue(float value) {
        return format.format(value) + " %";
    }
}
