/*
 * Stand-in for the chart library com.github.mikephil.charting (MPAndroidChart), which is served nowhere
 * reachable. Written for this app from its callers; not the library maker's code.
 */
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.YAxisValueFormatter;

/**
 * A y axis. Without a set minimum or maximum the range follows the data.
 */
public class YAxis extends AxisBase {

    private boolean customAxisMax = false;
    private boolean customAxisMin = false;
    private float axisMaxValue;
    private float axisMinValue;
    private boolean startAtZero = true;
    private YAxisValueFormatter valueFormatter;

    public void setAxisMaxValue(float max) {
        customAxisMax = true;
        axisMaxValue = max;
    }

    public void setAxisMinValue(float min) {
        customAxisMin = true;
        axisMinValue = min;
    }

    /** With true and no set minimum, the range takes in 0. */
    public void setStartAtZero(boolean startAtZero) {
        this.startAtZero = startAtZero;
    }

    public void setValueFormatter(YAxisValueFormatter f) {
        valueFormatter = f;
    }

    public String getFormattedLabel(float value) {
        if (valueFormatter == null) {
            return String.valueOf(value);
        }
        return valueFormatter.getFormattedValue(value, this);
    }

    /** The lowest value shown, given the data's lowest value. */
    public float getAxisMinimum(float dataMin) {
        if (customAxisMin) {
            return axisMinValue;
        }
        return startAtZero ? Math.min(0f, dataMin) : dataMin;
    }

    /** The highest value shown, given the data's highest value. */
    public float getAxisMaximum(float dataMax) {
        return customAxisMax ? axisMaxValue : dataMax;
    }
}
