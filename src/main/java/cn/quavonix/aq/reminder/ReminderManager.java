/*
 * Schedules, cancels and rebuilds reminder alarms with AlarmManager; each alarm delivers an Intent
 * to ReminderService carrying the reminder's title, time, content and id as extras. Reminders are
 * read from SharedUtil storage. Repeat mode 1 gets one repeating alarm under slot 7, mode 2 one
 * repeating alarm per repeatDatas key, and mode 0 one single alarm under slot 8. Request codes are
 * reminder.id*100000 plus the slot, so cancelling works only with the id, mode and keys used when
 * scheduling. setAlarms, also run by onReceive, cancels and then re-creates every enabled
 * reminder.
 */
package cn.quavonix.aq.reminder;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.quavonix.aq.bean.Reminder;
import cn.quavonix.aq.util.SharedUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

public class ReminderManager extends BroadcastReceiver{
	/**
	 * Extra keys for the service Intent; ReminderService reads its extras under the same literal
	 * strings, so both sides must change together.
	 */
	public final static String TITLE = "title";
	public final static String TIME_HOUR = "timeHour";
	public final static String TIME_MINUTE = "timeMinute";
	public final static String CONTENT = "content";
	public final static String PENDINITENT = "pendinitent";
	public final static String ID = "id";
	
	/**
	 * Builds the PendingIntent for one slot. The request code reminder.id*100000+id keeps one
	 * reminder's slots apart: reminder 3, slot 2 gives 300002. The same number goes into the
	 * PENDINITENT extra for the service to reuse. Extras take no part in PendingIntent matching,
	 * so FLAG_UPDATE_CURRENT refreshes them on an existing entry, and an identical rebuild is what
	 * AlarmManager.cancel matches.
	 */
	private static PendingIntent createPendingIntent(Context context, Reminder reminder, int id) {
		Intent i = new Intent(context, ReminderService.class);
        i.putExtra(TITLE, reminder.title);
        i.putExtra(TIME_HOUR, reminder.hour);
        i.putExtra(TIME_MINUTE, reminder.minitue);
        i.putExtra(CONTENT, reminder.content);
        i.putExtra(ID, reminder.id);
        i.putExtra(PENDINITENT, reminder.id * 100000 + id);
        return PendingIntent.getService(context, reminder.id*100000+id, i, PendingIntent.FLAG_UPDATE_CURRENT);
	}
	
	/**
	 * Keyed by reminder.id alone and without the PENDINITENT extra, so it matches none of the
	 * slot-based alarms, and the service falls back to its default code.
	 */
	private static PendingIntent createPendingIntent(Context context, Reminder reminder) {
		Intent i = new Intent(context, ReminderService.class);
        i.putExtra(TITLE, reminder.title);
        i.putExtra(TIME_HOUR, reminder.hour);
        i.putExtra(TIME_MINUTE, reminder.minitue);
        i.putExtra(CONTENT, reminder.content);
        i.putExtra(ID, reminder.id);
        return PendingIntent.getService(context, reminder.id, i, PendingIntent.FLAG_UPDATE_CURRENT);
	}
	
	/**
	 * Walks the stored list and cancels only reminders whose isEnable is set, rebuilding each
	 * PendingIntent with the slots createAlarm used; a null list does nothing.
	 */
	public static void cancelAlarms(Context c) {
		ArrayList<Reminder> reminders = SharedUtil .getInstance().queryAllReminder();
		if(reminders != null) {
			for(Reminder reminder : reminders) {
				if(reminder.isEnable) {
					if(reminder.repeat == 1) {
						PendingIntent sender = createPendingIntent(c,reminder,7);
						AlarmManager am = (AlarmManager) c.getSystemService(Context.ALARM_SERVICE);
						am.cancel(sender);
					} else if(reminder.repeat == 2){
						// One cancel per repeatDatas key, mirroring the per-weekday alarms of mode
						// 2.
						Iterator<Map.Entry<Integer, Long>> it = reminder.repeatDatas.entrySet().iterator();
						AlarmManager am = (AlarmManager) c.getSystemService(Context.ALARM_SERVICE);
						
						while(it.hasNext()) {
							Map.Entry<Integer, Long> entry = it.next();
							int id = entry.getKey();
							PendingIntent sender = createPendingIntent(c,reminder,id);
							am.cancel(sender);
						}
					} else if(reminder.repeat == 0){
						PendingIntent sender = createPendingIntent(c,reminder,8);
						AlarmManager am = (AlarmManager) c.getSystemService(Context.ALARM_SERVICE);
						am.cancel(sender);
					} 
				} 
			}
		}
	}
	
	/**
	 * Same cancel logic for one reminder, regardless of isEnable. The reminder must be in the
	 * state it was scheduled with, because a changed id, repeat or repeatDatas key set gives
	 * request codes that match nothing. Other repeat values do nothing.
	 */
	public static void cancelAlarm(Context c,Reminder reminder) {
		//1. cancel pre Alarm
		System.out.println("Cancel Alarm");
		if(reminder.repeat == 1) {
			PendingIntent sender = createPendingIntent(c,reminder,7);
			AlarmManager am = (AlarmManager) c.getSystemService(Context.ALARM_SERVICE);
			am.cancel(sender);
		} else if(reminder.repeat == 2){
			Iterator<Map.Entry<Integer, Long>> it = reminder.repeatDatas.entrySet().iterator();
			AlarmManager am = (AlarmManager) c.getSystemService(Context.ALARM_SERVICE);
			
			while(it.hasNext()) {
				Map.Entry<Integer, Long> entry = it.next();
				int id = entry.getKey();
				PendingIntent sender = createPendingIntent(c,reminder,id);
				am.cancel(sender);
			}
		} else if(reminder.repeat == 0){
			PendingIntent sender = createPendingIntent(c,reminder,8);
			AlarmManager am = (AlarmManager) c.getSystemService(Context.ALARM_SERVICE);
			am.cancel(sender);
		} 
	}
	
	public static void setAlarms(Context c) {
		//1.cancel Alarms
		cancelAlarms(c);
	
		
		//2.start updated alarms
		ArrayList<Reminder> reminders = SharedUtil .getInstance().queryAllReminder();
		// Storage is read again after cancelling, and each enabled reminder is scheduled anew from
		// its stored start.
		for(Reminder reminder : reminders) {
			if(reminder.isEnable) {
				createAlarm(c,reminder);
			}
		}
	}
	
	/**
	 * Turns the stored start date and time into the first future trigger and registers it.
	 * reminder.month goes straight into Calendar.MONTH, which counts from 0.
	 */
	public static void createAlarm(Context c,Reminder reminder) {
		System.out.println("Create Alarm");
		if(reminder.repeat == 1) {
			//每天
			long periodic = reminder.repeatDatas.get(7);
			
			// The slot-7 period in milliseconds is cut to whole days by integer division
			// (172800000 ms gives 2), so the catch-up loop below moves in day steps.
			int datperiodic = (int) (periodic/1000/60/60/24);
			System.out.println("datepe="+datperiodic);
			PendingIntent sender = createPendingIntent(c,reminder,7);
			
			Calendar calendar = Calendar.getInstance();
			calendar.set(Calendar.YEAR,reminder.year);
			calendar.set(Calendar.MONTH,reminder.month);
			calendar.set(Calendar.DAY_OF_MONTH,reminder.day);
			calendar.set(Calendar.HOUR_OF_DAY, reminder.hour);
	        calendar.set(Calendar.MINUTE, reminder.minitue);
	        calendar.set(Calendar.SECOND, 0);
	        
	        // Moves a past start forward one period at a time until it is in the future: a start
	        // five days ago with a 2-day period stops at one day from now.
	        while(calendar.getTimeInMillis() < System.currentTimeMillis()) {
	        	calendar.add(Calendar.DAY_OF_YEAR, datperiodic); //循环累加
	        }
	        // setRepeating then fires again every periodic milliseconds after this first trigger.
	        setAlarm(c,calendar,sender,periodic);
		} else if(reminder.repeat == 2){
			//按星期逐日设置提醒
			//iteral check each day
			Iterator<Map.Entry<Integer, Long>> it = reminder.repeatDatas.entrySet().iterator();
			
			while(it.hasNext()) {
				Calendar calendar = Calendar.getInstance(Locale.ENGLISH);
				calendar.set(Calendar.YEAR,reminder.year);
				calendar.set(Calendar.MONTH,reminder.month);
				calendar.set(Calendar.DAY_OF_MONTH,reminder.day);
				calendar.set(Calendar.HOUR_OF_DAY, reminder.hour);
		        calendar.set(Calendar.MINUTE, reminder.minitue);
		        calendar.set(Calendar.SECOND, 0);
		        
		        // Weekday of the start date, from Sunday = 0 to Saturday = 6; repeatDatas keys are
		        // compared with it, so they use the same numbering.
		        int cid = calendar.get(Calendar.DAY_OF_WEEK)-1;
		       
				Map.Entry<Integer, Long> entry = it.next();
				int id = entry.getKey();
				PendingIntent sender = createPendingIntent(c,reminder,id);
				long periodic = reminder.repeatDatas.get(id);
				int datperiodic = (int) (periodic/1000/60/60/24);
			
		        // Moves to the key's weekday on or after the start date. With a Wednesday start
		        // (cid 3), key 1 adds 7+1-3 = 5 days to reach Monday and key 5 adds 2 to reach
		        // Friday. On the same weekday, only a time already past moves it one period on.
		        if(id < cid) {
		        	calendar.add(Calendar.DAY_OF_YEAR, 7+id-cid);//循环累加
		        } else if(id == cid) {
		        	//missed last alarm & setAlarm for next period repeat
		        	if(calendar.getTimeInMillis() < System.currentTimeMillis()) {
		        		calendar.add(Calendar.DAY_OF_YEAR, datperiodic); 
		        	}
		        } else if(id > cid) {
		        	//next alarm
		        	calendar.add(Calendar.DAY_OF_YEAR, id-cid); 
		        }
		        // A target still in the past, such as a start date weeks ago, moves forward by
		        // whole periods until it lies ahead.
		        while(calendar.getTimeInMillis() < System.currentTimeMillis()) {
		        	calendar.add(Calendar.DAY_OF_YEAR, datperiodic); //循环累加
		        }
		        // Each key gets its own repeating alarm under its own request code.
		        setAlarm(c,calendar,sender,periodic);
			}
		} else if(reminder.repeat == 0){
			Calendar calendar = Calendar.getInstance();
			calendar.set(Calendar.YEAR,reminder.year);
			calendar.set(Calendar.MONTH,reminder.month);
			calendar.set(Calendar.DAY_OF_MONTH,reminder.day);
			calendar.set(Calendar.HOUR_OF_DAY, reminder.hour);
	        calendar.set(Calendar.MINUTE, reminder.minitue);
	        calendar.set(Calendar.SECOND, 0);
	        // A one-time reminder whose moment has passed gets no alarm; otherwise it gets one
	        // non-repeating alarm under slot 8.
	        if(calendar.getTimeInMillis() < System.currentTimeMillis()) {
	        	//已过期的一次性提醒不再设置
	        	System.out.println("走到忽略里面了");
	        } else {
	        	PendingIntent sender = createPendingIntent(c,reminder,8);
	        	setAlarm(c,calendar,sender);
	        }
		} 
	}
	
	/**
	 * RTC_WAKEUP reads the time as wall-clock milliseconds and wakes the device to deliver.
	 */
	private static void setAlarm(Context c,Calendar calendar,PendingIntent sender) {
		AlarmManager am = (AlarmManager) c.getSystemService(Context.ALARM_SERVICE);
        am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), sender);
	}
	
	/**
	 * Same clock, repeating every periodic milliseconds until a matching PendingIntent cancels it.
	 */
	private static void setAlarm(Context c,Calendar calendar,PendingIntent sender,long periodic) {
		AlarmManager am = (AlarmManager) c.getSystemService(Context.ALARM_SERVICE);
		am.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
                periodic, sender);
	}
	/**
	 * Any broadcast delivered to this receiver rebuilds every alarm from storage.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		//update setAlarms
		setAlarms(context);
	}

}
