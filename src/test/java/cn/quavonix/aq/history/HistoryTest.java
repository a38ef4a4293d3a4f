/*
 * End-to-end tests of the history screens, plus the helpers HistoryRulesTest imports. box puts a
 * box on the Gateway and creates a matching account on CloudServer. seed writes past values into
 * CloudHistory, keyed by box uid and channel id, and openBox logs in so the app reopens that box.
 * openDevice and open reach DeviceHistoryDataChartsActivity, where rows, today, chart and data
 * read what the screen holds. midnight, minute and time build the same local-time values the
 * screen formats, so expected rows can be compared as text.
 */
package cn.quavonix.aq.history;

import android.app.Activity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import cn.quavonix.aq.App;
import cn.quavonix.aq.AppRunner;
import cn.quavonix.aq.R;
import cn.quavonix.aq.util.SharedUtil;
import cn.quavonix.aq.util.SystemConstant;
import cn.quavonix.aq.view.activity.BoxDetailActivity;
import cn.quavonix.aq.view.activity.DeviceHistoryDataChartsActivity;
import cn.quavonix.standin.CloudHistory;
import cn.quavonix.standin.CloudServer;
import cn.quavonix.standin.Gateway;

import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** History of a box's devices: the per-day records of switches, water levels and feeders, and the sensor charts. */
@RunWith(AppRunner.class)
public class HistoryTest {

    /**
     * Must equal the place id the app opens in personal mode, since every channel is put there.
     */
    static final String PLACE = "SN0521_AAAAAAAAAAAAAAAAAAAA";
    private static final long MINUTE = 60000, HOUR = 3600000;

    @Test
    public void recordsOfASwitchAWaterLevelAndAFeederDayByDay() throws Exception {
        String uid = "HISTDAY" + System.currentTimeMillis();
        Gateway.Box box = box(uid);
        String pump = address(box.addChannel(2, "Pump", 23, 0, PLACE));
        String level = address(box.addChannel(3, "Level", 101, 0, PLACE));
        String feeder = address(box.addChannel(4, "Feeder", 47, 0, PLACE));
        long yesterday = midnight(-1);
        // Yesterday's pump: On at 8:00, On again at 9:00, Off at 10:00. The expected rows hold
        // only 10:00 Off and 8:00 On, newest first, so the repeated On is not listed.
        seed(box, pump, yesterday + 8 * HOUR, 255, yesterday + 9 * HOUR, 255, yesterday + 10 * HOUR, 0);
        // Level values 1 and 2 are shown as Low and High.
        seed(box, level, yesterday + 7 * HOUR, 1, yesterday + 7 * HOUR + 30 * MINUTE, 2);
        seed(box, feeder, yesterday + 12 * HOUR, 255);
        App app = openBox(uid);
        // today's records are what the box reports
        box.reading(pump, 255);
        box.reading(level, 0);
        box.reading(feeder, 255);
        // Waits until the feeder reading has reached the app's device map before opening any
        // screen.
        app.until(() -> SystemConstant.deviceBeanHashMap.get(feeder).getSensorvalue(), 255.0);

        Activity pumpScreen = openDevice(app, "Pump");
        app.until(() -> today(pumpScreen), "On");
        menu(pumpScreen, R.id.action_previous);
        app.until(() -> rows(pumpScreen), Arrays.asList(time(yesterday + 10 * HOUR) + " Off", time(yesterday + 8 * HOUR) + " On"));
        menu(pumpScreen, R.id.action_previous);
        String dayBefore = new SimpleDateFormat("yyyy-MM-dd").format(new Date(midnight(-2)));
        // Two days back has no records, so the screen shows the date and the no-data text.
        app.until(() -> ((TextView) pumpScreen.findViewById(R.id.myText)).getText().toString(), dayBefore + " No history data");
        assertEquals(0, rows(pumpScreen).size());
        menu(pumpScreen, R.id.action_next_day);
        app.until(() -> rows(pumpScreen).size(), 2);
        menu(pumpScreen, R.id.action_next_day);
        app.until(() -> today(pumpScreen), "On");
        // On today's page the next-day action is hidden.
        assertFalse(((Toolbar) pumpScreen.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_next_day).isVisible());
        back(app);

        Activity levelScreen = openDevice(app, "Level");
        app.until(() -> today(levelScreen), "Normal");
        menu(levelScreen, R.id.action_previous);
        app.until(() -> rows(levelScreen), Arrays.asList(time(yesterday + 7 * HOUR + 30 * MINUTE) + " High", time(yesterday + 7 * HOUR) + " Low"));
        back(app);

        Activity feederScreen = openDevice(app, "Feeder");
        app.until(() -> today(feederScreen), "Feed");
        menu(feederScreen, R.id.action_previous);
        app.until(() -> rows(feederScreen), Arrays.asList(time(yesterday + 12 * HOUR) + " Feed"));
    }

    @Test
    public void highestAverageAndLowestOfASensorOverFourRanges() throws Exception {
        String uid = "HISTCHART" + System.currentTimeMillis();
        Gateway.Box box = box(uid);
        String sensor = address(box.addChannel(5, "Water temp", 11, 250, PLACE));
        // The channel id, not its address, is what keys CloudHistory, so clear needs it.
        String id = (String) channel(box, sensor).get("id");
        // each range gets three values (tenths of a degree) within one minute, and one value just outside it
        long now = System.currentTimeMillis();
        long recent = minute(now - 10 * MINUTE);
        // Three values in one minute ten minutes ago give max 27.0, avg 26.0 and min 25.0 after
        // the tenths are divided. The 900 forty minutes ago must fall outside the first range.
        seed(box, sensor, recent + 5000, 250, recent + 15000, 260, recent + 25000, 270, now - 40 * MINUTE, 900);
        App app = openBox(uid);
        // opened from the sensor's tile on the aquarium page
        Activity charts = open(app, R.id.gv_device, R.id.device_name, "Water temp", R.id.device_icon);
        app.until(() -> chart(charts), "max [27.0] avg [26.0] min [25.0]");
        // The three values collapse into one point, labelled with their minute.
        assertEquals(Arrays.asList(time(recent)), data(charts).getXVals());

        CloudHistory.clear(uid, id);
        long hours = minute(now - 3 * HOUR);
        seed(box, sensor, hours + 5000, 300, hours + 15000, 310, hours + 25000, 320, now - 7 * HOUR, 900);
        // Progress 40 selects a range that holds the values from three hours ago but not the 900
        // from seven hours ago.
        range(charts, 40);
        app.until(() -> chart(charts), "max [32.0] avg [31.0] min [30.0]");

        CloudHistory.clear(uid, id);
        long noon = midnight(-1) + 12 * HOUR;
        // Progress 60 is expected to show yesterday: noon's values are in, while the records at
        // today's midnight and 1 s before yesterday's midnight are out.
        seed(box, sensor, noon + 5000, 200, noon + 15000, 210, noon + 25000, 220, midnight(0), 900, midnight(-1) - 1000, 900);
        range(charts, 60);
        app.until(() -> chart(charts), "max [22.0] avg [21.0] min [20.0]");

        CloudHistory.clear(uid, id);
        Calendar monday = Calendar.getInstance();
        monday.setTimeInMillis(midnight(0));
        // Walks back from today's midnight to this week's Monday; when today is Monday the loop
        // does not run.
        while (monday.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY) {
            monday.add(Calendar.DATE, -1);
        }
        // Halfway between Monday's midnight and now, rounded down to the minute, falls inside the
        // week. The 900 one minute before Monday falls outside it.
        long week = minute((monday.getTimeInMillis() + now) / 2);
        seed(box, sensor, week + 5000, 280, week + 15000, 290, week + 25000, 300, monday.getTimeInMillis() - MINUTE, 900);
        range(charts, 90);
        app.until(() -> chart(charts), "max [30.0] avg [29.0] min [28.0]");
    }

    /** A box with the aquarium that personal mode opens, on the gateway and in a new account on the cloud. */
    static Gateway.Box box(String uid) {
        Gateway.Box box = Gateway.addBox(uid, "secret");
        box.addPlace(PLACE, "Tank");
        // The login name is the lower-cased uid and the password is "pw" plus the uid, which
        // openBox writes back. The cloud copy's "secret" matches the box's password.
        CloudServer.User user = CloudServer.addUser(uid.toLowerCase(), "pw" + uid, "Keeper", 1);
        CloudServer.addBox(user, uid, "admin", "secret", "Tank");
        return box;
    }

    /** Starts the app logged in to the box's account, which opens the box it used last, and waits for its aquarium. */
    static App openBox(String uid) throws Exception {
        App.reset();
        SharedUtil.getInstance().writeLoginInfo(uid.toLowerCase(), "pw" + uid);
        // Saving the box as last connected makes the app open it directly, instead of stopping at
        // the box list.
        SharedUtil.getInstance().writeLastConnect(uid);
        App app = App.launch();
        app.waitFor(BoxDetailActivity.class, 10000);
        // Waits until the box screen has chosen an aquarium, since history screens read it.
        app.until(() -> SystemConstant.currentAquariumBean != null, true);
        return app;
    }

    /** A channel of the box, as a plain Map (the test's classes see their own fastjson). */
    @SuppressWarnings("unchecked")
    static Map<String, Object> channel(Gateway.Box box, String address) {
        // Casts through wildcard map types so the box's channel map can be read as Map<String,
        // Object>.
        return (Map<String, Object>) ((Map<String, ?>) (Map<?, ?>) box.channels).get(address);
    }

    static String address(Map<String, Object> channel) {
        return (String) channel.get("address");
    }

    /** Values the box reported in the past: time, value, time, value... */
    static void seed(Gateway.Box box, String address, double... timesAndValues) {
        String id = (String) channel(box, address).get("id");
        for (int i = 0; i < timesAndValues.length; i += 2) {
            // Times are truncated to long. For example, seed(box, a, t1, v1, t2, v2) records two
            // points.
            CloudHistory.record(box.uid, id, (long) timesAndValues[i], timesAndValues[i + 1]);
        }
    }

    /** 00:00 of today plus this many days. */
    static long midnight(int days) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        // The time fields are cleared first and then days are added, so Calendar carries across
        // month and year ends.
        c.add(Calendar.DATE, days);
        return c.getTimeInMillis();
    }

    static long minute(long millis) {
        // Rounds down to the start of the minute, so 125000 becomes 120000.
        return millis - millis % MINUTE;
    }

    static String time(long millis) {
        // Drops the milliseconds, then formats as MM-dd HH:mm:ss in the local zone, the same form
        // the rows show.
        return new SimpleDateFormat("MM-dd HH:mm:ss").format(new Date(millis / 1000 * 1000));
    }

    /** Opens the History tab and taps the device row showing this name; returns the history screen. */
    static Activity openDevice(App app, String name) throws Exception {
        app.find(R.id.history_column).performClick();
        return open(app, R.id.lv_device_item, R.id.tv_device_name, name, 0);
    }

    /**
     * Taps the row of this list or grid whose text view shows this name: the row itself, or its view with the given id;
     * returns the history screen it opens.
     */
    static Activity open(App app, int listId, int textId, String name, int tapId) throws Exception {
        // Waits for the adapter to hold rows, because the list fills after its data arrives.
        app.until(() -> ((AbsListView) app.find(listId)).getAdapter().getCount() > 0, true);
        AbsListView list = (AbsListView) app.find(listId);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Builds a fresh row view from the adapter rather than using the one on screen. tapId
            // 0 means the row's item click is used; any other id clicks that child view.
            View row = list.getAdapter().getView(i, null, list);
            if (name.equals(((TextView) row.findViewById(textId)).getText().toString())) {
                if (tapId == 0) {
                    list.performItemClick(row, i, i);
                } else {
                    row.findViewById(tapId).performClick();
                }
                return app.waitFor(DeviceHistoryDataChartsActivity.class, 5000);
            }
        }
        // No row showed this name, so the test fails here.
        throw new AssertionError("no device " + name);
    }

    /** The rows of the day's records: "time value". */
    static List<String> rows(Activity history) {
        ListView list = (ListView) history.findViewById(R.id.log_listView);
        ListAdapter adapter = list.getAdapter();
        List<String> out = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            // Each entry is the row's time text and value text joined by a space, for example
            // "05-03 10:00:00 Off".
            out.add(((TextView) row.findViewById(R.id.tv_time)).getText() + " " + ((TextView) row.findViewById(R.id.tv_value)).getText());
        }
        return out;
    }

    /** The value of today's one record, made at the time it shows. */
    static String today(Activity history) {
        List<String> rows = rows(history);
        String day = new SimpleDateFormat("MM-dd").format(new Date());
        // Cuts the 15 characters of "MM-dd HH:mm:ss " to leave the value. In any other case it
        // returns the whole list as text, so until keeps waiting and a failure shows the rows.
        return rows.size() == 1 && rows.get(0).startsWith(day + " ") ? rows.get(0).substring(15) : String.valueOf(rows);
    }

    static void menu(Activity activity, int item) {
        // Robolectric's shadow delivers the menu item click to the activity.
        shadowOf(activity).clickMenuItem(item);
    }

    static void back(App app) throws Exception {
        app.current().onBackPressed();
        app.waitFor(BoxDetailActivity.class, 5000);
    }

    /** Drags the time bar to this place and lets go. */
    static void range(Activity activity, int progress) {
        SeekBar bar = (SeekBar) activity.findViewById(R.id.seekbar_time_chooser);
        bar.setProgress(progress);
        // setProgress alone does not count as the user letting go, so the listener's stop-tracking
        // method is called by hand; the screen loads its chart there.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
    }

    /** What the chart is given to draw. */
    static LineData data(Activity activity) throws Exception {
        // getDeclaredField looks only at the chart view's own runtime class.
        Field data = activity.findViewById(R.id.line_chart).getClass().getDeclaredField("data");
        data.setAccessible(true);
        return (LineData) data.get(activity.findViewById(R.id.line_chart));
    }

    /** The values of the chart's lines: "max [..] avg [..] min [..]". */
    static String chart(Activity activity) throws Exception {
        LineData data = data(activity);
        // Null until the chart has been given data, so until keeps polling.
        if (data == null) {
            return null;
        }
        StringBuilder out = new StringBuilder();
        String[] names = {"max", "avg", "min"};
        // The first three data sets are read as max, avg and min, in that order, and each entry's
        // value is listed.
        for (int i = 0; i < 3; i++) {
            ILineDataSet set = data.getDataSetByIndex(i);
            List<Float> values = new ArrayList<>();
            for (int e = 0; e < set.getEntryCount(); e++) {
                values.add(set.getEntryForIndex(e).getVal());
            }
            out.append(i == 0 ? "" : " ").append(names[i]).append(" ").append(values);
        }
        return out.toString();
    }
}
