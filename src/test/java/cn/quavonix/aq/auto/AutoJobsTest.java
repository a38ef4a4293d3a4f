/*
 * Drives the app's Auto tab end to end under AppRunner. Each test may first set seedOnOpen, then
 * calls open, which seeds an account and a Gateway.Box with one tank and three channels, launches
 * the app and waits until the rule, scene and schedule lists have loaded. Tests act through App
 * taps, typing and toolbar menus, then check both the screen and the box's rules, scenes,
 * schedules and channels lists, read as maps and lists through item. The helpers find controls by
 * the title shown in a list row (inRow) and reach private views by reflection (the add popup, the
 * drag-sort drop listener). open must come before any helper that uses box or the channel
 * addresses.
 */
package cn.quavonix.aq.auto;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mobeta.android.dslv.DragSortListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Consumer;

import cn.quavonix.aq.App;
import cn.quavonix.aq.AppRunner;
import cn.quavonix.aq.R;
import cn.quavonix.aq.bean.AquariumBean;
import cn.quavonix.aq.util.SharedUtil;
import cn.quavonix.aq.util.SystemConstant;
import cn.quavonix.aq.view.activity.AddActionActivity;
import cn.quavonix.aq.view.activity.BoxDetailActivity;
import cn.quavonix.aq.view.activity.PushMessageSettingAcitivity;
import cn.quavonix.aq.view.activity.RuleActivity;
import cn.quavonix.aq.view.activity.SceneActivity;
import cn.quavonix.aq.view.activity.ScheduleActivity;
import cn.quavonix.aq.view.activity.SmsPushMessageActivity;
import cn.quavonix.aq.view.activity.TelPushMessageActivity;
import cn.quavonix.standin.CloudServer;
import cn.quavonix.standin.Gateway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Automation jobs C1-C6: from SplashActivity, logged in with a seeded account whose box holds one tank, the Auto tab. */
@RunWith(AppRunner.class)
public class AutoJobsTest {

    /**
     * Place id that open registers on the box; every seeded channel, rule, scene and schedule body
     * names it, and open waits until AquariumBean.findAquariumById finds it.
     */
    static final String PLACE = "SN0521_AAAAAAAAAAAAAAAAAAAA";
    /**
     * Set anew by each open call: the box whose lists the tests assert on, and the addresses the
     * box returns for the pH, temperature and light channels, which triggers and commands target.
     */
    Gateway.Box box;
    String ph, temp, light;
    /** Rules, scenes and schedules a test puts on its box before the app opens it. */
    Consumer<Gateway.Box> seedOnOpen = b -> { };

    /** Seeds an account with one box (pH, temperature and a light switch in one tank), starts the app and opens the Auto tab. */
    App open(String name) throws Exception {
        // The test name makes the username and box uid differ per test (auto_c1, B5XAUTOC1), so no
        // two tests share records.
        CloudServer.User user = CloudServer.addUser("auto_" + name, "pw123456", name, 1);
        box = Gateway.addBox("B5XAUTO" + name.toUpperCase(), "secret");
        box.addPlace(PLACE, "Tank");
        // Each addChannel result is read as a map whose address entry keys the channel in
        // triggers, commands and SystemConstant.deviceBeanHashMap.
        ph = (String) box.addChannel(2, "pH", 100, 7, PLACE).get("address");
        temp = (String) box.addChannel(3, "Temp", 11, 250, PLACE).get("address");
        light = (String) box.addChannel(4, "Light", 23, 0, PLACE).get("address");
        CloudServer.addBox(user, box.uid, "admin", "secret", "Tank box");
        // Seeding runs after the channels exist, so the lambda can use light, and before launch,
        // so the app's first fetch already returns the seeded records.
        seedOnOpen.accept(box);
        App.reset();
        // With a stored login and last-connected box the launch goes straight on to
        // BoxDetailActivity, which is awaited next.
        SharedUtil.getInstance().writeLoginInfo(user.username, "pw123456");
        SharedUtil.getInstance().writeLastConnect(box.uid);
        // Keeps the identity of the list from before launch; the wait below passes only once the
        // app has replaced it with a newly fetched list, so a list left over from an earlier test
        // cannot satisfy it.
        Object fresh = SystemConstant.ruleList;
        App app = App.launch();
        app.waitFor(BoxDetailActivity.class, 10000);
        // the rules the box screen asks for have come before the Auto tab asks again
        app.until(() -> AquariumBean.findAquariumById(PLACE) != null && SystemConstant.deviceBeanHashMap != null
                && SystemConstant.deviceBeanHashMap.containsKey(light) && SystemConstant.ruleList != fresh, true);
        // Same identity check for the Auto tab: tapping it fetches the rules again, and waiting
        // for a new list object keeps the box screen's earlier response from being taken for the
        // tab's.
        Object rules = SystemConstant.ruleList;
        app.tap(R.id.auto_column);
        app.until(() -> SystemConstant.sceneList != null && SystemConstant.scheduleList != null && SystemConstant.ruleList != rules, true);
        // Gives the tab's lists time to render before a test reads texts.
        app.settle(300);
        return app;
    }

    /**
     * Builds a rule body for Gateway.Box.seed: repeat_type 0 on all days (weekdays 127), no
     * triggers, and one commands group setting this address's sensorvalue to 255.
     */
    static String rule(String title, int enabled, String light) {
        return "{\"title\":\"" + title + "\",\"enabled\":" + enabled + ",\"repeat_type\":0,\"weekdays\":127,\"place\":\"" + PLACE
                + "\",\"pns_priority\":1,\"user_tag\":\"\",\"user_data\":{\"start\":\"00:00\",\"end\":\"23:59\"},"
                + "\"timeline\":[[0,1440],[1440,2880]],\"enabled_notifications\":[\"pns\"],"
                + "\"triggers\":{},\"commands\":[{\"type\":\"commands\",\"order\":1,\"commands\":"
                + "[{\"order\":1,\"field\":\"sensorvalue\",\"value\":255,\"address\":\"" + light + "\"}]}]}";
    }

    /**
     * Scene body with a single command setting the address's sensorvalue to 255 and no
     * notifications.
     */
    static String scene(String title, String light) {
        return "{\"title\":\"" + title + "\",\"icon_name\":\"icon_scene\",\"place\":\"" + PLACE + "\",\"pns_priority\":1,"
                + "\"enabled_notifications\":[],\"commands\":[{\"order\":1,\"field\":\"sensorvalue\",\"value\":255,\"address\":\"" + light + "\"}]}";
    }

    /**
     * Schedule body at 07:30 whose single command runs the scene with this id; sceneId has to come
     * from an earlier seed of that scene, as in c1 and c4.
     */
    static String schedule(String title, String sceneId) {
        return "{\"title\":\"" + title + "\",\"enabled\":1,\"pns_priority\":1,\"place\":\"" + PLACE + "\",\"icon_data\":\"icon_data\","
                + "\"icon_type\":\"icon_type\",\"time\":\"07:30\",\"enabled_notifications\":[],"
                + "\"commands\":[{\"type\":\"scene\",\"order\":1,\"id\":\"" + sceneId + "\"}],\"timeline\":[[0,1440]]}";
    }

    @Test
    public void c1TabsListWhatTheGatewayHoldsAndEditModeShowsModifyAndDelete() throws Exception {
        seedOnOpen = b -> {
            // The scene is seeded first because the schedule body needs its id.
            String scene = (String) b.seed(b.scenes, scene("Bright", light)).get("id");
            b.seed(b.rules, rule("Morning", 1, light));
            b.seed(b.schedules, schedule("Wake", scene));
        };
        App app = open("c1");
        assertTrue(app.texts().contains("Morning"));
        app.tap(R.id.table2_column);
        assertTrue(app.texts().contains("Wake"));
        app.tap(R.id.table3_column);
        assertTrue(app.texts().contains("Bright"));
        app.tap(R.id.table1_column);
        // Outside edit mode a rule row shows its switch; the edit menu swaps it for the modify and
        // delete controls.
        assertTrue(inRow(app, "Morning", R.id.fcb_control).isShown());
        app.toolbarMenu(R.id.action_edit_auto);
        assertTrue(inRow(app, "Morning", R.id.tv_modify).isShown());
        assertTrue(inRow(app, "Morning", R.id.tv_delete).isShown());
        assertFalse(inRow(app, "Morning", R.id.fcb_control).isShown());
    }

    @Test
    public void c2AddARuleThroughTheWizardAndEditIt() throws Exception {
        App app = open("c2");
        addFromPopup(app, R.id.btn_add_rule);
        Activity wizard = app.waitFor(RuleActivity.class, 5000);
        // Step 1: a pH trigger above 8.5; the right button then moves on to the actions step.
        trigger(app, "pH", "8.5");
        app.tap(R.id.bt_rule_right);
        addAction(app, R.id.rule_add_action, 0, null);      // the light, open
        // Position -1 picks the last row of the action list, the wait, and the seconds are typed
        // instead of ticking open.
        addAction(app, R.id.rule_add_action, -1, "5");      // wait 5 s
        DragSortListView list = (DragSortListView) wizard.findViewById(R.id.dslv_action);
        // The drop listener is private in DragSortListView, so the drop is called directly: moving
        // item 1 to 0 puts the wait ahead of the light, which the later check that command 0 is a
        // sleep with order 1 relies on.
        dropListener(list).drop(1, 0);                      // the wait first
        app.settle(300);
        app.tap(R.id.bt_rule_right);
        app.type(R.id.et_rule_name, "Night pH");
        ((CompoundButton) app.find(R.id.cb_push_message)).setChecked(false);
        app.tap(R.id.rb_week);
        // Unticking days 0, 2, 4, 5 and 6 leaves week1 and week3, saved as weekdays 5.
        for (int day : new int[]{0, 2, 4, 5, 6}) {
            ((CompoundButton) app.find(WEEK[day])).setChecked(false);
        }
        // 08:00 and 20:30 are minutes 480 and 1230 of a day.
        pickTime(app, R.id.iv_weekly_start_time_setting, 8, 0);
        pickTime(app, R.id.iv_weekly_end_time_setting, 20, 30);
        app.tap(R.id.bt_rule_right);
        app.waitFor(BoxDetailActivity.class, 5000);
        // c2 seeds no rule, so the new one is at index 0.
        Map<?, ?> rule = item(box.rules, 0);
        assertEquals("Night pH", rule.get("title"));
        assertEquals(1, rule.get("enabled"));
        assertEquals(2, rule.get("repeat_type"));
        assertEquals(1 + 4, rule.get("weekdays"));          // Monday and Wednesday
        // Each chosen day is offset by 1440 minutes per day index: week1 gives 1440+480 = 1920 to
        // 1440+1230 = 2670, and week3 gives 3*1440+480 = 4800 to 5550; sorted makes the check
        // independent of the order the app sends.
        assertEquals("[[1920,2670],[4800,5550]]", sorted(rule.get("timeline")));
        assertEquals("[]", String.valueOf(rule.get("enabled_notifications")));
        // Triggers are keyed by channel address, each holding a list of conditions; the default
        // cb_above kind is saved as op >.
        Map<?, ?> condition = item((List<?>) ((Map<?, ?>) rule.get("triggers")).get(ph), 0);
        assertEquals(">", condition.get("op"));
        assertEquals(8.5, ((Number) condition.get("threshold")).doubleValue(), 0);
        List<?> commands = (List<?>) rule.get("commands");
        // After the drop the sleep is command 0 with order 1, and the light's commands group is
        // command 1.
        assertEquals("sleep", item(commands, 0).get("type"));
        assertEquals(1, item(commands, 0).get("order"));
        Map<?, ?> action = item((List<?>) item(commands, 1).get("commands"), 0);
        assertEquals(light, action.get("address"));
        assertEquals(255.0, ((Number) action.get("value")).doubleValue(), 0);

        app.toolbarMenu(R.id.action_edit_auto);
        clickInRow(app, "Night pH", R.id.tv_modify);
        app.waitFor(RuleActivity.class, 5000);
        // Two taps pass the already filled trigger and action steps to reach the naming step.
        app.tap(R.id.bt_rule_right);
        app.tap(R.id.bt_rule_right);
        app.type(R.id.et_rule_name, "Night pH 2");
        app.tap(R.id.rb_always);                            // straight from weekly
        app.tap(R.id.bt_rule_right);
        app.waitFor(BoxDetailActivity.class, 5000);
        assertEquals("Night pH 2", item(box.rules, 0).get("title"));
        assertEquals(0, item(box.rules, 0).get("repeat_type"));
        // The rule keeps its id, so the edit changed the existing record instead of adding a new
        // one.
        assertEquals(rule.get("id"), item(box.rules, 0).get("id"));
        // The list refreshes only after the box answers, so the new title is awaited rather than
        // asserted at once.
        app.until(() -> app.texts().contains("Night pH 2"), true);
    }

    @Test
    public void c3EnableDisableDeleteARuleAndShowItsInfo() throws Exception {
        seedOnOpen = b -> b.seed(b.rules, rule("Feed", 1, light));
        App app = open("c3");
        switchInfoAndDelete(app, box.rules, "Feed");
    }

    @Test
    public void c4AddEditRunAndDeleteScenes() throws Exception {
        // A one-element array lets the seed lambda hand the scene id back to the test body.
        String[] dusk = new String[1];
        seedOnOpen = b -> {
            dusk[0] = (String) b.seed(b.scenes, scene("Dusk", light)).get("id");
            b.seed(b.schedules, schedule("Dusk timer", dusk[0]));
            String rule = rule("Dusk rule", 1, light);
            // 12 is the length of "commands":[ so the index lands just past the first such
            // bracket, which in rule() opens the outer command list; the scene command is inserted
            // as its first entry.
            int commands = rule.indexOf("\"commands\":[") + 12;
            rule = rule.substring(0, commands) + "{\"type\":\"scene\",\"order\":2,\"id\":\"" + dusk[0] + "\"}," + rule.substring(commands);
            b.seed(b.rules, rule);
        };
        App app = open("c4");
        addFromPopup(app, R.id.btn_add_scene);
        app.waitFor(SceneActivity.class, 5000);
        app.type(R.id.et_scene_name, "Evening");
        addAction(app, R.id.scene_add_action, 0, null);
        app.toolbarMenu(R.id.add_scene);
        app.waitFor(BoxDetailActivity.class, 5000);
        // Index 1 because the seeded Dusk scene is at 0.
        Map<?, ?> evening = item(box.scenes, 1);
        assertEquals("Evening", evening.get("title"));
        assertEquals(light, item((List<?>) evening.get("commands"), 0).get("address"));

        // the name typed before adding another action is the one saved
        app.tap(R.id.table3_column);
        app.toolbarMenu(R.id.action_edit_auto);
        clickInRow(app, "Evening", R.id.tv_modify);
        app.waitFor(SceneActivity.class, 5000);
        app.type(R.id.et_scene_name, "Evening 2");
        addAction(app, R.id.scene_add_action, 0, null);
        app.toolbarMenu(R.id.add_scene);
        app.waitFor(BoxDetailActivity.class, 5000);
        assertEquals("Evening 2", item(box.scenes, 1).get("title"));

        // Edit mode is still on after the save, so the delete control is showing.
        clickInRow(app, "Dusk", R.id.tv_delete);
        app.tap(R.id.bt_positive);
        // Deleting the scene also removes the schedule that ran it and the rule's scene command,
        // leaving Evening 2 as the only scene.
        app.until(() -> box.scenes.size() == 1 && box.schedules.isEmpty() && !String.valueOf(item(box.rules, 0).get("commands")).contains(dusk[0]), true);

        // A second tap of the edit menu leaves edit mode, where a scene row shows its run and info
        // controls.
        app.toolbarMenu(R.id.action_edit_auto);
        clickInRow(app, "Evening 2", R.id.tv_control);
        // The run is confirmed first in the app's device map and then in the box's channel record,
        // both at the 255 the scene's command sets.
        app.until(() -> SystemConstant.deviceBeanHashMap.get(light).getSensorvalue() == 255, true);
        assertEquals(255.0, ((Number) ((Map<?, ?>) ((Map<?, ?>) box.channels).get(light)).get("sensorvalue")).doubleValue(), 0);
        assertEquals(app.current().getString(R.string.scene_enable), App.toast());
        clickInRow(app, "Evening 2", R.id.tv_info);
        assertTrue(app.texts().contains(app.current().getString(R.string.auto_info_title)));
    }

    @Test
    public void c5AddSchedulesForADeviceAndASceneEditSwitchAndDeleteThem() throws Exception {
        String[] party = new String[1];
        seedOnOpen = b -> party[0] = (String) b.seed(b.scenes, scene("Party", light)).get("id");
        App app = open("c5");
        addFromPopup(app, R.id.btn_add_schedule);
        app.waitFor(AddActionActivity.class, 5000);
        // Row 0 of the action list is the light and row 1 the seeded scene Party, as the saved
        // schedules below show.
        clickItem(app, R.id.lv_actions, 0);
        app.waitFor(ScheduleActivity.class, 5000);
        app.type(R.id.et_schedule_name, "Lamp on");
        app.tap(R.id.rb_open);
        ((CompoundButton) app.find(R.id.cb_enable)).setChecked(true);
        ((CompoundButton) app.find(R.id.week1)).setChecked(true);
        ((NumberPicker) app.find(R.id.hour_picker)).setValue(7);
        ((NumberPicker) app.find(R.id.minute_picker)).setValue(30);
        app.toolbarMenu(R.id.schedule_add_action);
        app.waitFor(BoxDetailActivity.class, 5000);
        Map<?, ?> lamp = item(box.schedules, 0);
        assertEquals("07:30", lamp.get("time"));
        assertEquals(1, lamp.get("enabled"));
        // week1 alone gives the whole of day index 1, minutes 1440 to 2880.
        assertEquals("[[1440,2880]]", sorted(lamp.get("timeline")));
        Map<?, ?> action = item((List<?>) item((List<?>) lamp.get("commands"), 0).get("commands"), 0);
        assertEquals(light, action.get("address"));
        assertEquals(255.0, ((Number) action.get("value")).doubleValue(), 0);

        addFromPopup(app, R.id.btn_add_schedule);
        app.waitFor(AddActionActivity.class, 5000);
        clickItem(app, R.id.lv_actions, 1);
        app.waitFor(ScheduleActivity.class, 5000);
        app.type(R.id.et_schedule_name, "Party time");
        ((CompoundButton) app.find(R.id.week2)).setChecked(true);
        app.toolbarMenu(R.id.schedule_add_action);
        app.waitFor(BoxDetailActivity.class, 5000);
        Map<?, ?> command = item((List<?>) item(box.schedules, 1).get("commands"), 0);
        assertEquals("scene", command.get("type"));
        assertEquals(party[0], command.get("id"));

        // a schedule another phone has deleted: the box refuses the switch, which is reported and put back
        List<Object> schedules = (List) box.schedules;
        // Without its record the box refuses the switch; the failure toast is awaited and the
        // record is then put back at index 0 for the later steps.
        Object gone = schedules.remove(0);
        clickInRow(app, "Lamp on", R.id.fcb_control);
        app.until(App::toast, app.current().getString(R.string.schedule_disable_failed));
        schedules.add(0, gone);

        // rename leaves edit mode on, so the modify control is shown in the next step.
        rename(app, R.id.table2_column, "Lamp on", ScheduleActivity.class, R.id.et_schedule_name, R.id.schedule_add_action, "Lamp on 2");
        assertEquals("Lamp on 2", item(box.schedules, 0).get("title"));
        // closing the lamp in an edit that is left unsaved changes nothing
        clickInRow(app, "Lamp on 2", R.id.tv_modify);
        app.waitFor(ScheduleActivity.class, 5000);
        // Close is chosen and the screen is left unsaved; the info dialog below must still
        // describe the device as opening.
        app.tap(R.id.rb_close);
        app.current().onBackPressed();
        app.waitFor(BoxDetailActivity.class, 5000);
        // Toggles edit mode off so the info control is shown.
        app.toolbarMenu(R.id.action_edit_auto);
        clickInRow(app, "Lamp on 2", R.id.tv_info);
        String lampName = SystemConstant.deviceBeanHashMap.get(light).getName();
        // The expected text is the format string filled with the device name the app holds for the
        // light.
        assertTrue(app.texts().contains(String.format(app.current().getString(R.string.format_schedule_info_device_open), lampName)));
        app.tap(R.id.bt_positive);
        // Once Lamp on 2 is deleted, Party time moves to index 0.
        switchInfoAndDelete(app, box.schedules, "Lamp on 2");
        assertEquals("Party time", item(box.schedules, 0).get("title"));
    }

    @Test
    public void c6AnAlertsPriorityOpensThePushSmsAndPhoneSettingsItNeeds() throws Exception {
        App app = open("c6");
        addFromPopup(app, R.id.btn_add_scene);
        Activity scene = app.waitFor(SceneActivity.class, 5000);
        // Normal priority leads to the push settings screen; leave finishes it and checks that the
        // same scene screen instance comes back.
        setPriority(app, R.id.rb_normal);
        leave(app, PushMessageSettingAcitivity.class, scene);
        // With the Xin status written for this box, important priority leads to the SMS screen.
        SharedUtil.getInstance().writeXinStatus(true, box.uid);
        setPriority(app, R.id.rb_important);
        leave(app, SmsPushMessageActivity.class, scene);
        setPriority(app, R.id.rb_high_important);
        leave(app, TelPushMessageActivity.class, scene);
        // With the tel status written too, high importance opens no screen and the label shows its
        // short text.
        SharedUtil.getInstance().writeTelStatus(true, box.uid);
        setPriority(app, R.id.rb_high_important);
        assertEquals(scene, app.current());
        assertEquals(scene.getString(R.string.priority_high_important_simple), ((TextView) scene.findViewById(R.id.tv_priority)).getText().toString());
    }

    @Test
    public void ruleValidationRefusesMissingStepsEmptyOrUsedNamesAndEndBeforeStartThenSavesAnEveryDayWindow() throws Exception {
        seedOnOpen = b -> b.seed(b.rules, rule("Taken", 1, light));
        App app = open("valid");
        addFromPopup(app, R.id.btn_add_rule);
        Activity wizard = app.waitFor(RuleActivity.class, 5000);
        // Each refused step leaves a toast: no trigger, no command, an empty name, the name of the
        // seeded Taken rule, and an end time before the start.
        app.tap(R.id.bt_rule_right);
        assertEquals(wizard.getString(R.string.ruleactivity_add_triggers_first), App.toast());
        trigger(app, "Temp", "28", R.id.cb_below);
        app.tap(R.id.bt_rule_right);
        // The first tap reaches the actions step, and this second one is refused there.
        app.tap(R.id.bt_rule_right);
        assertEquals(wizard.getString(R.string.ruleactivity_add_commands_first), App.toast());
        addAction(app, R.id.rule_add_action, 0, null);
        app.tap(R.id.bt_rule_right);
        // As above: the first tap reaches the naming step, this one is refused for the empty name.
        app.tap(R.id.bt_rule_right);
        assertEquals(wizard.getString(R.string.name_can_not_empty), App.toast());
        app.type(R.id.et_rule_name, "Taken");
        app.tap(R.id.bt_rule_right);
        assertEquals(wizard.getString(R.string.name_had_used), App.toast());
        app.type(R.id.et_rule_name, "Warm");
        app.tap(R.id.rb_everyday);
        pickTime(app, R.id.iv_everyday_start_time_setting, 20, 0);
        // 20:00 to 08:00 ends before it starts within one day, which is refused.
        pickTime(app, R.id.iv_everyday_end_time_setting, 8, 0);
        app.tap(R.id.bt_rule_right);
        assertEquals(wizard.getString(R.string.activity_rule_end_above_start), App.toast());
        // The refusal happens in the app: no add request reached the box.
        assertEquals(null, box.lastRequest("RuleManager.Add"));

        pickTime(app, R.id.iv_everyday_end_time_setting, 22, 15);
        app.tap(R.id.bt_rule_right);
        // Two rules: the seeded Taken and the new one.
        app.until(() -> box.rules.size() == 2, true);
        Map<?, ?> rule = item(box.rules, 1);
        assertEquals("Warm", rule.get("title"));
        assertEquals(1, rule.get("repeat_type"));
        assertEquals(127, rule.get("weekdays"));
        // Expected every-day windows: for day d, d*1440+1200 to d*1440+1335, the minutes of 20:00
        // and 22:15; day 1 gives 2640 to 2775.
        StringBuilder days = new StringBuilder();
        for (int d = 0; d < 7; d++) {
            days.append(days.length() == 0 ? "" : ",").append("[").append(d * 1440 + 1200).append(",").append(d * 1440 + 1335).append("]");
        }
        assertEquals("[" + days + "]", sorted(rule.get("timeline")));
        Map<?, ?> condition = item((List<?>) ((Map<?, ?>) rule.get("triggers")).get(temp), 0);
        assertEquals(280.0, ((Number) condition.get("threshold")).doubleValue(), 0);   // tenths of a degree
        assertEquals("<", condition.get("op"));
        assertEquals("sensorvalue", condition.get("field"));
    }

    // ---- helpers ----

    static final int[] WEEK = {R.id.week0, R.id.week1, R.id.week2, R.id.week3, R.id.week4, R.id.week5, R.id.week6};

    /** The stand-in's record at this index (its JSON types are the stand-in's own, so read them as maps and lists). */
    static Map<?, ?> item(List<?> list, int index) {
        return (Map<?, ?>) list.get(index);
    }

    /** Switches the row's rule or schedule off and on (the box's record follows), shows its info, then deletes it in edit mode. */
    void switchInfoAndDelete(App app, List<?> records, String title) throws Exception {
        // Taken first so the final wait sees exactly one record fewer.
        int count = records.size();
        // Switches off then on; the target record must be at index 0 of records.
        for (int enabled : new int[]{0, 1}) {
            // Keeping the last toast makes each wait need a new one, so the first switch's toast
            // cannot pass the second wait.
            String toast = App.toast();
            clickInRow(app, title, R.id.fcb_control);
            app.until(() -> Integer.valueOf(enabled).equals(item(records, 0).get("enabled")) && !Objects.equals(toast, App.toast()), true);
        }
        clickInRow(app, title, R.id.tv_info);
        assertTrue(app.texts().contains(app.current().getString(R.string.auto_info_title)));
        // Closes the info dialog before entering edit mode.
        app.tap(R.id.bt_positive);
        app.toolbarMenu(R.id.action_edit_auto);
        clickInRow(app, title, R.id.tv_delete);
        app.tap(R.id.bt_positive);
        // Waits on both the box and the screen, since the list redraws only after the box answers.
        app.until(() -> records.size() == count - 1 && !app.texts().contains(title), true);
    }

    /** Renames an item through its editor, opened in edit mode on this tab, and saves it (edit mode stays on). */
    static void rename(App app, int tab, String title, Class<? extends Activity> editor, int name, int save, String newTitle) throws Exception {
        app.tap(tab);
        app.toolbarMenu(R.id.action_edit_auto);
        clickInRow(app, title, R.id.tv_modify);
        app.waitFor(editor, 5000);
        app.type(name, newTitle);
        app.toolbarMenu(save);
        app.waitFor(BoxDetailActivity.class, 5000);
    }

    /** Opens the add popup of the Auto tab and chooses one of its buttons. */
    static void addFromPopup(App app, int button) throws Exception {
        // The popup is not in the activity's view tree, so its buttons are reached through the
        // private field of the fragment tagged Auto that holds the PopupWindow.
        app.toolbarMenu(R.id.action_add_auto);
        Object auto = ((FragmentActivity) app.current()).getSupportFragmentManager().findFragmentByTag("Auto");
        Field field = auto.getClass().getDeclaredField("addAutoPopupWindow");
        field.setAccessible(true);
        app.tap(((PopupWindow) field.get(auto)).getContentView().findViewById(button));
    }

    /** Step 1 of the rule wizard: ticks the sensor's row and sets an "above" threshold. */
    static void trigger(App app, String sensor, String threshold) throws Exception {
        trigger(app, sensor, threshold, R.id.cb_above);
    }

    /** Step 1 of the rule wizard: ticks the sensor's row and sets a threshold of this kind (cb_above, cb_below). */
    static void trigger(App app, String sensor, String threshold, int kind) throws Exception {
        // The row is found by the sensor's name; the threshold and its kind are then entered and
        // bt_positive confirms them.
        clickInRow(app, sensor, R.id.rl_checkbox);
        app.type(R.id.et_trigger_value, threshold);
        ((CompoundButton) app.find(kind)).setChecked(true);
        app.tap(R.id.bt_positive);
    }

    /**
     * Adds an action through AddActionActivity (opened by this menu item): the row at this position (-1: the last, the
     * wait) opened, or a wait of these seconds.
     */
    static void addAction(App app, int menu, int position, String seconds) throws Exception {
        Activity caller = app.current();
        app.toolbarMenu(menu);
        app.waitFor(AddActionActivity.class, 5000);
        ListView list = (ListView) app.current().findViewById(R.id.lv_actions);
        // A negative position becomes the last row: with four rows it clicks row 3.
        clickItem(app, R.id.lv_actions, position < 0 ? list.getAdapter().getCount() - 1 : position);
        if (seconds == null) {
            ((CompoundButton) app.find(R.id.rb_open)).setChecked(true);
        } else {
            app.type(R.id.et_sleep, seconds);
        }
        app.tap(R.id.bt_positive);
        // The same instance must come back, so the caller was not recreated and keeps what had
        // been entered.
        assertEquals(caller, app.waitFor(caller.getClass(), 5000));
    }

    static void clickItem(App app, int listId, int position) throws Exception {
        ListView list = (ListView) app.current().findViewById(listId);
        // The row view comes from the adapter with no convertView, so the click works even before
        // the ListView lays out its rows; the position doubles as the item id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        app.settle(300);
    }

    static void pickTime(App app, int icon, int hour, int minute) throws Exception {
        app.tap(icon);
        // The tap should open a TimePickerDialog, taken as the latest dialog; updating it and
        // pressing its positive button delivers the time as a user would.
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.settle(300);
    }

    /** Opens the priority dialog of the screen, chooses a level and confirms. */
    static void setPriority(App app, int level) throws Exception {
        app.tap(R.id.tv_priority);
        ((CompoundButton) app.find(level)).setChecked(true);
        app.tap(R.id.bt_positive);
    }

    /** Leaves the settings screen of this class that opened and comes back to the screen that opened it. */
    static void leave(App app, Class<? extends Activity> settings, Activity back) throws Exception {
        app.waitFor(settings, 5000).finish();
        assertEquals(back, app.waitFor(back.getClass(), 5000));
    }

    static DragSortListView.DropListener dropListener(DragSortListView list) throws Exception {
        // mDropListener is private; reading it lets a test perform a drop without simulating a
        // drag.
        Field f = DragSortListView.class.getDeclaredField("mDropListener");
        f.setAccessible(true);
        return (DragSortListView.DropListener) f.get(list);
    }

    /** A time line as text, its day pairs in order. */
    static String sorted(Object timeline) {
        List<String> pairs = new ArrayList<>();
        for (Object pair : (List<?>) timeline) {
            // Spaces are removed so each pair renders the same whatever list type holds it.
            pairs.add(String.valueOf(pair).replace(" ", ""));
        }
        // Sorted by the number before the first comma, as an integer: [[4800,5550],[1920,2670]]
        // becomes [[1920,2670],[4800,5550]].
        pairs.sort(Comparator.comparingInt(p -> Integer.parseInt(p.substring(1, p.indexOf(',')))));
        return pairs.toString().replace(" ", "");
    }

    /** The view with this id in the list row showing this title. */
    static View inRow(App app, String title, int id) {
        View v = inRow(app.current().getWindow().getDecorView(), title, id);
        // On failure the message lists every shown text.
        assertNotNull("no row " + title + ": " + app.texts(), v);
        return v;
    }

    static void clickInRow(App app, String title, int id) throws Exception {
        app.tap(inRow(app, title, id));
    }

    static View inRow(View v, String title, int id) {
        // A shown TextView with exactly this text marks the row; climbing to the first ancestor
        // that contains the id returns that control, so it comes from this row and not a
        // neighbour, as long as the row holds one.
        if (v instanceof TextView && v.isShown() && title.contentEquals(((TextView) v).getText())) {
            for (View p = v; p.getParent() instanceof View; p = (View) p.getParent()) {
                if (p.findViewById(id) != null) {
                    return p.findViewById(id);
                }
            }
        }
        // Otherwise the search goes depth first through the children and returns the first match
        // in view order, or null.
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = inRow(((ViewGroup) v).getChildAt(i), title, id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

}
