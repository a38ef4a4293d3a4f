/*
 * Checks two rules of the history screens, reusing HistoryTest's helpers to make the box, seed
 * cloud records and open screens. The first test pins a day's bounds: records from its midnight up
 * to the next, and today only up to now. The second checks that pH is charted to two decimals, and
 * that a tap on the chart fills the marker with that point's time and value. Each test makes a
 * fresh box uid from the current time, so the records of different tests never share a key.
 */
package cn.quavonix.aq.history;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import cn.quavonix.aq.App;
import cn.quavonix.aq.AppRunner;
import cn.quavonix.aq.R;
import cn.quavonix.standin.Gateway;

import static cn.quavonix.aq.history.HistoryTest.PLACE;
import static cn.quavonix.aq.history.HistoryTest.address;
import static cn.quavonix.aq.history.HistoryTest.box;
import static cn.quavonix.aq.history.HistoryTest.chart;
import static cn.quavonix.aq.history.HistoryTest.menu;
import static cn.quavonix.aq.history.HistoryTest.midnight;
import static cn.quavonix.aq.history.HistoryTest.minute;
import static cn.quavonix.aq.history.HistoryTest.open;
import static cn.quavonix.aq.history.HistoryTest.openBox;
import static cn.quavonix.aq.history.HistoryTest.openDevice;
import static cn.quavonix.aq.history.HistoryTest.rows;
import static cn.quavonix.aq.history.HistoryTest.seed;
import static cn.quavonix.aq.history.HistoryTest.time;
import static org.junit.Assert.assertEquals;

/**
 * The rules the history screens rest on: the bounds of a day's records, and pH charted to two decimals,
 * with a tap on the point showing its time and value.
 */
@RunWith(AppRunner.class)
public class HistoryRulesTest {

    @Test
    public void aDayRunsFromItsMidnightToTheNextAndTodayToNow() throws Exception {
        // The millisecond suffix gives each run its own box, account and cloud records.
        String uid = "HISTBOUNDS" + System.currentTimeMillis();
        Gateway.Box box = box(uid);
        String pump = address(box.addChannel(2, "Pump", 23, 0, PLACE));
        long yesterday = midnight(-1), today = midnight(0);
        // Four records: 1 s before yesterday's midnight, exactly at it, 1 s before today's
        // midnight, and an hour in the future. Today therefore shows none, while yesterday shows
        // the middle two, newest first; the first record belongs to the day before.
        seed(box, pump, yesterday - 1000, 255, yesterday, 255, today - 1000, 0, System.currentTimeMillis() + 3600000, 255);
        App app = openBox(uid);
        Activity screen = openDevice(app, "Pump");
        String day = new SimpleDateFormat("yyyy-MM-dd").format(new Date(today));
        // An empty day shows its date followed by " No history data" in myText.
        app.until(() -> ((TextView) screen.findViewById(R.id.myText)).getText().toString(), day + " No history data");
        menu(screen, R.id.action_previous);
        app.until(() -> rows(screen), Arrays.asList(time(today - 1000) + " Off", time(yesterday) + " On"));
    }

    @Test
    public void phIsChartedWithTwoDecimalsRoundedHalfUp() throws Exception {
        String uid = "HISTPH" + System.currentTimeMillis();
        Gateway.Box box = box(uid);
        String sensor = address(box.addChannel(5, "pH", 100, 7, PLACE));
        // Five minutes ago, rounded down to its minute; the single record is placed 5 s into that
        // minute.
        long at = minute(System.currentTimeMillis() - 5 * 60000);
        seed(box, sensor, at + 5000, 7.256);
        App app = openBox(uid);
        Activity ph = open(app, R.id.gv_device, R.id.device_name, "pH", R.id.device_icon);
        // 7.256 becomes 7.26 in all three lines, because one value is its own max, average and
        // min.
        app.until(() -> chart(ph), "max [7.26] avg [7.26] min [7.26]");
        // the one point stands at the left edge, so a tap in the left half of the plotting area selects it
        View chart = ph.findViewById(R.id.line_chart);
        // Before any tap the marker shows no text.
        assertEquals("", marker(app, chart));
        // A tap at a quarter of the width, halfway down, lands in the left half where the lone
        // point sits.
        tap(chart, chart.getWidth() / 4f, chart.getHeight() / 2f);
        // The marker shows the minute's start time, time(at), rather than the record's own time 5
        // s later, together with 7.26.
        app.until(() -> marker(app, chart), ph.getString(R.string.markview, time(at), 7.26f));
    }

    private static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point, 50 ms apart, form a tap.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Draws the screen; returns the text of the marker the chart draws at the selected point. */
    private static String marker(App app, View chart) throws Exception {
        // Drawing first lets the chart update its marker before the private markerView field is
        // read.
        app.draw();
        Field marker = chart.getClass().getDeclaredField("markerView");
        marker.setAccessible(true);
        return ((TextView) ((View) marker.get(chart)).findViewById(R.id.tvContent)).getText().toString();
    }
}
