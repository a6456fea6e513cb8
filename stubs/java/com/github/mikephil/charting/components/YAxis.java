// Stand-in for MPAndroidChart's com.github.mikephil.charting.components.YAxis, written from this app's callers.
package com.github.mikephil.charting.components;

/** A value axis; a data set without a dependency uses the left one. */
public class YAxis extends AxisBase {

    /**
     * MPAndroidChart also has LEFT.
     */
    public enum AxisDependency {
        RIGHT
    }
}
