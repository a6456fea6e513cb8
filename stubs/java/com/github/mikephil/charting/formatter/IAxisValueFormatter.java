// Stand-in for MPAndroidChart's com.github.mikephil.charting.formatter.IAxisValueFormatter, written from this app's callers.
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.components.AxisBase;

public interface IAxisValueFormatter {

    String getFormattedValue(float value, AxisBase axis);
}
