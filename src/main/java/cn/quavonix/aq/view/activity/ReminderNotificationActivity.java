/*
 * Fills two text views from the TITLE and CONTENT extras of the intent that started or
 * re-delivered this screen. onCreate binds the views before the first showReminder call, and
 * onNewIntent stores the new intent and shows its reminder.
 */
package cn.quavonix.aq.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import cn.quavonix.aq.R;
import cn.quavonix.aq.reminder.ReminderService;
import cn.quavonix.aq.view.activity.base.BaseActivity;

/**
 * Opened from a reminder's notification: shows the reminder's title and content.
 */
public class ReminderNotificationActivity extends BaseActivity {

    private TextView tvTitle, tvContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reminder_notification);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.toolbar_back);
        toolbar.setTitle(getString(R.string.activity_more_reminder));
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exit();
            }
        });
        tvTitle = (TextView) findViewById(R.id.tv_reminder_title);
        tvContent = (TextView) findViewById(R.id.tv_reminder_content);
        showReminder(getIntent());
    }

    /**
     * The notification starts this screen with SINGLE_TOP, so a later reminder arrives here.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // After setIntent, later getIntent() calls return this reminder instead of the one that
        // first opened the screen.
        setIntent(intent);
        showReminder(intent);
    }

    private void showReminder(Intent intent) {
        // A missing extra gives null, which the TextView shows as empty text.
        tvTitle.setText(intent.getStringExtra(ReminderService.TITLE));
        tvContent.setText(intent.getStringExtra(ReminderService.CONTENT));
    }
}
