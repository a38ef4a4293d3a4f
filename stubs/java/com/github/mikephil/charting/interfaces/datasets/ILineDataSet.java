/*
 * Stand-in for the chart library com.github.mikephil.charting (MPAndroidChart), which is served nowhere
 * reachable. Written for this app from its callers; not the library maker's code.
 */
package com.github.mikephil.charting.interfaces.datasets;

import android.graphics.DashPathEffect;

import com.github.mikephil.charting.data.Entry;

/**
 * What the line chart reads from a data set to draw it.
 */
public interface ILineDataSet {

    int getEntryCount();

    Entry getEntryForIndex(int index);

    /** The entry placed at the given x index, or null. */
    Entry getEntryForXIndex(int xIndex);

    float getYMin();

    float getYMax();

    int getColor();

    /** Line width in dp. */
    float getLineWidth();

    /** Null for a solid line. */
    DashPathEffect getDashPathEffect();

    int getCircleColor();

    /** Circle radius in dp. */
    float getCircleSize();

    boolean isDrawCircleHoleEnabled();

    /** Value text size in dp. */
    float getValueTextSize();
}
