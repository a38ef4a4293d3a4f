/*
 * Stand-in for the chart library com.github.mikephil.charting (MPAndroidChart), which is served nowhere
 * reachable. Written for this app from its callers; not the library maker's code.
 */
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import java.util.List;

/**
 * Draws the data sets of a LineData as lines over the x labels, plotted against the left axis,
 * with the axes, their limit lines, the legend, and the marker view at the highlighted value.
 * With touch on, a tap in the plotting area selects the value nearest to it and tells the selection
 * listener; drags, zoom and gestures are not handled, and their settings are taken and not used.
 */
public class LineChart extends View {

    /**
     * Each axis gets six evenly spaced labels from its lowest to its highest value, with no
     * rounding to round-number steps. MPAndroidChart's axis renderer rounds label intervals to
     * significant values.
     */
    private static final int Y_LABEL_COUNT = 6;

    private LineData data;
    private XAxis xAxis = new XAxis();
    private YAxis axisLeft = new YAxis();
    private YAxis axisRight = new YAxis();
    private Legend legend = new Legend();
    private MarkerView markerView;
    private Highlight highlight;
    private OnChartValueSelectedListener selectionListener;
    private boolean touchEnabled = true;

    private boolean drawGridBackground = true;
    /**
     * Empty by default in this stub, so no description is drawn unless one is set. MPAndroidChart
     * shows a default "Description" text.
     */
    private String description = "";
    private String noDataTextDescription;

    /** Share of each data set drawn, 0..1, moved by animateX. */
    private float phaseX = 1f;

    /** Plotting area and y range of the last draw. */
    private RectF content = new RectF();
    private float yMin;
    private float yMax;

    private Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float density;

    public LineChart(Context context) {
        super(context);
        init();
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        density = getResources().getDisplayMetrics().density;
        linePaint.setStyle(Paint.Style.STROKE);
        textPaint.setStyle(Paint.Style.FILL);
        fillPaint.setStyle(Paint.Style.FILL);
    }

    private float dp(float value) {
        return value * density;
    }

    public void setData(LineData data) {
        this.data = data;
        highlight = null;
        invalidate();
    }

    /** Drops the data, so the no-data description shows. */
    public void clear() {
        data = null;
        highlight = null;
        invalidate();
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

    public Legend getLegend() {
        return legend;
    }

    public void setMarkerView(MarkerView v) {
        markerView = v;
    }

    public void setDescription(String desc) {
        description = desc;
    }

    /** Shown in the middle of the chart while it holds no data. */
    public void setNoDataTextDescription(String text) {
        noDataTextDescription = text;
    }

    public void setDrawGridBackground(boolean enabled) {
        drawGridBackground = enabled;
    }

    /**
     * The listener is dropped, so it is never called. MPAndroidChart calls it on chart gestures
     * such as taps, flings and scaling.
     */
    public void setOnChartGestureListener(OnChartGestureListener l) {
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener l) {
        selectionListener = l;
    }

    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    public void setDragEnabled(boolean enabled) {
    }

    public void setScaleEnabled(boolean enabled) {
    }

    public void setPinchZoom(boolean enabled) {
    }

    /** Reveals the lines from left to right over the given time. */
    public void animateX(int durationMillis, Easing.EasingOption easing) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durationMillis);
        animator.setInterpolator(Easing.getEasingFunctionFromOption(easing));
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                phaseX = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    /** A finger put down in the plotting area of a drawn chart is followed; lifted there, it selects a value. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnabled || data == null || !content.contains(event.getX(), event.getY())) {
            return super.onTouchEvent(event);
        }
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            selectNearest(event.getX(), event.getY());
        }
        return true;
    }

    /**
     * Highlights the value nearest to the tapped point: the x index under it, and of the data sets
     * holding that index the one whose point is drawn closest in y. With none there, the highlight is cleared.
     */
    private void selectNearest(float x, float y) {
        int xIndex = Math.round((x - content.left) / content.width() * xSpan());
        List<ILineDataSet> sets = data.getDataSets();
        Entry entry = null;
        highlight = null;
        for (int i = 0; i < sets.size(); i++) {
            Entry e = sets.get(i).getEntryForXIndex(xIndex);
            if (e != null && (entry == null || Math.abs(yPx(e.getVal()) - y) < Math.abs(yPx(entry.getVal()) - y))) {
                entry = e;
                highlight = new Highlight(xIndex, i);
            }
        }
        invalidate();
        if (selectionListener != null && entry != null) {
            selectionListener.onValueSelected(entry, highlight.getDataSetIndex(), highlight);
        } else if (selectionListener != null) {
            selectionListener.onNothingSelected();
        }
    }

    private float xSpan() {
        return Math.max(data.getXValCount() - 1, 1);
    }

    private float xPx(float x) {
        return content.left + x / xSpan() * content.width();
    }

    private float yPx(float y) {
        return content.top + (yMax - y) / (yMax - yMin) * content.height();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float pad = dp(6);
        textPaint.setTextSize(dp(10));
        if (data == null) {
            // This stub draws only the text given to setNoDataTextDescription, and with none set
            // an empty chart is blank. MPAndroidChart also draws its own no-data text, with this
            // description below it.
            if (noDataTextDescription != null) {
                textPaint.setColor(Color.GRAY);
                textPaint.setTextAlign(Paint.Align.CENTER);
                canvas.drawText(noDataTextDescription, getWidth() / 2f, getHeight() / 2f, textPaint);
            }
            return;
        }

        float dataMin = data.getYMin();
        float dataMax = data.getYMax();
        if (dataMin > dataMax) {
            dataMin = 0f;
            dataMax = 0f;
        }
        float[] left = axisRange(axisLeft, dataMin, dataMax);
        float[] right = axisRange(axisRight, dataMin, dataMax);
        yMin = left[0];
        yMax = left[1];

        float textHeight = textPaint.getFontSpacing();
        float leftWidth = axisLeft.isEnabled() ? maxLabelWidth(axisLeft, left) + 2 * pad : pad;
        float rightWidth = axisRight.isEnabled() ? maxLabelWidth(axisRight, right) + 2 * pad : pad;
        float top = pad + (xAxis.getPosition() == XAxis.XAxisPosition.TOP ? textHeight + pad : 0f);
        float legendHeight = drawLegend(canvas, 0f, false);
        content.set(leftWidth, top, getWidth() - rightWidth, getHeight() - pad - legendHeight);

        if (drawGridBackground) {
            fillPaint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(content, fillPaint);
        }
        if (axisLeft.isEnabled()) {
            drawYGrid(canvas, axisLeft);
        }
        drawLimitLines(canvas, true);
        drawDataSets(canvas);
        drawLimitLines(canvas, false);

        // axis lines and labels
        linePaint.setPathEffect(null);
        linePaint.setStrokeWidth(dp(1));
        linePaint.setColor(Color.GRAY);
        canvas.drawLine(content.left, content.bottom, content.right, content.bottom, linePaint);
        if (axisLeft.isEnabled()) {
            canvas.drawLine(content.left, content.top, content.left, content.bottom, linePaint);
            drawYLabels(canvas, axisLeft, left, content.left - pad, Paint.Align.RIGHT);
        }
        if (axisRight.isEnabled()) {
            canvas.drawLine(content.right, content.top, content.right, content.bottom, linePaint);
            drawYLabels(canvas, axisRight, right, content.right + pad, Paint.Align.LEFT);
        }
        if (xAxis.isEnabled()) {
            drawXLabels(canvas, pad);
        }

        if (description != null && description.length() > 0) {
            textPaint.setTextSize(dp(9));
            textPaint.setColor(Color.GRAY);
            textPaint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(description, content.right - pad, content.bottom - pad, textPaint);
        }
        drawLegend(canvas, content.bottom + pad, true);

        if (highlight != null && markerView != null && highlight.getDataSetIndex() < data.getDataSets().size()) {
            Entry e = data.getDataSetByIndex(highlight.getDataSetIndex()).getEntryForXIndex(highlight.getXIndex());
            if (e != null) {
                markerView.refreshContent(e, highlight);
                markerView.draw(canvas, xPx(e.getXIndex()), yPx(e.getVal()));
            }
        }
    }

    /** { lowest, highest } value an axis shows; an empty or upside-down range is widened around its lowest value. */
    private float[] axisRange(YAxis axis, float dataMin, float dataMax) {
        float min = axis.getAxisMinimum(dataMin);
        float max = axis.getAxisMaximum(dataMax);
        if (max <= min) {
            max = min + 1f;
            min = min - 1f;
        }
        return new float[]{min, max};
    }

    private float labelValue(float[] range, int i) {
        return range[0] + i * (range[1] - range[0]) / (Y_LABEL_COUNT - 1);
    }

    private float maxLabelWidth(YAxis axis, float[] range) {
        float width = 0f;
        for (int i = 0; i < Y_LABEL_COUNT; i++) {
            width = Math.max(width, textPaint.measureText(axis.getFormattedLabel(labelValue(range, i))));
        }
        return width;
    }

    /** Label i of any axis stands at share i / (count - 1) of the plotting height, from the bottom. */
    private float labelY(int i) {
        float share = i / (float) (Y_LABEL_COUNT - 1);
        return content.top + (1f - share) * content.height();
    }

    private void drawYGrid(Canvas canvas, YAxis axis) {
        linePaint.setColor(Color.LTGRAY);
        linePaint.setStrokeWidth(dp(0.5f));
        linePaint.setPathEffect(axis.getGridDashPathEffect());
        for (int i = 0; i < Y_LABEL_COUNT; i++) {
            float y = labelY(i);
            if (y >= content.top - 1 && y <= content.bottom + 1) {
                canvas.drawLine(content.left, y, content.right, y, linePaint);
            }
        }
        linePaint.setPathEffect(null);
    }

    private void drawYLabels(Canvas canvas, YAxis axis, float[] range, float x, Paint.Align align) {
        textPaint.setTextSize(dp(10));
        textPaint.setColor(axis.getTextColor());
        textPaint.setTextAlign(align);
        float middle = (textPaint.ascent() + textPaint.descent()) / 2f;
        for (int i = 0; i < Y_LABEL_COUNT; i++) {
            float y = labelY(i);
            if (y >= content.top - 1 && y <= content.bottom + 1) {
                canvas.drawText(axis.getFormattedLabel(labelValue(range, i)), x, y - middle, textPaint);
            }
        }
    }

    private void drawXLabels(Canvas canvas, float pad) {
        List<String> labels = data.getXVals();
        if (labels.isEmpty()) {
            return;
        }
        textPaint.setTextSize(dp(10));
        textPaint.setColor(xAxis.getTextColor());
        textPaint.setTextAlign(Paint.Align.CENTER);
        float labelWidth = 0f;
        for (String label : labels) {
            labelWidth = Math.max(labelWidth, textPaint.measureText(label));
        }
        float perIndex = content.width() / xSpan();
        int step = Math.max(1, (int) Math.ceil((labelWidth + pad) / perIndex));
        float baseline = xAxis.getPosition() == XAxis.XAxisPosition.TOP
                ? content.top - pad
                : content.bottom - pad / 2 - textPaint.descent();
        float lastRight = -Float.MAX_VALUE;
        for (int i = 0; i < labels.size(); i += step) {
            float x = xPx(i);
            if (x < content.left - 1 || x > content.right + 1) {
                continue;
            }
            // labels at the edges are pulled inside; one that would then overlap its neighbour is left out
            x = Math.max(content.left + labelWidth / 2, Math.min(content.right - labelWidth / 2, x));
            if (x - labelWidth / 2 < lastRight + pad) {
                continue;
            }
            canvas.drawText(labels.get(i), x, baseline, textPaint);
            lastRight = x + labelWidth / 2;
        }
    }

    private void drawLimitLines(Canvas canvas, boolean behindData) {
        canvas.save();
        canvas.clipRect(content);
        if (xAxis.isDrawLimitLinesBehindDataEnabled() == behindData) {
            for (LimitLine l : xAxis.getLimitLines()) {
                float x = xPx(l.getLimit());
                setLimitPaints(l);
                canvas.drawLine(x, content.top, x, content.bottom, linePaint);
                boolean right = l.getLabelPosition() == LimitLine.LimitLabelPosition.RIGHT_TOP;
                textPaint.setTextAlign(right ? Paint.Align.LEFT : Paint.Align.RIGHT);
                canvas.drawText(l.getLabel(), right ? x + dp(4) : x - dp(4), content.top + textPaint.getTextSize() + dp(2), textPaint);
            }
        }
        if (axisLeft.isDrawLimitLinesBehindDataEnabled() == behindData) {
            for (LimitLine l : axisLeft.getLimitLines()) {
                float y = yPx(l.getLimit());
                setLimitPaints(l);
                canvas.drawLine(content.left, y, content.right, y, linePaint);
                boolean right = l.getLabelPosition() == LimitLine.LimitLabelPosition.RIGHT_TOP;
                textPaint.setTextAlign(right ? Paint.Align.RIGHT : Paint.Align.LEFT);
                canvas.drawText(l.getLabel(), right ? content.right - dp(4) : content.left + dp(4),
                        y - l.getLineWidth() * density / 2 - dp(2), textPaint);
            }
        }
        linePaint.setPathEffect(null);
        canvas.restore();
    }

    private void setLimitPaints(LimitLine l) {
        linePaint.setColor(l.getLineColor());
        linePaint.setStrokeWidth(dp(l.getLineWidth()));
        linePaint.setPathEffect(l.getDashPathEffect());
        textPaint.setColor(l.getLineColor());
        textPaint.setTextSize(dp(l.getTextSize()));
    }

    private void drawDataSets(Canvas canvas) {
        canvas.save();
        canvas.clipRect(content);
        for (ILineDataSet set : data.getDataSets()) {
            int count = (int) Math.ceil(set.getEntryCount() * phaseX);
            Path path = new Path();
            for (int i = 0; i < count; i++) {
                Entry e = set.getEntryForIndex(i);
                if (i == 0) {
                    path.moveTo(xPx(e.getXIndex()), yPx(e.getVal()));
                } else {
                    path.lineTo(xPx(e.getXIndex()), yPx(e.getVal()));
                }
            }
            linePaint.setColor(set.getColor());
            linePaint.setStrokeWidth(dp(set.getLineWidth()));
            linePaint.setPathEffect(set.getDashPathEffect());
            canvas.drawPath(path, linePaint);
            linePaint.setPathEffect(null);

            // a circle hole leaves each point as a ring
            Paint circlePaint = set.isDrawCircleHoleEnabled() ? linePaint : fillPaint;
            circlePaint.setColor(set.getCircleColor());
            textPaint.setTextSize(dp(set.getValueTextSize()));
            textPaint.setColor(set.getColor());
            textPaint.setTextAlign(Paint.Align.CENTER);
            for (int i = 0; i < count; i++) {
                Entry e = set.getEntryForIndex(i);
                float x = xPx(e.getXIndex());
                float y = yPx(e.getVal());
                canvas.drawCircle(x, y, dp(set.getCircleSize()), circlePaint);
                if (data.isDrawValuesEnabled()) {
                    // Values are printed with String.valueOf, so 7f shows as "7.0". MPAndroidChart
                    // formats them through a value formatter, by default with a decimal count
                    // fitted to the data.
                    canvas.drawText(String.valueOf(e.getVal()), x, y - dp(set.getCircleSize()) - dp(2), textPaint);
                }
            }
        }
        canvas.restore();
    }

    /**
     * Lays the legend's entries out in rows from the given top, drawing them when draw is true.
     * Returns the height they take.
     */
    private float drawLegend(Canvas canvas, float top, boolean draw) {
        int[] colors = legend.getColors();
        String[] labels = legend.getLabels();
        if (labels.length == 0) {
            return 0f;
        }
        textPaint.setTextSize(dp(10));
        textPaint.setTextAlign(Paint.Align.LEFT);
        float pad = dp(6);
        float formSize = dp(8);
        float rowHeight = textPaint.getFontSpacing();
        float middle = (textPaint.ascent() + textPaint.descent()) / 2f;
        float x = pad;
        float y = top;
        for (int i = 0; i < labels.length && i < colors.length; i++) {
            float width = formSize + pad / 2 + textPaint.measureText(labels[i]) + 2 * pad;
            if (x > pad && x + width > getWidth() - pad) {
                x = pad;
                y += rowHeight;
            }
            if (draw) {
                float centre = y + rowHeight / 2f;
                if (legend.getForm() == Legend.LegendForm.LINE) {
                    linePaint.setColor(colors[i]);
                    linePaint.setStrokeWidth(dp(2));
                    canvas.drawLine(x, centre, x + formSize, centre, linePaint);
                } else {
                    fillPaint.setColor(colors[i]);
                    canvas.drawRect(x, centre - formSize / 2, x + formSize, centre + formSize / 2, fillPaint);
                }
                textPaint.setColor(legend.getTextColor());
                canvas.drawText(labels[i], x + formSize + pad / 2, centre - middle, textPaint);
            }
            x += width;
        }
        return y - top + rowHeight + pad;
    }
}
