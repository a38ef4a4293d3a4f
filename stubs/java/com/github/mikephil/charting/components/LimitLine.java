/*
 * Stand-in for the chart library com.github.mikephil.charting (MPAndroidChart), which is served nowhere
 * reachable. Written for this app from its callers; not the library maker's code.
 */
package com.github.mikephil.charting.components;

import android.graphics.Color;
import android.graphics.DashPathEffect;

/**
 * A marked value on an axis, drawn as a line across the plotting area with its label.
 */
public class LimitLine {

    public enum LimitLabelPosition {
        LEFT_TOP,
        RIGHT_TOP
    }

    private float limit;
    private String label;
    private float lineWidth = 2f;
    private int lineColor = Color.rgb(237, 91, 91);
    private DashPathEffect dashPathEffect;
    private LimitLabelPosition labelPosition = LimitLabelPosition.RIGHT_TOP;
    private float textSize = 9f;

    public LimitLine(float limit, String label) {
        this.limit = limit;
        this.label = label;
    }

    public float getLimit() {
        return limit;
    }

    public String getLabel() {
        return label;
    }

    /** Width in dp. */
    public void setLineWidth(float width) {
        lineWidth = width;
    }

    public float getLineWidth() {
        return lineWidth;
    }

    public int getLineColor() {
        return lineColor;
    }

    public void enableDashedLine(float lineLength, float spaceLength, float phase) {
        dashPathEffect = new DashPathEffect(new float[]{lineLength, spaceLength}, phase);
    }

    public DashPathEffect getDashPathEffect() {
        return dashPathEffect;
    }

    public void setLabelPosition(LimitLabelPosition pos) {
        labelPosition = pos;
    }

    public LimitLabelPosition getLabelPosition() {
        return labelPosition;
    }

    /** Size in dp. */
    public void setTextSize(float size) {
        textSize = size;
    }

    public float getTextSize() {
        return textSize;
    }
}
