// Stand-in for MPAndroidChart's com.github.mikephil.charting.utils.ColorTemplate, written from this app's callers.
package com.github.mikephil.charting.utils;

import android.graphics.Color;

/** Two colour palettes for chart slices: soft and bright. */
public class ColorTemplate {

    /**
     * Both hold other colours than MPAndroidChart's palettes of these names.
     */
    public static final int[] VORDIPLOM_COLORS = {
            Color.rgb(170, 215, 240), Color.rgb(250, 210, 150), Color.rgb(180, 230, 170),
            Color.rgb(240, 170, 180), Color.rgb(210, 190, 235)
    };

    public static final int[] COLORFUL_COLORS = {
            Color.rgb(30, 136, 229), Color.rgb(251, 140, 0), Color.rgb(67, 160, 71),
            Color.rgb(229, 57, 53), Color.rgb(142, 36, 170)
    };
}
