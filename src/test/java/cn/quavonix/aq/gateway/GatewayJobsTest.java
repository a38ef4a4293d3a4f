/*
 * Drives the app end to end through the box screens. Each test calls seed to create an account and
 * a box with one tank and four channels, then calls open to launch the app already logged in to
 * that account and tap the box on the list. It then taps views and checks both the screen's texts
 * and the state the box and CloudServer recorded. seed must run before open, because open logs in
 * with the name and password seed gave the account; seed also sets the box and address fields that
 * the test body reads. The helpers find views by the text they show, click items in the latest
 * popup, and advance the main-thread clock so request timers fire.
 */
package cn.quavonix.aq.gateway;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Map;

import cn.quavonix.aq.App;
import cn.quavonix.aq.AppRunner;
import cn.quavonix.aq.R;
import cn.quavonix.aq.util.DeviceConstant;
import cn.quavonix.aq.util.SharedUtil;
import cn.quavonix.aq.util.SystemConstant;
import cn.quavonix.aq.view.activity.BindSwitchActivity;
import cn.quavonix.aq.view.activity.BoxDetailActivity;
import cn.quavonix.aq.view.activity.BoxListActivity;
import cn.quavonix.aq.view.activity.HubSettingActivity;
import cn.quavonix.aq.view.activity.PlaceModifyActivity;
import cn.quavonix.standin.CloudAccounts;
import cn.quavonix.standin.CloudServer;
import cn.quavonix.standin.Gateway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The box jobs (JOBS.md B5-B9), each from SplashActivity: log in to a seeded account, tap its box on the list. */
@RunWith(AppRunner.class)
public class GatewayJobsTest {

    /**
     * The place id that seed's tank, every channel and every alarmRule share, so the box reports
     * all of them under the tank titled "Tank".
     */
    static final String PLACE = "SN0521_AAAAAAAAAAAAAAAAAAAA";
    /**
     * Replaced by each seed call, so after b5's second seed the box assertions refer to the newer
     * box.
     */
    Gateway.Box box;
    /**
     * Channel addresses the box returned when seed added each channel; tests use them to push
     * readings and look up channels.
     */
    String ph, temp, light, feeder;

    /** An account (level 1 personal, 2 company) holding one box "GW_<tag>" with a tank of pH, temperature, light and feeder. */
    void seed(String tag, int level, String cloudPassword) {
        // open logs in with exactly this pair, "gw_" plus the tag and "pw123456", so the two
        // methods must stay in step.
        CloudServer.User user = CloudServer.addUser("gw_" + tag, "pw123456", tag, level);
        // The box uid is GW_ plus the upper-cased tag, so "b5" gives "GW_B5". The box itself
        // expects "secret", while the cloud's copy gets cloudPassword; passing "wrong" therefore
        // makes the app present a password the box rejects.
        box = Gateway.addBox("GW_" + tag.toUpperCase(), "secret");
        box.addPlace(PLACE, "Tank");
        ph = (String) box.addChannel(2, "pH", 100, 7.2, PLACE).get("address");
        temp = (String) box.addChannel(3, "Temp", 11, 255, PLACE).get("address");
        light = (String) box.addChannel(4, "Light", 23, 0, PLACE).get("address");
        feeder = (String) box.addChannel(5, "Feeder", 47, 0, PLACE).get("address");
        // The cloud title "Box <tag>" is the text that open taps on the box list.
        CloudServer.addBox(user, box.uid, "admin", cloudPassword, "Box " + tag);
    }

    /** Starts the app logged in, taps the box on the list and waits for the box screen. */
    App open(String tag) throws Exception {
        // Resets the app first, so a second open in the same test (as in b5) starts again from
        // launch rather than from the current screen.
        App.reset();
        SharedUtil.getInstance().writeLoginInfo("gw_" + tag, "pw123456");
        App app = App.launch();
        app.waitFor(BoxListActivity.class, 8000);
        app.clickText("Box " + tag);
        app.waitFor(BoxDetailActivity.class, 5000);
        // Gives the box screen's first round of requests and replies time to finish before any
        // test reads tiles or the shared constants.
        app.settle(3000);
        return app;
    }

    /** Lets this much time pass on the app's main-thread clock (its delayed messages and 20 s request timers). */
    static void pass(App app, long millis) throws Exception {
        // Robolectric's paused main looper runs only the delayed messages that fall due inside the
        // advanced window. settle then lets the work those messages post run through.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        app.settle(1000);
    }

    /** The row of this list (or tile of this grid) that shows this text. */
    static View row(App app, int listId, String text) {
        // Finds the first TextView under the list whose text equals the given text. It then climbs
        // parents until the next parent is the list itself, so the result is the row's root view
        // and the caller can reach its other children by id. The result is null when no view shows
        // the text.
        View v = find(app.current().findViewById(listId), text);
        while (v != null && ((View) v.getParent()).getId() != listId) {
            v = (View) v.getParent();
        }
        return v;
    }

    static View tile(App app, String name) {
        return row(app, R.id.gv_device, name);
    }

    /**
     * Depth-first search in child order, returning the first match. contentEquals compares
     * characters, so styled text with the same characters still matches.
     */
    private static View find(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }


    static void popup(App app, int id) throws Exception {
        // Clicks a view inside the popup window shown most recently, as tracked by Robolectric's
        // shadow application, so the popup must already be open.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id).performClick();
        app.settle(300);
    }

    static String status(App app, String name) {
        // Reads the device_status text on the grid tile whose name is shown. For example, the pH
        // tile seeded with 7.2 gives "7.2".
        return ((TextView) tile(app, name).findViewById(R.id.device_status)).getText().toString();
    }

    static String alarmRule(String address, String op, double threshold) {
        // Builds one alarm rule for the tank, with a single trigger on the channel's sensorvalue
        // that compares it with op and threshold. The threshold is joined as a Java double, so 8.0
        // appears as 8.0 in the JSON.
        return "{\"title\":\"alarm\",\"place\":\"" + PLACE + "\",\"enabled\":1,\"repeat_type\":0,\"weekdays\":127,"
                + "\"pns_priority\":1,\"user_tag\":\"" + address + "\",\"user_data\":{\"start\":\"00:00\",\"end\":\"23:59\"},"
                + "\"timeline\":[[0,1440]],\"enabled_notifications\":[\"pns\"],\"triggers\":{\"" + address + "\":"
                + "[{\"field\":\"sensorvalue\",\"op\":\"" + op + "\",\"duration\":0,\"threshold\":" + threshold + "}]},\"commands\":[]}";
    }

    @Test
    public void b5ConnectLoadsTheBoxAndReportsAWrongPasswordAndALostConnection() throws Exception {
        seed("b5", 1, "secret");
        box.seed(box.rules, alarmRule(ph, ">", 8.0));
        box.seed(box.cameras, "{\"uid\":\"CAMB5\",\"password\":\"cam\",\"title\":\"Cam\"}");
        App app = open("b5");
        // The aquarium the box screen selected is seed's tank.
        assertEquals("Tank", SystemConstant.currentAquariumBean.getTitle());
        assertEquals("7.2", status(app, "pH"));
        // The Temp channel was added with 255 and is shown as 25.5℃.
        assertEquals("25.5℃", status(app, "Temp"));
        // The camera seeded on the box reaches the app's camera map under its uid.
        assertNotNull(SystemConstant.cameraBeanHashMap.get("CAMB5"));
        // The ">" 8.0 rule for pH ends up as the alarm condition's getBelowValue for that address.
        assertEquals(8.0, DeviceConstant.alarmConditionBeanHashMap.get(ph).getBelowValue(), 0);
        // Loading the box sends a GetTimeZone request.
        assertNotNull(box.lastRequest("SystemManager.GetTimeZone"));

        // the box stops answering: the next request times out after 20 s
        box.answering = false;
        // With the box silent, tapping the Light switch sends a request that is never answered.
        tile(app, "Light").findViewById(R.id.rl_left).performClick();
        // Passing 20 s fires that request's timer, which brings up the disconnect dialog.
        pass(app, 20000);
        assertTrue(app.texts().contains(app.current().getString(R.string.dialog_content_disconnect)));

        // A second account whose cloud copy of the box holds "wrong" while the box expects
        // "secret". Connecting to it must show the username or password error.
        seed("b5w", 1, "wrong");
        app = open("b5w");
        assertTrue(app.texts().contains(app.current().getString(R.string.activity_box_detail_username_error)));
    }

    @Test
    public void b6TilesFollowTheBoxAndSwitchTheLightAndFeeder() throws Exception {
        seed("b6", 1, "secret");
        box.seed(box.rules, alarmRule(ph, ">", 8.0));
        App app = open("b6");
        // The box reports 262 for the temperature channel, and the tile follows it as 26.2℃.
        box.reading(temp, 262);
        assertTrue(app.waitForText("26.2℃", 3000));

        // Notes the request count so that awaitRequest looks only at requests made after the tap.
        int n = box.requests.size();
        tile(app, "Light").findViewById(R.id.rl_left).performClick();
        // Switching the light on sends DeviceManager.Control with value 255.
        assertEquals(255.0, ((Number) box.awaitRequest("DeviceManager.Control", n, 3000).get("value")).doubleValue(), 0);
        assertTrue(app.waitForText(app.current().getString(R.string.status_open), 3000));
        Map<String, Object> channel = box.channels.get(light);
        // The box's own channel record now holds the new basicvalue.
        assertEquals(255.0, ((Number) channel.get("basicvalue")).doubleValue(), 0);
        tile(app, "Feeder").findViewById(R.id.detech_bottom).performClick();
        assertTrue(app.waitForText(app.current().getString(R.string.status_feed), 3000));

        // A pH of 8.6 crosses the rule's 8.0 threshold, so the screen shows the pH alarm text.
        box.reading(ph, 8.6);
        assertTrue(app.waitForText("pH" + app.current().getString(R.string.activity_box_detail_dialog_alarm), 3000));
    }

    @Test
    public void b7CompanyModeListsAddsRenamesAndDeletesAquariums() throws Exception {
        // Level 2 makes this a company account, whose box screen shows the lv_aquariums list.
        seed("b7", 2, "secret");
        App app = open("b7");
        assertTrue(app.texts().contains("Tank"));
        ViewGroup list = (ViewGroup) app.current().findViewById(R.id.lv_aquariums);
        // The list's last child carries the add layout, below the aquarium rows.
        list.getChildAt(list.getChildCount() - 1).findViewById(R.id.rl_addlayout).performClick();
        app.waitFor(PlaceModifyActivity.class, 3000);
        app.type(R.id.et_aqname, "Reef");
        app.toolbarMenu(R.id.action_sure_aquarium);
        app.waitFor(BoxDetailActivity.class, 3000);
        assertTrue(app.waitForText("Reef", 3000));
        // Index 1 is the new place, after seed's tank at index 0. The same map object is checked
        // again after the rename.
        Map<String, Object> reef = box.places.get(1);
        assertEquals("Reef", reef.get("title"));

        // Edit mode shows each row's modify and delete views, which the next steps tap.
        app.toolbarMenu(R.id.action_edit_aquarium);
        row(app, R.id.lv_aquariums, "Reef").findViewById(R.id.modify_setting).performClick();
        app.settle(300);
        app.type(R.id.et_name, "Reef two");
        app.clickText(app.current().getString(R.string.sure));
        assertTrue(app.waitForText("Reef two", 3000));
        assertEquals("Reef two", reef.get("title"));

        row(app, R.id.lv_aquariums, "Reef two").findViewById(R.id.modify_delete).performClick();
        app.settle(300);
        app.clickText(app.current().getString(R.string.sure));
        app.settle(1000);
        // Only seed's tank is left after the delete.
        assertEquals(1, box.places.size());
        assertTrue(!app.texts().contains("Reef two"));
    }

    @Test
    public void b8AddsDeletesRemovesAFailedNodeAndRenamesDevices() throws Exception {
        seed("b8", 1, "secret");
        // The Heater is added through addNearby rather than addChannel; the test takes its address
        // from it so it can press the device's button later.
        String heater = (String) box.addNearby(6, "Heater", 23, 0).get("address");
        Map<String, Object> old = box.channels.get(feeder);
        // Marking the feeder's channel as failed is what lets the popup offer tv_delete_fail
        // further down.
        old.put("failed", true);
        Map<String, Object> lit = box.channels.get(light);
        // The light's user_tag is what the replace step must move onto the plug.
        lit.put("user_tag", "Light Switch");
        // The plug is the switch that BindSwitchActivity lists as a replacement.
        Map<String, Object> plug = box.addChannel(8, "Plug", 23, 0, PLACE);
        App app = open("b8");
        app.click(R.id.more_column);
        GridView more = (GridView) app.current().findViewById(R.id.gv_more);
        // Item 0 of the More grid opens the device list (lv_device_item) that the rest of this
        // test works on.
        more.performItemClick(more.getChildAt(0), 0, 0);
        app.settle(300);

        // add: the device is reset (excluded), then included, then put in the tank
        app.toolbarMenu(R.id.action_add_aquarium);
        popup(app, R.id.btn_add_device);
        assertTrue(app.waitForText(app.current().getString(R.string.activity_box_detail_add_first), 3000));
        // The first press, made while the box is excluding, resets the device.
        box.press(heater);
        assertTrue(app.waitForText(app.current().getString(R.string.activity_box_detail_reset), 3000));
        // Three seconds must pass before the box receives StartInclude.
        pass(app, 3000);
        assertNotNull(box.awaitRequest("DeviceManager.StartInclude", 0, 3000));
        // The second press includes the device, and the app then puts it in the tank.
        box.press(heater);
        app.until(App::toast, app.current().getString(R.string.add_device_success), 5000);
        Map<String, Object> added = box.channels.get(heater);
        assertEquals(PLACE, added.get("place"));
        assertTrue(app.texts().contains("Heater"));

        // delete: exclusion while the user presses the device's button
        app.toolbarMenu(R.id.action_edit_aquarium);
        row(app, R.id.lv_device_item, "Heater").findViewById(R.id.iv_delete_device).performClick();
        popup(app, R.id.tv_delete);
        assertTrue(app.waitForText(app.current().getString(R.string.activity_box_detail_add_first), 3000));
        box.press(heater);
        app.until(App::toast, app.current().getString(R.string.remove_device_success), 3000);
        assertTrue(!box.channels.containsKey(heater) && !app.texts().contains("Heater"));

        // a failed node is removed without its button
        row(app, R.id.lv_device_item, "Feeder").findViewById(R.id.iv_delete_device).performClick();
        // Clears earlier toasts, because the expected toast text is the same as that of the Heater
        // removal just before.
        ShadowToast.reset();
        popup(app, R.id.tv_delete_fail);
        app.until(App::toast, app.current().getString(R.string.remove_device_success), 3000);
        // old still holds the feeder's address after the box drops the channel.
        assertTrue(!box.channels.containsKey(old.get("address")) && !app.texts().contains("Feeder"));

        // the light's function moves to another switch
        row(app, R.id.lv_device_item, "Light").findViewById(R.id.iv_delete_device).performClick();
        popup(app, R.id.tv_replace_device);
        app.waitFor(BindSwitchActivity.class, 3000);
        row(app, R.id.lv_switch, "Plug").findViewById(R.id.rl_bg).performClick();
        app.clickText(app.current().getString(R.string.sure));
        app.waitFor(BoxDetailActivity.class, 3000);
        // The light's user_tag now sits on the plug's channel.
        assertEquals("Light Switch", plug.get("user_tag"));

        // rename
        row(app, R.id.lv_device_item, "Light").findViewById(R.id.iv_modify_device).performClick();
        app.type(R.id.et_name, "Lamp");
        app.clickText(app.current().getString(R.string.sure));
        assertTrue(app.waitForText("Lamp", 3000));
        Map<String, Object> lamp = box.channels.get(light);
        // Renaming writes the new name into the box's channel record for the light.
        assertEquals("Lamp", lamp.get("name"));
    }

    static Object field(Object o, String name) throws Exception {
        // getDeclaredField looks only at the runtime class of o, so a field declared in a
        // superclass is not found.
        java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /** Taps the drawer's hub settings row. */
    static void hubSettings(App app) throws Exception {
        // The drawer row is found by its shown title and clicked as a whole row.
        row(app, R.id.left_menu, app.current().getString(R.string.boxdetail_leftmenu_hub_setting)).performClick();
        app.waitFor(HubSettingActivity.class, 3000);
    }

    @Test
    public void b9HubSettingsShowInfoChangeThePasswordUpdateResetAndReboot() throws Exception {
        seed("b9", 1, "secret");
        App app = open("b9");
        hubSettings(app);
        // The version text and the two free-space figures come from the box's system information.
        assertTrue(app.waitForText("V1", 3000));
        assertTrue(app.texts().contains("3480 free") && app.texts().contains("40960 free"));

        // the new password goes to the box, then to the cloud's copy of the box
        app.click(R.id.rl_modify_password);
        // type returns the App, which lets the three fields be filled in one chain.
        app.type(R.id.et_old_password, "secret").type(R.id.et_new_password, "fresh1").type(R.id.et_new_password_sure, "fresh1");
        app.clickText(app.current().getString(R.string.sure));
        app.waitFor(BoxDetailActivity.class, 3000);
        assertEquals("fresh1", box.password);
        // The cloud's stored copy of the box password is changed too, not just the box's.
        assertEquals("fresh1", CloudServer.boxes(CloudServer.user("gw_b9")).get(0).password);

        // firmware update: offered by the cloud, downloaded by the box with its progress, checked, confirmed
        String offered = CloudAccounts.hubVersion;
        CloudAccounts.hubVersion = "V0.9.9";
        try {
            // an older firmware than the box's 1.0.0 is not offered
            hubSettings(app);
            app.click(R.id.rl_hub_update);
            // V0.9.9 is older than the box's 1.0.0, so the app reports that the newest firmware is
            // already installed.
            app.until(App::toast, app.current().getString(R.string.this_is_newest_harmware_version));
            CloudAccounts.hubVersion = "V1.2.0";
            app.click(R.id.rl_hub_update);
            assertTrue(app.waitForText(app.current().getString(R.string.activity_hub_setting_new_firmware_sure), 3000));
            Activity hub = app.current();
            app.clickText(hub.getString(R.string.sure));
            assertTrue(app.waitForText(hub.getString(R.string.activity_hub_setting_firmware_upgrade_sure), 5000));
            // Reads the progress dialog's progress through two reflective steps; 100 means the
            // download was reported as complete.
            assertEquals(100, field(field(hub, "mProgress"), "progress"));
            app.clickText(hub.getString(R.string.sure));
        } finally {
            CloudAccounts.hubVersion = offered;
        }
        assertTrue(app.waitForText(app.current().getString(R.string.activity_box_detail_reboot_soon), 3000));
        // The box stores the offered version without its leading V.
        assertEquals("1.2.0", box.system.get("firmware_version"));
        app.clickText(app.current().getString(R.string.sure));
        // Confirming the reboot notice returns the app to the box list.
        app.waitFor(BoxListActivity.class, 3000);

        // factory reset: the Z-Wave network is emptied and the box restarts
        app.clickText("Box b9");
        app.waitFor(BoxDetailActivity.class, 3000);
        assertTrue(app.waitForText("Light", 5000));
        hubSettings(app);
        app.click(R.id.rl_reset);
        app.clickText(app.current().getString(R.string.sure));
        assertTrue(app.waitForText(app.current().getString(R.string.activity_box_detail_reboot_soon), 3000));
        // A factory reset leaves the box with no channels at all.
        assertTrue(box.channels.isEmpty());
        app.clickText(app.current().getString(R.string.sure));

        // reboot from the More grid
        app.clickText("Box b9");
        app.waitFor(BoxDetailActivity.class, 3000);
        app.click(R.id.more_column);
        GridView more = (GridView) app.current().findViewById(R.id.gv_more);
        // Item 1 of the More grid is the reboot action.
        more.performItemClick(more.getChildAt(1), 1, 1);
        app.clickText(app.current().getString(R.string.sure));
        assertTrue(app.waitForText(app.current().getString(R.string.activity_box_detail_reboot_soon), 3000));
        // Reboot is sent to the box as a shell script request whose cmdline is "reboot".
        assertEquals("reboot", box.lastRequest("SystemManager.ExecuteShellScript").get("cmdline"));
    }
}
