// Stand-in for MPAndroidChart's com.github.mikephil.charting.components.Legend, written from this app's callers.
package com.github.mikephil.charting.components;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.List;

/** A row of colour keys with labels, at the left or right and at the top or bottom of the chart (default left, bottom). */
public class Legend {

    /**
     * Only RIGHT exists in this stub, and a null alignment means left; MPAndroidChart also has
     * LEFT and CENTER.
     */
    public enum LegendHorizontalAlignment {
        RIGHT
    }

    public enum LegendVerticalAlignment {
        TOP
    }

    private boolean enabled = true;
    private LegendHorizontalAlignment horizontalAlignment;
    private LegendVerticalAlignment verticalAlignment;
    /**
     * Dark grey by default here; MPAndroidChart's legend text defaults to black.
     */
    private int textColor = Color.DKGRAY;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setHorizontalAlignment(LegendHorizontalAlignment alignment) {
        horizontalAlignment = alignment;
    }

    public void setVerticalAlignment(LegendVerticalAlignment alignment) {
        verticalAlignment = alignment;
    }

    public void setTextColor(int color) {
        textColor = color;
    }

    /** Draws the keys inside the given box; returns the height it takes (0 when disabled). */
    public float draw(Canvas canvas, Paint paint, float left, float top, float right, float bottom,
                      List<String> labels, List<Integer> colors) {
        if (!enabled || labels.isEmpty()) {
            return 0;
        }
        float size = paint.getTextSize();
        float gap = size / 2;
        float width = 0;
        for (String label : labels) {
            width += size + gap + paint.measureText(label) + size;
        }
        float x = horizontalAlignment == LegendHorizontalAlignment.RIGHT ? right - width + size : left;
        float y = verticalAlignment == LegendVerticalAlignment.TOP ? top : bottom - size;
        int textColorBefore = paint.getColor();
        for (int i = 0; i < labels.size(); i++) {
            paint.setColor(colors.get(i));
            canvas.drawRect(x, y + size * 0.15f, x + size * 0.8f, y + size * 0.95f, paint);
            x += size + gap;
            paint.setColor(textColor);
            canvas.drawText(labels.get(i), x, y + size * 0.85f, paint);
            x += paint.measureText(labels.get(i)) + size;
        }
        paint.setColor(textColorBefore);
        return size * 1.5f;
    }
}
