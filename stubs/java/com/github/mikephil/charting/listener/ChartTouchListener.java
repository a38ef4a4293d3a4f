/*
 * Stand-in for the chart library com.github.mikephil.charting (MPAndroidChart), which is served nowhere
 * reachable. Written for this app from its callers; not the library maker's code.
 */
package com.github.mikephil.charting.listener;

/**
 * Holds the kinds of gesture the chart's gesture listener is told about. This stand-in handles no touch.
 */
public class ChartTouchListener {

    public enum ChartGesture {
        NONE, DRAG, ZOOM, SINGLE_TAP, DOUBLE_TAP, LONG_PRESS, FLING
    }
}
