/*
 * Turns each alarm Intent from ReminderManager into a status-bar notification; tapping it opens
 * ReminderNotificationActivity with the reminder's title and content. As an IntentService it
 * handles intents one at a time on a worker thread. onCreate gets the NotificationManager before
 * any onHandleIntent call uses it.
 */
package cn.quavonix.aq.reminder;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import cn.quavonix.aq.R;
import cn.quavonix.aq.view.activity.ReminderNotificationActivity;

public class ReminderService extends IntentService {
		/**
		 * Must match ReminderManager's keys, since that class writes the extras read here.
		 */
		public final static String TITLE = "title";
	    public final static String TIME_HOUR = "timeHour";
	    public final static String TIME_MINUTE = "timeMinute";
	    public final static String CONTENT = "content";
	    public final static String PENDINITENT = "pendinitent";
	    public final static String ID = "id";
	    
	    AlarmManager alarmManager = null;
	    PendingIntent alarmIntent = null;
	    NotificationManager notificationManager = null;
	   
	    /**
	     * Android creates the service through this no-arg constructor; the name labels the worker
	     * thread.
	     */
	    public ReminderService() {
	        super("NotificationService");
	    }

	    public ReminderService(String name) {
	        super(name);
	    }

	    /**
	     * Returning null refuses binding, so work arrives only as started intents.
	     */
	    @Override
	    public IBinder onBind(Intent intent) {
	        return null;
	    }
	    
	    @Override
	    public void onCreate() {
	    	super.onCreate();
	    	notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
	    }

	    @SuppressWarnings("deprecation")
		@Override
	    protected void onHandleIntent(Intent intent) {
	        String title = intent.getStringExtra(TITLE);

	        String content = intent.getStringExtra(CONTENT);
	        // PENDINITENT holds the alarm's request code, distinct per reminder slot, and is
	        // reused as the activity's request code; 1234567 is used when it is absent.
	        int count = intent.getIntExtra(PENDINITENT,1234567);
	        int id = intent.getIntExtra(ID,0);
	        long time = System.currentTimeMillis();
	        Intent it = new Intent(this, ReminderNotificationActivity.class);
	        it.putExtra(TITLE, title);
	        it.putExtra(CONTENT, content);
	        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_SINGLE_TOP);
	        // FLAG_CANCEL_CURRENT replaces any earlier PendingIntent with this code, so the
	        // activity gets this firing's title and content.
	        PendingIntent pi = PendingIntent.getActivity(this, count, it, PendingIntent.FLAG_CANCEL_CURRENT);
	        Notification n = new Notification.Builder(this)
	                .setSmallIcon(R.drawable.status_bar_icon)
	                .setTicker(getString(R.string.activity_more_reminder))
	                .setWhen(time)
	                .setAutoCancel(true)
	                .setDefaults(Notification.DEFAULT_SOUND)
	                .setContentTitle(getString(R.string.activity_more_reminder)+"("+title+")")
	                .setContentText(content)
	                .setContentIntent(pi)
	                .build();

	        // The notification id is the reminder id (0 if missing), so a new firing for any slot
	        // of that reminder replaces its previous notification.
	        notificationManager.notify(id, n);
	    }
	}
