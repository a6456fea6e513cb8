// Stand-in for MPAndroidChart's com.github.mikephil.charting.charts.PieChart, written from this app's callers.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import java.util.ArrayList;
import java.util.List;

/**
 * A ring of slices by value, starting at the top and going clockwise, with a centre text. A tap on
 * a slice selects it (pulled out by the selection shift) and tells the listener; a tap elsewhere or
 * on the selected slice clears the selection.
 */
public class PieChart extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private PieData data;
    /**
     * Empty by default here, whereas the library shows its own no-data message until one is set.
     */
    private String noDataText = "";
    private boolean usePercentValues;
    private boolean drawSliceText = true;
    private boolean drawCenterText = true;
    private CharSequence centerText = "";
    private int centerTextColor = Color.BLACK;
    private Description description = new Description();
    private final Legend legend = new Legend();
    private float extraLeft, extraTop, extraRight, extraBottom;
    private boolean touchEnabled = true;
    private OnChartValueSelectedListener listener;
    private int selected = -1;

    public PieChart(Context context) {
        this(context, null);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
    }

    public void setData(PieData data) {
        this.data = data;
        selected = -1;
        invalidate();
    }

    public PieData getData() {
        return data;
    }

    public void setNoDataText(String text) {
        noDataText = text;
    }

    public void setUsePercentValues(boolean enabled) {
        usePercentValues = enabled;
    }

    public void setDrawSliceText(boolean enabled) {
        drawSliceText = enabled;
    }

    public void setDrawCenterText(boolean enabled) {
        drawCenterText = enabled;
    }

    public void setCenterText(CharSequence text) {
        centerText = text;
    }

    public void setCenterTextColor(int color) {
        centerTextColor = color;
    }

    public void setDescription(Description description) {
        this.description = description;
    }

    public Legend getLegend() {
        return legend;
    }

    public void setExtraLeftOffset(float offset) {
        extraLeft = offset;
    }

    public void setExtraTopOffset(float offset) {
        extraTop = offset;
    }

    public void setExtraRightOffset(float offset) {
        extraRight = offset;
    }

    public void setExtraBottomOffset(float offset) {
        extraBottom = offset;
    }

    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        this.listener = listener;
    }

    public void highlightValues(Highlight[] highlights) {
        selected = highlights == null || highlights.length == 0 ? -1 : (int) highlights[0].getX();
        invalidate();
    }

    /**
     * Redraws at once and ignores both duration and easing, where the library animates the slices
     * in.
     */
    public void animateY(int durationMillis, Easing.EasingOption easing) {
        invalidate();
    }

    private boolean hasValues() {
        return data != null && data.getDataSet() != null && !data.getDataSet().getEntries().isEmpty();
    }

    private float total() {
        float total = 0;
        for (PieEntry e : data.getDataSet().getEntries()) {
            total += e.getY();
        }
        return total;
    }

    /** Centre x, centre y and radius of the pie inside the padding, offsets and selection shift. */
    private float[] circle() {
        float left = getPaddingLeft() + extraLeft * density;
        float top = getPaddingTop() + extraTop * density;
        float right = getWidth() - getPaddingRight() - extraRight * density;
        float bottom = getHeight() - getPaddingBottom() - extraBottom * density;
        float shift = hasValues() ? data.getDataSet().getSelectionShift() * density : 0;
        float radius = Math.max(0, Math.min(right - left, bottom - top) / 2 - shift);
        return new float[]{(left + right) / 2, (top + bottom) / 2, radius};
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setTextSize(12 * density);
        paint.setTypeface(null);
        if (!hasValues()) {
            paint.setColor(Color.GRAY);
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(noDataText, getWidth() / 2f, getHeight() / 2f, paint);
            paint.setTextAlign(Paint.Align.LEFT);
            return;
        }
        PieDataSet set = data.getDataSet();
        List<PieEntry> entries = set.getEntries();
        float[] c = circle();
        float total = total();
        float shift = set.getSelectionShift() * density;
        float angle = -90;
        List<String> labels = new ArrayList<>();
        List<Integer> colors = new ArrayList<>();
        for (int i = 0; i < entries.size(); i++) {
            float sweep = total > 0 ? entries.get(i).getY() / total * 360f : 0;
            double mid = Math.toRadians(angle + sweep / 2);
            float dx = i == selected ? (float) Math.cos(mid) * shift : 0;
            float dy = i == selected ? (float) Math.sin(mid) * shift : 0;
            RectF oval = new RectF(c[0] - c[2] + dx, c[1] - c[2] + dy, c[0] + c[2] + dx, c[1] + c[2] + dy);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(set.getColor(i));
            canvas.drawArc(oval, angle, sweep, true, paint);
            if (set.getSliceSpace() > 0) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(set.getSliceSpace() * density);
                paint.setColor(Color.WHITE);
                canvas.drawArc(oval, angle, sweep, true, paint);
                paint.setStyle(Paint.Style.FILL);
            }
            labels.add(entries.get(i).getLabel());
            colors.add(set.getColor(i));
            angle += sweep;
        }
        paint.setColor(Color.WHITE);
        // The hole is fixed at half the radius in white, and nothing here changes it. The
        // translucent ring the library draws around its hole is not drawn.
        canvas.drawCircle(c[0], c[1], c[2] / 2, paint);

        angle = -90;
        paint.setTextAlign(Paint.Align.CENTER);
        for (PieEntry e : entries) {
            float sweep = total > 0 ? e.getY() / total * 360f : 0;
            double mid = Math.toRadians(angle + sweep / 2);
            angle += sweep;
            // Slice label and value are joined into one string in the value text colour. The
            // library draws entry labels separately in their own entry label colour.
            String text = drawSliceText ? e.getLabel() : "";
            if (set.isDrawValuesEnabled()) {
                float value = usePercentValues && total > 0 ? e.getY() / total * 100f : e.getY();
                text = (text.isEmpty() ? "" : text + " ") + data.getFormattedValue(value);
            }
            if (!text.isEmpty()) {
                paint.setColor(data.getValueTextColor());
                paint.setTextSize(data.getValueTextSize() * density);
                paint.setTypeface(data.getValueTypeface());
                canvas.drawText(text, c[0] + (float) Math.cos(mid) * c[2] * 0.75f,
                        c[1] + (float) Math.sin(mid) * c[2] * 0.75f, paint);
            }
        }
        paint.setTypeface(null);
        paint.setTextSize(12 * density);
        if (drawCenterText && centerText != null) {
            paint.setColor(centerTextColor);
            String[] lines = centerText.toString().split("\n");
            float lineHeight = paint.getTextSize() * 1.2f;
            float y = c[1] - lineHeight * (lines.length - 1) / 2 + paint.getTextSize() / 3;
            for (String line : lines) {
                canvas.drawText(line, c[0], y, paint);
                y += lineHeight;
            }
        }
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setTextSize(11 * density);
        paint.setColor(Color.DKGRAY);
        description.draw(canvas, paint, getWidth() - 4 * density, getHeight() - 4 * density);
        legend.draw(canvas, paint, 4 * density, 4 * density, getWidth() - 4 * density, getHeight() - 4 * density,
                labels, colors);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnabled || !hasValues()) {
            return super.onTouchEvent(event);
        }
        // Only a finger lift acts, as a tap. The library by default also turns the pie when it is
        // dragged.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            selectAt(event.getX(), event.getY());
            performClick();
        }
        return true;
    }

    private void selectAt(float x, float y) {
        float[] c = circle();
        float dx = x - c[0];
        float dy = y - c[1];
        int index = -1;
        if (Math.sqrt(dx * dx + dy * dy) <= c[2]) {
            float angle = (float) ((Math.toDegrees(Math.atan2(dy, dx)) + 90 + 360) % 360);
            float total = total();
            float start = 0;
            List<PieEntry> entries = data.getDataSet().getEntries();
            for (int i = 0; i < entries.size() && total > 0; i++) {
                start += entries.get(i).getY() / total * 360f;
                if (angle < start) {
                    index = i;
                    break;
                }
            }
        }
        if (index < 0 || index == selected) {
            selected = -1;
            if (listener != null) {
                listener.onNothingSelected();
            }
        } else {
            selected = index;
            if (listener != null) {
                listener.onValueSelected(data.getDataSet().getEntryForIndex(index), new Highlight(index));
            }
        }
        invalidate();
    }
}
