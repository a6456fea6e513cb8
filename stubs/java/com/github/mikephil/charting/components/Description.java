// Stand-in for MPAndroidChart's com.github.mikephil.charting.components.Description, written from this app's callers.
package com.github.mikephil.charting.components;

import android.graphics.Canvas;
import android.graphics.Paint;

/** A chart's description text, drawn right-aligned at its position or at the chart's bottom right. */
public class Description {

    /**
     * Empty by default here, so nothing is drawn until setText; MPAndroidChart's starts as
     * "Description Label".
     */
    private String text = "";
    private boolean enabled = true;
    private boolean positioned;
    private float x;
    private float y;

    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public void setPosition(float x, float y) {
        this.x = x;
        this.y = y;
        positioned = true;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void draw(Canvas canvas, Paint paint, float defaultX, float defaultY) {
        if (!enabled || text == null || text.isEmpty()) {
            return;
        }
        paint.setTextAlign(Paint.Align.RIGHT);
        canvas.drawText(text, positioned ? x : defaultX, positioned ? y : defaultY, paint);
        paint.setTextAlign(Paint.Align.LEFT);
    }
}
