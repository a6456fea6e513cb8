// Stand-in for MPAndroidChart's com.github.mikephil.charting.animation.Easing, written from this app's callers.
package com.github.mikephil.charting.animation;

/** Easing curves named by the callers; the stand-in charts redraw without animating. */
public class Easing {

    /**
     * This stub holds one curve only, while the library's enum offers many.
     */
    public enum EasingOption {
        EaseInOutQuad
    }
}
