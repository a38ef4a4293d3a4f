/*
 * Robolectric tests drive the work-log screens through the App helper, against the in-process
 * CloudServer and CloudWorkLog. Each test seeds a user and a "Tank log" template built from
 * COLUMNS, then opens the screen with openMoreItem at index 2. The first test creates a template
 * through the property list and its type dialog, checks the columns stored in the cloud, and
 * deletes a template by long press. The second test views a seeded entry, then adds one under a
 * simulated GPS fix, after a commit with empty fields has been refused. The private helpers reach
 * views inside list rows, click rows and pick a property's type.
 */
package cn.quavonix.aq.worklog;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

import cn.quavonix.aq.App;
import cn.quavonix.aq.AppRunner;
import cn.quavonix.aq.R;
import cn.quavonix.aq.view.activity.WorkLogActivity;
import cn.quavonix.aq.view.activity.WorkLogAddActivity;
import cn.quavonix.aq.view.activity.WorkLogListActivity;
import cn.quavonix.standin.CloudServer;
import cn.quavonix.standin.CloudWorkLog;

import static cn.quavonix.aq.reminder.ReminderJobsTest.openMoreItem;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppRunner.class)
public class WorkLogJobsTest {

    /**
     * Three columns in order: Note (TEXT, required), pH (NUM, optional) and Day (DATE, required).
     * The seeded entry's property array gives one value per column in this same order.
     */
    private static final String COLUMNS = "[{\"name\":\"Note\",\"type\":\"TEXT\",\"isRequired\":true},"
            + "{\"name\":\"pH\",\"type\":\"NUM\",\"isRequired\":false},{\"name\":\"Day\",\"type\":\"DATE\",\"isRequired\":true}]";

    /** The view with this id in row `row` of the list (or form) with id listId. */
    private static View inRow(App app, int listId, int row, int id) {
        // Idling the main looper lets rows added by a previous click be laid out first. getChildAt
        // counts laid-out children only, so row matches the adapter position only while the first
        // row is on screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return ((android.view.ViewGroup) app.find(listId)).getChildAt(row).findViewById(id);
    }

    private static void clickRow(App app, int listId, int position) throws Exception {
        ListView list = (ListView) app.find(listId);
        // The position is also passed as the item id.
        list.performItemClick(list.getChildAt(position), position, position);
        app.settle(400);
    }

    private static void chooseType(App app, int row, int typeId, boolean required) throws Exception {
        // Opens the type dialog of that row and taps the radio button typeId. The switch is tapped
        // only when the property must be required, and bt_positive then confirms the choice.
        inRow(app, R.id.lv_property, row, R.id.ll_change_type).performClick();
        app.settle(300);
        app.tap(typeId);
        if (required) {
            app.tap(R.id.switch_buton);
        }
        app.tap(R.id.bt_positive);
    }

    @Test
    public void listCreateAndDeleteTemplates() throws Exception {
        CloudServer.User me = CloudServer.addUser("h1_user", "pw", "h1", 1);
        CloudWorkLog.addTemplate(me.id, "Tank log", COLUMNS);
        App app = openMoreItem("h1_user", 2);
        app.waitFor(WorkLogActivity.class, 3000);
        assertTrue(app.waitForText("Tank log", 3000));

        app.toolbarMenu(R.id.action_add);
        app.type(R.id.et_temp_title, "Water test");
        ((EditText) inRow(app, R.id.lv_property, 0, R.id.et_property_title)).setText("Note");
        inRow(app, R.id.lv_property, 1, R.id.rl_addlayout).performClick();
        ((EditText) inRow(app, R.id.lv_property, 1, R.id.et_property_title)).setText("pH");
        chooseType(app, 1, R.id.rb_important, false);
        inRow(app, R.id.lv_property, 2, R.id.rl_addlayout).performClick();
        ((EditText) inRow(app, R.id.lv_property, 2, R.id.et_property_title)).setText("Tested on");
        chooseType(app, 2, R.id.rb_high_important, true);
        app.tap(R.id.bt_commit);
        assertTrue(app.waitForText("Water test", 3000));
        JSONArray columns = new JSONArray(CloudWorkLog.columns(me.id, "Water test"));
        assertEquals(3, columns.length());
        // Row 0 was never given a type, so it keeps TEXT and stays optional. rb_important gave row
        // 1 NUM, and rb_high_important with the switch gave row 2 a required DATE.
        String[][] expected = {{"Note", "TEXT", "false"}, {"pH", "NUM", "false"}, {"Tested on", "DATE", "true"}};
        for (int i = 0; i < 3; i++) {
            JSONObject column = columns.getJSONObject(i);
            assertEquals(Arrays.asList(expected[i]), Arrays.asList(column.getString("name"), column.getString("type"),
                    String.valueOf(column.getBoolean("isRequired"))));
        }

        ListView temps = (ListView) app.find(R.id.lv_work_log_temp);
        // Row 0 is the seeded Tank log. After OK, only Water test is left in the store and Tank
        // log is gone from the screen.
        temps.getOnItemLongClickListener().onItemLongClick(temps, temps.getChildAt(0), 0, 0);
        app.clickText("OK");
        assertEquals(Collections.singletonList("Water test"), CloudWorkLog.templateTitles(me.id));
        assertTrue(!app.texts().contains("Tank log"));
    }

    @Test
    public void listAddAndViewEntries() throws Exception {
        CloudServer.User me = CloudServer.addUser("h2_user", "pw", "h2", 1);
        String template = CloudWorkLog.addTemplate(me.id, "Tank log", COLUMNS);
        // ps and location are stored beside the property values, and the list row shows the
        // location, "Shelf 3".
        CloudWorkLog.addEntry(template, 1700000000L,
                "{\"property\":[\"cloudy water\",\"7.2\",\"23-11-14 22:13\"],\"ps\":\"seeded\",\"location\":\"Shelf 3\"}");

        App app = openMoreItem("h2_user", 2);
        app.waitFor(WorkLogActivity.class, 3000);
        assertTrue(app.waitForText("Tank log", 3000));
        clickRow(app, R.id.lv_work_log_temp, 0);
        app.waitFor(WorkLogListActivity.class, 3000);
        assertTrue(app.waitForText("Shelf 3", 3000));

        // view the stored entry
        clickRow(app, R.id.ll_work_log, 0);
        app.waitFor(WorkLogAddActivity.class, 3000);
        // The opened entry shows every stored property value plus ps and location.
        assertTrue(app.texts().containsAll(Arrays.asList("cloudy water", "7.2", "seeded", "Shelf 3")));
        // Finishing the viewer returns to the list for the add step.
        app.current().finish();
        app.waitFor(WorkLogListActivity.class, 3000);

        // add one: located, a required field left empty is refused
        app.toolbarMenu(R.id.action_add);
        app.waitFor(WorkLogAddActivity.class, 3000);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(31.2);
        here.setLongitude(121.5);
        here.setTime(System.currentTimeMillis());
        // The simulated fix reaches listeners registered with the shadowed LocationManager. The
        // new entry records it as latitude,longitude, "31.2,121.5".
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .simulateLocation(here);
        app.settle(300);
        app.tap(R.id.bt_commit);
        // Nothing has been typed yet, so the required Note is empty and the commit is refused with
        // this toast.
        assertEquals("Please fill in every required field", App.toast());

        // The form's children follow the column order: child 0 is Note and child 1 is pH.
        LinearLayout form = (LinearLayout) app.find(R.id.ll_property_content);
        ((EditText) form.getChildAt(0).findViewById(R.id.et_property_value)).setText("fed twice");
        ((EditText) form.getChildAt(1).findViewById(R.id.et_property_value)).setText("6.8");
        app.type(R.id.et_ps, "added");
        app.tap(R.id.bt_commit);
        app.waitFor(WorkLogListActivity.class, 3000);
        // The seeded entry plus the new one makes 2, and index 1 is the new entry, since entries
        // come back in the order they were added.
        assertEquals(2, CloudWorkLog.entryContents(template).size());
        JSONObject added = new JSONObject(CloudWorkLog.entryContents(template).get(1));
        assertEquals("fed twice", added.getJSONArray("property").getString(0));
        assertEquals("31.2,121.5", added.getString("location"));
        // After returning, the list shows both entries.
        assertEquals(2, ((ListView) app.find(R.id.ll_work_log)).getAdapter().getCount());
    }
}
