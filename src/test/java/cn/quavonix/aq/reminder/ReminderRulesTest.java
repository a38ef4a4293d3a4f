/*
 * Calls ReminderManager.createAlarm and cancelAlarm directly with hand-built reminders, then reads
 * back the alarms held by the shadow AlarmManager, covering one-time, daily and weekly repeats.
 * Times are built at a fixed minute relative to now, and triggers are compared in whole seconds.
 * The last test checks how SharedUtil assigns ids when reminders are added after a removal.
 */
package cn.quavonix.aq.reminder;

import android.app.AlarmManager;
import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import cn.quavonix.aq.App;
import cn.quavonix.aq.AppRunner;
import cn.quavonix.aq.bean.Reminder;
import cn.quavonix.aq.util.SharedUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** When ReminderManager sets a reminder's alarms, and how SharedUtil numbers stored reminders. */
@RunWith(AppRunner.class)
public class ReminderRulesTest {

    private static final long DAY = 24L * 60 * 60 * 1000;
    private Context context;
    private ShadowAlarmManager alarms;

    /**
     * Before each test this calls App.reset, then takes the shadow of the application's alarm
     * service that every assertion reads.
     */
    @Before
    public void setUp() throws Exception {
        App.reset();
        context = RuntimeEnvironment.getApplication();
        alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
    }

    /**
     * Copies the calendar's fields into a reminder with the fixed id 5. The month keeps Calendar's
     * 0-based numbering, and these tests use repeat 0, 1 and 2 for one-time, daily and weekly.
     */
    private static Reminder reminder(Calendar at, int repeat, HashMap<Integer, Long> repeatDatas) {
        Reminder r = new Reminder();
        r.id = 5;
        r.title = "rule";
        r.year = at.get(Calendar.YEAR);
        r.month = at.get(Calendar.MONTH);
        r.day = at.get(Calendar.DAY_OF_MONTH);
        r.hour = at.get(Calendar.HOUR_OF_DAY);
        r.minitue = at.get(Calendar.MINUTE);
        r.repeat = repeat;
        r.repeatDatas = repeatDatas;
        return r;
    }

    /**
     * Returns today plus this many days at hour:15:00.000; for example, minute(2, 9) is 09:15 two
     * days ahead.
     */
    private static Calendar minute(int daysFromNow, int hour) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_YEAR, daysFromNow);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, 15);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    @Test
    public void oneTimeReminderFiresOnceAtItsMinuteAndNotWhenPast() {
        Calendar at = minute(2, 9);
        ReminderManager.createAlarm(context, reminder(at, 0, new HashMap<Integer, Long>()));
        List<ShadowAlarmManager.ScheduledAlarm> set = alarms.getScheduledAlarms();
        assertEquals(1, set.size());
        // Whole seconds are compared so stray milliseconds don't matter, and an interval of 0
        // means the alarm does not repeat.
        assertEquals(at.getTimeInMillis() / 1000, set.get(0).getTriggerAtMs() / 1000);
        assertEquals(0, set.get(0).getIntervalMs());

        // After the cancel, a one-time reminder at 09:15 yesterday must schedule nothing.
        ReminderManager.cancelAlarm(context, reminder(at, 0, new HashMap<Integer, Long>()));
        ReminderManager.createAlarm(context, reminder(minute(-1, 9), 0, new HashMap<Integer, Long>()));
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void dailyReminderStepsFromItsStartByWholePeriodsIntoTheFuture() {
        // Starting 10 days ago with a 3-day period, steps of 3, 6 and 9 days still fall in the
        // past, so the fourth step lands 2 days ahead.
        Calendar start = minute(-10, 8);
        HashMap<Integer, Long> every3Days = new HashMap<Integer, Long>();
        every3Days.put(7, 3 * DAY);
        ReminderManager.createAlarm(context, reminder(start, 1, every3Days));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getScheduledAlarms().get(0);
        assertEquals(3 * DAY, alarm.getIntervalMs());
        Calendar expected = (Calendar) start.clone();
        expected.add(Calendar.DAY_OF_YEAR, 12); // 10 days ago + 4 periods of 3 days
        assertEquals(expected.getTimeInMillis() / 1000, alarm.getTriggerAtMs() / 1000);
    }

    @Test
    public void weeklyReminderFiresOnEachChosenWeekdayOfTheComingWeek() {
        Calendar start = minute(1, 7);
        HashMap<Integer, Long> days = new HashMap<Integer, Long>();
        // Weekdays are keyed 0 for Sunday to 6 for Saturday. The second chosen day is three days
        // after tomorrow and repeats every 2 weeks.
        int tomorrow = start.get(Calendar.DAY_OF_WEEK) - 1;
        int other = (tomorrow + 3) % 7;
        days.put(tomorrow, 7 * DAY);
        days.put(other, 14 * DAY);
        ReminderManager.createAlarm(context, reminder(start, 2, days));
        List<ShadowAlarmManager.ScheduledAlarm> set = alarms.getScheduledAlarms();
        assertEquals(2, set.size());
        List<Integer> weekdays = new ArrayList<Integer>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : set) {
            Calendar fires = Calendar.getInstance();
            fires.setTimeInMillis(alarm.getTriggerAtMs());
            int weekday = fires.get(Calendar.DAY_OF_WEEK) - 1;
            weekdays.add(weekday);
            assertEquals((long) days.get(weekday), alarm.getIntervalMs());
            assertEquals(7, fires.get(Calendar.HOUR_OF_DAY));
            // Each trigger must fall at 07:15 within the 7 days from the start, allowing one
            // second of slack below the start. It must also carry its own weekday's interval.
            assertTrue(alarm.getTriggerAtMs() >= start.getTimeInMillis() - 1000
                    && alarm.getTriggerAtMs() < start.getTimeInMillis() + 7 * DAY);
        }
        assertTrue(weekdays.contains(tomorrow) && weekdays.contains(other));
    }

    @Test
    public void storedRemindersKeepTheirOwnIdsAfterADeletion() {
        SharedUtil shared = SharedUtil.getInstance();
        Reminder first = new Reminder(), second = new Reminder(), third = new Reminder();
        first.title = "first";
        second.title = "second";
        third.title = "third";
        shared.addReminder(first);
        shared.addReminder(second);
        // Ids are read back from the objects after addReminder. Removing the first reminder and
        // adding a third must not give the third the second's id.
        shared.removeReminder(first.id);
        shared.addReminder(third);
        List<String> titles = new ArrayList<String>();
        for (Reminder r : shared.queryAllReminder()) {
            titles.add(r.title);
        }
        assertEquals(2, titles.size());
        assertTrue(titles.contains("second") && titles.contains("third"));
        assertTrue(third.id != second.id);
    }
}
