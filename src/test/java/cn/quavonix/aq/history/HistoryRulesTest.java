package cn.quavonix.aq.history;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.YAxis;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import cn.quavonix.aq.App;
import cn.quavonix.aq.AppRunner;
import cn.quavonix.aq.R;
import cn.quavonix.aq.bean.DeviceBean;
import cn.quavonix.aq.view.activity.DeviceHistoryDataChartsActivity;
import cn.quavonix.standin.CloudHistory;

import static cn.quavonix.aq.history.HistoryTest.chart;
import static cn.quavonix.aq.history.HistoryTest.midnight;
import static cn.quavonix.aq.history.HistoryTest.rows;
import static cn.quavonix.aq.history.HistoryTest.time;
import static cn.quavonix.aq.history.HistoryTest.until;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The rules the history screens rest on: the bounds of a day's records, and the scaling of the charted values. */
@RunWith(AppRunner.class)
public class HistoryRulesTest {

    @Test
    public void aDayRunsFromItsMidnightToTheNextAndTodayToNow() throws Exception {
        String uid = "HISTBOUNDS" + System.currentTimeMillis();
        long yesterday = midnight(-1), today = midnight(0);
        record(uid, "s", yesterday - 1000, 255, yesterday, 255, today - 1000, 0, System.currentTimeMillis() + 3600000, 255);
        Activity screen = open(uid, "s", 23);
        String day = new SimpleDateFormat("yyyy-MM-dd").format(new Date(today));
        until(() -> ((TextView) screen.findViewById(R.id.myText)).getText().toString(), day + " No history data");
        shadowOf(screen).clickMenuItem(R.id.action_previous);
        until(() -> rows(screen), Arrays.asList(time(today - 1000) + " Off", time(yesterday) + " On"));
    }

    @Test
    public void chartedValuesAreScaledToTheirUnits() throws Exception {
        String uid = "HISTSCALE" + System.currentTimeMillis();
        long at = HistoryTest.minute(System.currentTimeMillis() - 5 * 60000);
        // temperature in tenths of a degree: one decimal, rounded half up; the axis half a degree wider
        record(uid, "t", at + 5000, 253, at + 15000, 254);
        Activity temperature = open(uid, "t", 11);
        until(() -> chart(temperature), "max [25.4] avg [25.4] min [25.3]");
        YAxis axis = ((LineChart) temperature.findViewById(R.id.line_chart)).getAxisLeft();
        assertEquals(24.8f, axis.getAxisMinimum(0), 0.001f);
        assertEquals(25.9f, axis.getAxisMaximum(0), 0.001f);
        assertEquals("25.3", axis.getFormattedLabel(25.3f));
        // pH as it is: two decimals, rounded half up; the axis 2 wider
        record(uid, "p", at + 5000, 7.256);
        Activity ph = open(uid, "p", 100);
        until(() -> chart(ph), "max [7.26] avg [7.26] min [7.26]");
        axis = ((LineChart) ph.findViewById(R.id.line_chart)).getAxisLeft();
        assertEquals(5.256f, axis.getAxisMinimum(0), 0.001f);
        assertEquals(9.256f, axis.getAxisMaximum(0), 0.001f);
        assertEquals("7.26", axis.getFormattedLabel(7.256f));
    }

    private static void record(String uid, String id, double... timesAndValues) {
        for (int i = 0; i < timesAndValues.length; i += 2) {
            CloudHistory.record(uid, id, (long) timesAndValues[i], timesAndValues[i + 1]);
        }
    }

    /** The history screen of a device of this functype on the box, as the History tab opens it. */
    private static Activity open(String uid, String id, int functype) throws Exception {
        App.reset();
        App.pointAtLocalServers();
        DeviceBean device = new DeviceBean(new JSONObject().put("id", id).put("name", "Device " + id).put("functype", functype));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DeviceHistoryDataChartsActivity.class)
                .putExtra("device", device).putExtra("uid", uid);
        return Robolectric.buildActivity(DeviceHistoryDataChartsActivity.class, intent).setup().get();
    }
}
