/*
 * Drives a box's reminder screens end to end and checks their effects on SharedUtil storage and on
 * the alarms held by the system AlarmManager. openMoreItem seeds a user and a box in CloudServer
 * and Gateway, signs in through stored preferences, and opens the reminder list from the box's
 * More grid. The first test walks through the editor's validation messages, then adds, edits,
 * disables, enables and deletes a reminder. The second fires the scheduled alarm through
 * ReminderService into a notification that opens the reminder, then broadcasts boot completion and
 * expects the alarm set again.
 */
package cn.quavonix.aq.reminder;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;

import cn.quavonix.aq.App;
import cn.quavonix.aq.AppRunner;
import cn.quavonix.aq.R;
import cn.quavonix.aq.bean.Reminder;
import cn.quavonix.aq.util.SharedUtil;
import cn.quavonix.aq.view.activity.BoxDetailActivity;
import cn.quavonix.aq.view.activity.BoxListActivity;
import cn.quavonix.aq.view.activity.ReminderActivity;
import cn.quavonix.aq.view.activity.ReminderListActivity;
import cn.quavonix.aq.view.activity.ReminderNotificationActivity;
import cn.quavonix.standin.CloudServer;
import cn.quavonix.standin.Gateway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppRunner.class)
public class ReminderJobsTest {

    /**
     * Milliseconds in one day: 24 × 60 × 60 × 1000 = 86,400,000.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    /** Logs in as this user (made, with password "pw", unless a test made it), who owns one box; opens the box, its More tab, and the item at this position. */
    public static App openMoreItem(String user, int position) throws Exception {
        // Reuses an existing account so a test can seed it first. Otherwise the username also
        // serves as the display name.
        CloudServer.User me = CloudServer.user(user) != null ? CloudServer.user(user) : CloudServer.addUser(user, "pw", user, 1);
        // The box uid and name derive from the username, so each test user gets its own box: for
        // example, g1_user owns B5X_g1_user, named Tank g1_user.
        String uid = "B5X_" + user;
        Gateway.addBox(uid, "secret");
        CloudServer.addBox(me, uid, "admin", "secret", "Tank " + user);
        RuntimeEnvironment.getApplication().getSharedPreferences("CountInfo", Context.MODE_PRIVATE).edit()
                .putString("username", user).putString("password", "pw").commit();
        App app = App.launch();
        app.waitFor(BoxListActivity.class, 8000);
        assertTrue(app.waitForText("Tank " + user, 5000));
        app.clickText("Tank " + user);
        app.waitFor(BoxDetailActivity.class, 8000);
        app.tap(R.id.more_column);
        GridView more = (GridView) app.find(R.id.gv_more);
        // Clicks the grid cell at this index, passing the index as both position and id. Both
        // tests use position 3, after which they wait for the reminder list.
        more.performItemClick(more.getChildAt(position), position, position);
        app.settle(400);
        return app;
    }



    /**
     * Sets the spinner's selection, then gives the screen time to react to it.
     */
    private static void select(App app, int spinnerId, int position) throws Exception {
        ((Spinner) app.find(spinnerId)).setSelection(position);
        app.settle(500);
    }

    /**
     * Returns the alarms currently held by the shadow of the application's alarm service.
     */
    private static List<ShadowAlarmManager.ScheduledAlarm> alarms() {
        return shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE))
                .getScheduledAlarms();
    }

    /** Adds a reminder on the open list screen: title, content, today's date, this minute, daily every 2 days. */
    private static void addDailyReminder(App app, String title, String content) throws Exception {
        app.toolbarMenu(R.id.action_add);
        app.waitFor(ReminderActivity.class, 3000);
        app.type(R.id.et_reminder_title, title).type(R.id.et_reminder_content, content);
        // Each picker is confirmed with its default value, which gives today's date and the
        // current minute.
        app.tap(R.id.ll_date);
        app.tap(R.id.done);
        app.tap(R.id.ll_time);
        app.tap(R.id.done_button);
        app.tap(R.id.repeat_switch);
        // Repeat type position 0 with period position 1 gives daily every 2 days. The first test
        // below checks this as repeat 1, with key 7 holding 2 days in milliseconds.
        select(app, R.id.sp_repeat_type, 0);
        select(app, R.id.sp_repeat_periodic, 1);
        // switched off and on again, the repeat stays daily
        app.tap(R.id.repeat_switch);
        app.tap(R.id.repeat_switch);
        app.toolbarMenu(R.id.action_save);
        app.waitFor(ReminderListActivity.class, 3000);
    }

    @Test
    public void listAddEditEnableDeleteReminders() throws Exception {
        App app = openMoreItem("g1_user", 3);
        app.waitFor(ReminderListActivity.class, 5000);
        assertTrue(app.texts().contains("No reminders yet"));

        // the app's own checks, in order
        app.toolbarMenu(R.id.action_add);
        app.waitFor(ReminderActivity.class, 3000);
        // The editor checks the fields in this order and shows one message per save, so each field
        // is filled in just before the next save.
        String[] checks = {"Please enter a title", "Please enter the content", "Please pick a date", "Please pick a time"};
        app.toolbarMenu(R.id.action_save);
        assertEquals(checks[0], App.toast());
        app.type(R.id.et_reminder_title, "Feed");
        app.toolbarMenu(R.id.action_save);
        assertEquals(checks[1], App.toast());
        app.type(R.id.et_reminder_content, "Two pinches");
        app.toolbarMenu(R.id.action_save);
        assertEquals(checks[2], App.toast());
        app.tap(R.id.ll_date);
        app.tap(R.id.done);
        app.toolbarMenu(R.id.action_save);
        assertEquals(checks[3], App.toast());
        app.current().finish();
        app.waitFor(ReminderListActivity.class, 3000);

        addDailyReminder(app, "Feed fish", "Two pinches");
        assertTrue(app.texts().contains("Feed fish"));
        // Key 7 of repeatDatas holds the daily period, outside the weekday keys 0 to 6. Two days
        // is 172,800,000 ms, which must also be the interval of the single repeating alarm.
        Reminder stored = SharedUtil.getInstance().queryAllReminder().get(0);
        assertEquals(1, stored.repeat);
        assertEquals(2 * DAY, (long) stored.repeatDatas.get(7));
        assertEquals(1, alarms().size());
        assertEquals(2 * DAY, alarms().get(0).getIntervalMs());

        // edit: weekly on today and two days later, every 2 weeks
        app.tap(R.id.rl_bg);
        app.waitFor(ReminderActivity.class, 3000);
        assertTrue(app.texts().contains("Edit reminder"));
        app.type(R.id.et_reminder_title, "Water change");
        select(app, R.id.sp_repeat_type, 1);
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting one gives 0 to 6,
        // in the order of dayIds. The test expects today to be chosen already, and the tap adds
        // the day two later: for example, Friday 5 gives (5 + 2) % 7 = 0, Sunday.
        int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
        int[] dayIds = {R.id.week_sunday, R.id.week_monday, R.id.week_tuesday, R.id.week_wensday,
                R.id.week_thursday, R.id.week_friday, R.id.week_saturday};
        app.tap(dayIds[(today + 2) % 7]);
        app.toolbarMenu(R.id.action_save);
        app.waitFor(ReminderListActivity.class, 3000);
        assertTrue(app.texts().contains("Water change"));
        stored = SharedUtil.getInstance().queryAllReminder().get(0);
        assertEquals(2, stored.repeat);
        assertEquals(new HashSet<>(Arrays.asList(today, (today + 2) % 7)), stored.repeatDatas.keySet());
        // With the period spinner still at position 1, weekly gives 14 days per chosen weekday.
        // Each weekday gets its own alarm, and the daily one is removed.
        assertEquals(14 * DAY, (long) stored.repeatDatas.get(today));
        assertEquals(2, alarms().size()); // the daily alarm is gone

        // disable, then enable again
        app.tap(R.id.cb_assign);
        assertFalse(SharedUtil.getInstance().queryAllReminder().get(0).isEnable);
        assertTrue(alarms().isEmpty());
        app.tap(R.id.cb_assign);
        assertTrue(SharedUtil.getInstance().queryAllReminder().get(0).isEnable);
        assertEquals(2, alarms().size());

        // delete in edit mode
        app.toolbarMenu(R.id.action_edit);
        app.tap(R.id.tv_delete);
        assertTrue(SharedUtil.getInstance().queryAllReminder().isEmpty());
        assertTrue(app.texts().contains("No reminders yet"));
    }

    @Test
    public void alarmPostsNotificationThatOpensTheReminderAndBootRearms() throws Exception {
        App app = openMoreItem("g2_user", 3);
        app.waitFor(ReminderListActivity.class, 5000);
        addDailyReminder(app, "Dose iron", "5 ml at noon");
        // A one-time reminder for 2099 is stored directly through SharedUtil. The alarm count
        // stays at one both here and after the boot broadcast below.
        Reminder off = new Reminder();
        off.title = "Off";
        off.repeat = 0;
        off.year = 2099;
        SharedUtil.getInstance().addReminder(off);
        assertEquals(1, alarms().size());

        ShadowAlarmManager alarmManager = shadowOf((AlarmManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.ALARM_SERVICE));
        // Firing the alarm is expected to start ReminderService. The test then runs that intent
        // service by hand and expects exactly one notification.
        alarmManager.fireAlarm(alarms().get(0));
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(ReminderService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildIntentService(ReminderService.class, started).create().handleIntent();
        List<Notification> posted = shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, posted.size());
        // Sending the notification's content intent opens a screen showing the reminder's title
        // and content.
        posted.get(0).contentIntent.send();
        app.waitFor(ReminderNotificationActivity.class, 3000);
        assertTrue(app.texts().containsAll(Arrays.asList("Dose iron", "5 ml at noon")));

        AlarmManager alarmService = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        // The alarm is cancelled through its own PendingIntent, so only the boot broadcast can
        // bring it back, again with the 2-day interval.
        alarmService.cancel(alarms().get(0).operation);
        assertTrue(alarms().isEmpty());
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        app.settle(500);
        assertEquals(1, alarms().size());
        assertEquals(2 * DAY, alarms().get(0).getIntervalMs());
    }
}
