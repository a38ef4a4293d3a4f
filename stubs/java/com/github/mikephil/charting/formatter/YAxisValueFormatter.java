/*
 * Stand-in for the chart library com.github.mikephil.charting (MPAndroidChart), which is served nowhere
 * reachable. Written for this app from its callers; not the library maker's code.
 */
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.components.YAxis;

/**
 * Turns a y axis value into its label text.
 */
public interface YAxisValueFormatter {

    String getFormattedValue(float value, YAxis yAxis);
}
