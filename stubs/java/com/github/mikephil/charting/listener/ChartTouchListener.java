/*
 * Stand-in for the chart library com.github.mikephil.charting (MPAndroidChart), which is served nowhere
 * reachable. Written for this app from its callers; not the library maker's code.
 */
package com.github.mikephil.charting.listener;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.github.mikephil.charting.charts.LineChart;

/**
 * Turns touches on a line chart into highlights, drags and zooms, and tells the chart's gesture
 * listener about each gesture.
 */
public class ChartTouchListener extends GestureDetector.SimpleOnGestureListener
        implements View.OnTouchListener, ScaleGestureDetector.OnScaleGestureListener {

    public enum ChartGesture {
        NONE, DRAG, ZOOM, SINGLE_TAP, DOUBLE_TAP, LONG_PRESS, FLING
    }

    private LineChart chart;
    private GestureDetector gestureDetector;
    private ScaleGestureDetector scaleDetector;
    private ChartGesture lastGesture = ChartGesture.NONE;
    private MotionEvent currentEvent;

    public ChartTouchListener(LineChart chart) {
        this.chart = chart;
        gestureDetector = new GestureDetector(chart.getContext(), this);
        scaleDetector = new ScaleGestureDetector(chart.getContext(), this);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        currentEvent = event;
        OnChartGestureListener l = chart.getOnChartGestureListener();
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            lastGesture = ChartGesture.NONE;
            if (l != null)
                l.onChartGestureStart(event, lastGesture);
        }
        if (chart.isScaleEnabled()) {
            scaleDetector.onTouchEvent(event);
        }
        if (!scaleDetector.isInProgress()) {
            gestureDetector.onTouchEvent(event);
        }
        int action = event.getActionMasked();
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && l != null) {
            l.onChartGestureEnd(event, lastGesture);
        }
        return true;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return true;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        lastGesture = ChartGesture.SINGLE_TAP;
        OnChartGestureListener l = chart.getOnChartGestureListener();
        if (l != null)
            l.onChartSingleTapped(e);
        chart.highlightTouch(e.getX(), e.getY());
        return true;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        lastGesture = ChartGesture.DOUBLE_TAP;
        OnChartGestureListener l = chart.getOnChartGestureListener();
        if (l != null)
            l.onChartDoubleTapped(e);
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        lastGesture = ChartGesture.LONG_PRESS;
        OnChartGestureListener l = chart.getOnChartGestureListener();
        if (l != null)
            l.onChartLongPressed(e);
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        lastGesture = ChartGesture.FLING;
        OnChartGestureListener l = chart.getOnChartGestureListener();
        if (l != null)
            l.onChartFling(e1, e2, velocityX, velocityY);
        return true;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        if (!chart.isDragEnabled()) {
            return false;
        }
        lastGesture = ChartGesture.DRAG;
        chart.translate(-distanceX, -distanceY);
        OnChartGestureListener l = chart.getOnChartGestureListener();
        if (l != null)
            l.onChartTranslate(e2, -distanceX, -distanceY);
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        return true;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        float scaleX;
        float scaleY;
        if (chart.isPinchZoomEnabled()) {
            scaleX = detector.getScaleFactor();
            scaleY = scaleX;
        } else {
            scaleX = detector.getPreviousSpanX() > 0 ? detector.getCurrentSpanX() / detector.getPreviousSpanX() : 1f;
            scaleY = detector.getPreviousSpanY() > 0 ? detector.getCurrentSpanY() / detector.getPreviousSpanY() : 1f;
        }
        lastGesture = ChartGesture.ZOOM;
        chart.zoom(scaleX, scaleY, detector.getFocusX(), detector.getFocusY());
        OnChartGestureListener l = chart.getOnChartGestureListener();
        if (l != null)
            l.onChartScale(currentEvent, scaleX, scaleY);
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
    }
}
