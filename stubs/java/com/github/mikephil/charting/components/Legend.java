/*
 * Stand-in for the chart library com.github.mikephil.charting (MPAndroidChart), which is served nowhere
 * reachable. Written for this app from its callers; not the library maker's code.
 */
package com.github.mikephil.charting.components;

import android.graphics.Color;

/**
 * The legend below the chart: one coloured form and label per entry.
 */
public class Legend {

    public enum LegendForm {
        SQUARE,
        LINE
    }

    private int[] colors = new int[0];
    private String[] labels = new String[0];
    private int textColor = Color.BLACK;
    private LegendForm form = LegendForm.SQUARE;

    /** The entries shown: colors[i] beside labels[i]. */
    public void setCustom(int[] colors, String[] labels) {
        this.colors = colors;
        this.labels = labels;
    }

    public int[] getColors() {
        return colors;
    }

    public String[] getLabels() {
        return labels;
    }

    public void setTextColor(int color) {
        textColor = color;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setForm(LegendForm form) {
        this.form = form;
    }

    public LegendForm getForm() {
        return form;
    }
}
