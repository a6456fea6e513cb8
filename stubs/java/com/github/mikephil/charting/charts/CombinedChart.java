// Stand-in for MPAndroidChart's com.github.mikephil.charting.charts.CombinedChart, written from this app's callers.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;

import java.util.ArrayList;
import java.util.List;

/**
 * Bars and lines over one x axis: bars and lines without a dependency are scaled to the left axis,
 * lines on the right axis to the right one; each value axis runs from 0 (or the lowest value) to
 * its highest value, with five labelled steps.
 */
public class CombinedChart extends View {

    private static final int STEPS = 5;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private CombinedData data;
    /**
     * Empty by default here, whereas the library shows its own no-data message until one is set.
     */
    private String noDataText = "";
    private Description description = new Description();
    private final Legend legend = new Legend();
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private boolean touchEnabled = true;
    private boolean drawGridBackground;
    private boolean drawBarShadow;

    public CombinedChart(Context context) {
        this(context, null);
    }

    public CombinedChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
    }

    public void setData(CombinedData data) {
        this.data = data;
        invalidate();
    }

    public CombinedData getData() {
        return data;
    }

    public void setNoDataText(String text) {
        noDataText = text;
    }

    public void setDescription(Description description) {
        this.description = description;
    }

    public Description getDescription() {
        return description;
    }

    public Legend getLegend() {
        return legend;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    /**
     * The flag is stored but never read in this stub, and no touch handling is added. In
     * MPAndroidChart it switches touch gestures such as highlighting and dragging on or off.
     */
    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    public void setDrawGridBackground(boolean enabled) {
        drawGridBackground = enabled;
    }

    public void setDrawBarShadow(boolean enabled) {
        drawBarShadow = enabled;
    }

    /**
     * Redraws at once and ignores the duration, where the library animates the x values in over
     * that time.
     */
    public void animateX(int durationMillis) {
        invalidate();
    }

    private List<BarDataSet> barSets() {
        return data != null && data.getBarData() != null ? data.getBarData().getDataSets() : new ArrayList<BarDataSet>();
    }

    private List<LineDataSet> lineSets() {
        return data != null && data.getLineData() != null ? data.getLineData().getDataSets() : new ArrayList<LineDataSet>();
    }

    /** {min, max} of the y values on one side, always including 0. */
    private float[] yRange(boolean right) {
        // Limits set on a YAxis (minimum, maximum) are not read here. The library honours a custom
        // axis minimum or maximum.
        float[] r = {0, 0};
        List<List<? extends Entry>> lists = new ArrayList<>();
        if (!right) {
            for (BarDataSet set : barSets()) {
                lists.add(set.getEntries());
            }
        }
        for (LineDataSet set : lineSets()) {
            if (set.isOnRightAxis() == right) {
                lists.add(set.getEntries());
            }
        }
        for (List<? extends Entry> list : lists) {
            for (Entry e : list) {
                r[0] = Math.min(r[0], e.getY());
                r[1] = Math.max(r[1], e.getY());
            }
        }
        if (r[1] == r[0]) {
            r[1] = r[0] + 1;
        }
        return r;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(10 * density);
        float xMin = xAxis.getAxisMinimum();
        float xMax = xAxis.getAxisMaximum();
        if (data == null || (barSets().isEmpty() && lineSets().isEmpty())) {
            paint.setColor(Color.GRAY);
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(noDataText, getWidth() / 2f, getHeight() / 2f, paint);
            paint.setTextAlign(Paint.Align.LEFT);
            return;
        }
        if (Float.isNaN(xMin)) {
            xMin = -0.5f;
        }
        if (Float.isNaN(xMax) || xMax <= xMin) {
            xMax = data.getXMax() + 0.5f;
        }

        List<String> legendLabels = new ArrayList<>();
        List<Integer> legendColors = new ArrayList<>();
        for (BarDataSet set : barSets()) {
            legendLabels.add(set.getLabel());
            legendColors.add(set.getColor());
        }
        for (LineDataSet set : lineSets()) {
            legendLabels.add(set.getLabel());
            legendColors.add(set.getColor());
        }
        float pad = 4 * density;
        float legendHeight = legend.draw(canvas, paint, pad, pad, getWidth() - pad, getHeight() - pad,
                legendLabels, legendColors);

        float left = getPaddingLeft() + 40 * density;
        float right = getWidth() - getPaddingRight() - 40 * density;
        float top = getPaddingTop() + pad + legendHeight;
        float bottom = getHeight() - getPaddingBottom() - 18 * density - legendHeight;
        if (right <= left || bottom <= top) {
            return;
        }
        if (drawGridBackground) {
            paint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(left, top, right, bottom, paint);
        }
        float[] yl = yRange(false);
        float[] yr = yRange(true);
        drawYAxis(canvas, axisLeft, yl, left - pad, Paint.Align.RIGHT, left, right, top, bottom);
        drawYAxis(canvas, axisRight, yr, right + pad, Paint.Align.LEFT, left, right, top, bottom);

        float xScale = (right - left) / (xMax - xMin);
        float granularity = xAxis.getGranularity() > 0 ? xAxis.getGranularity() : 1f;
        float step = Math.max(granularity, (xMax - xMin) / Math.max(1, xAxis.getLabelCount()));
        step = (float) Math.ceil(step / granularity) * granularity;
        float offset = xAxis.isCenterAxisLabelsEnabled() ? step / 2 : 0;
        paint.setTextAlign(Paint.Align.CENTER);
        for (float v = (float) Math.ceil(xMin / step) * step; v <= xMax; v += step) {
            float x = left + (v + offset - xMin) * xScale;
            if (xAxis.isDrawGridLinesEnabled()) {
                paint.setColor(Color.LTGRAY);
                canvas.drawLine(x, top, x, bottom, paint);
            }
            String label = xAxis.getFormattedLabel(v);
            if (xAxis.isAvoidFirstLastClippingEnabled()) {
                float half = paint.measureText(label) / 2;
                x = Math.max(left + half, Math.min(right - half, x));
            }
            paint.setColor(xAxis.getTextColor());
            canvas.drawText(label, x, bottom + 13 * density, paint);
        }

        float ylScale = (bottom - top) / (yl[1] - yl[0]);
        for (BarDataSet set : barSets()) {
            float half = data.getBarData().getBarWidth() * xScale / 2;
            for (BarEntry e : set.getEntries()) {
                float x = left + (e.getX() - xMin) * xScale;
                if (drawBarShadow) {
                    paint.setColor(Color.rgb(230, 230, 230));
                    canvas.drawRect(x - half, top, x + half, bottom, paint);
                }
                float zero = bottom - (0 - yl[0]) * ylScale;
                float y = bottom - (e.getY() - yl[0]) * ylScale;
                paint.setColor(set.getColor());
                canvas.drawRect(x - half, Math.min(y, zero), x + half, Math.max(y, zero), paint);
            }
        }

        for (LineDataSet set : lineSets()) {
            float[] yrange = set.isOnRightAxis() ? yr : yl;
            float yScale = (bottom - top) / (yrange[1] - yrange[0]);
            Path path = new Path();
            float px = 0, py = 0;
            List<Entry> entries = set.getEntries();
            for (int i = 0; i < entries.size(); i++) {
                float x = left + (entries.get(i).getX() - xMin) * xScale;
                float y = bottom - (entries.get(i).getY() - yrange[0]) * yScale;
                if (i == 0) {
                    path.moveTo(x, y);
                } else if (set.getMode() == LineDataSet.Mode.CUBIC_BEZIER) {
                    float cx = (px + x) / 2;
                    path.cubicTo(cx, py, cx, y, x, y);
                } else {
                    path.lineTo(x, y);
                }
                px = x;
                py = y;
            }
            paint.setColor(set.getColor());
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(set.getLineWidth() * density);
            canvas.drawPath(path, paint);
            paint.setStyle(Paint.Style.FILL);
            for (Entry e : entries) {
                float x = left + (e.getX() - xMin) * xScale;
                float y = bottom - (e.getY() - yrange[0]) * yScale;
                if (set.isDrawCirclesEnabled()) {
                    canvas.drawCircle(x, y, 3 * density, paint);
                }
                if (set.isDrawValuesEnabled()) {
                    // Values are printed with String.valueOf, bypassing any value formatter set on
                    // the data set, which the library would use.
                    canvas.drawText(String.valueOf(e.getY()), x, y - 5 * density, paint);
                }
            }
        }
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setColor(Color.DKGRAY);
        description.draw(canvas, paint, getWidth() - pad, getHeight() - pad);
    }

    private void drawYAxis(Canvas canvas, AxisBase axis, float[] range, float labelX, Paint.Align align,
                           float left, float right, float top, float bottom) {
        paint.setTextAlign(align);
        // Always five steps and six labels, whatever label count the y axis was given. The library
        // spaces its y labels by that count.
        for (int i = 0; i <= STEPS; i++) {
            float y = bottom - (bottom - top) * i / STEPS;
            if (axis.isDrawGridLinesEnabled()) {
                paint.setColor(Color.LTGRAY);
                canvas.drawLine(left, y, right, y, paint);
            }
            paint.setColor(axis.getTextColor());
            canvas.drawText(axis.getFormattedLabel(range[0] + (range[1] - range[0]) * i / STEPS), labelX,
                    y + paint.getTextSize() / 3, paint);
        }
    }
}
