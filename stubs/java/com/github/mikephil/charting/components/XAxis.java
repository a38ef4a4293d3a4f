/*
 * Stand-in for the chart library com.github.mikephil.charting (MPAndroidChart), which is served nowhere
 * reachable. Written for this app from its callers; not the library maker's code.
 */
package com.github.mikephil.charting.components;

/**
 * The x axis: its labels are the chart data's x values; its limit lines stand at x indexes.
 */
public class XAxis extends AxisBase {

    public enum XAxisPosition {
        /** Labels above the plotting area. */
        TOP,
        /** Labels inside the plotting area, along its bottom edge. */
        BOTTOM_INSIDE
    }

    private XAxisPosition position = XAxisPosition.TOP;

    public void setPosition(XAxisPosition pos) {
        position = pos;
    }

    public XAxisPosition getPosition() {
        return position;
    }
}
