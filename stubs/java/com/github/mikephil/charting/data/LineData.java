/*
 * Stand-in for the chart library com.github.mikephil.charting (MPAndroidChart), which is served nowhere
 * reachable. Written for this app from its callers; not the library maker's code.
 */
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

/**
 * The x labels of a chart and the data sets drawn over them.
 */
public class LineData {

    private List<String> xVals;
    private List<ILineDataSet> dataSets;
    private boolean drawValues = true;

    public LineData(List<String> xVals, List<ILineDataSet> dataSets) {
        this.xVals = xVals;
        this.dataSets = dataSets;
    }

    public List<String> getXVals() {
        return xVals;
    }

    public int getXValCount() {
        return xVals.size();
    }

    public List<ILineDataSet> getDataSets() {
        return dataSets;
    }

    public ILineDataSet getDataSetByIndex(int index) {
        return dataSets.get(index);
    }

    public float getYMin() {
        float min = Float.MAX_VALUE;
        for (ILineDataSet set : dataSets) {
            if (set.getEntryCount() > 0) {
                min = Math.min(min, set.getYMin());
            }
        }
        return min;
    }

    public float getYMax() {
        float max = -Float.MAX_VALUE;
        for (ILineDataSet set : dataSets) {
            if (set.getEntryCount() > 0) {
                max = Math.max(max, set.getYMax());
            }
        }
        return max;
    }

    /** Whether each value is written beside its point. */
    public void setDrawValues(boolean enabled) {
        drawValues = enabled;
    }

    public boolean isDrawValuesEnabled() {
        return drawValues;
    }

    @Override
    public String toString() {
        return "LineData, xVals: " + xVals.size() + " dataSets: " + dataSets.size();
    }
}
