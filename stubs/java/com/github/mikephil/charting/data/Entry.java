/*
 * Stand-in for the chart library com.github.mikephil.charting (MPAndroidChart), which is served nowhere
 * reachable. Written for this app from its callers; not the library maker's code.
 */
package com.github.mikephil.charting.data;

/**
 * One value of a data set, placed at an index of the chart's x labels.
 */
public class Entry {

    private float val;
    private int xIndex;

    public Entry(float val, int xIndex) {
        this.val = val;
        this.xIndex = xIndex;
    }

    public float getVal() {
        return val;
    }

    public int getXIndex() {
        return xIndex;
    }
}
