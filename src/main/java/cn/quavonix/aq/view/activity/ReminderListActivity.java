/*
 * Shows the stored reminders in a list where each one can have its alarm toggled, be deleted, be
 * opened for editing, or where a new one can be added. The list is loaded from SharedUtil and
 * handed to ReminderListAdapter. Each row carries its Reminder as the view tag, and the click and
 * checked-change listeners read it back from there. Every change is written back through
 * SharedUtil, with alarms scheduled or cancelled via ReminderManager. Whenever a ReminderActivity
 * returns, the whole list is reloaded from storage.
 */
package cn.quavonix.aq.view.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import cn.quavonix.aq.R;
import cn.quavonix.aq.adapter.ReminderListAdapter;
import cn.quavonix.aq.bean.Reminder;
import cn.quavonix.aq.reminder.ReminderManager;
import cn.quavonix.aq.util.SharedUtil;
import cn.quavonix.aq.view.activity.base.BaseActivity;

import java.util.ArrayList;

public class ReminderListActivity extends BaseActivity{  

    private Toolbar toolbar;
    private Menu menus;
    private ListView lvReminder;
    private ReminderListAdapter reminderListAdapter;
	/**
	 * Flipped by the edit menu item; true while the list is in edit mode, and passed to the
	 * adapter on each flip.
	 */
	private boolean isModify;
	private TextView tvEmpty;
	
	private final int MODIFY=1;
	
	private ArrayList<Reminder> reminders=new ArrayList<Reminder>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reminder_list);
		setBar();
		// Must run before the adapter is built, because the adapter is given the list reference
		// that getData assigns to reminders.
		getData();
		lvReminder=(ListView)findViewById(R.id.lv_reminder);
		reminderListAdapter=new ReminderListAdapter(this, reminders);
		
		tvEmpty=(TextView)findViewById(R.id.tv_empty);
		lvReminder.setEmptyView(tvEmpty);
		
		reminderListAdapter.setOnClickListener(onClickListener);
		reminderListAdapter.setOnCheckedChangeListener(onCheckedChangeListener);
		lvReminder.setAdapter(reminderListAdapter);
	}
	
	private void getData(){
		reminders=SharedUtil.getInstance().queryAllReminder();
	}

	@Override
	public View onCreateView(String name, Context context, AttributeSet attrs) {
		return super.onCreateView(name, context, attrs);
	}

	private void setBar() {
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setNavigationIcon(R.drawable.toolbar_back);
		toolbar.setTitle(getString(R.string.activity_more_reminder));
	    setSupportActionBar(toolbar); 
		toolbar.setNavigationOnClickListener(onNavigationClickListener);
		toolbar.setOnMenuItemClickListener(onMenuItemClick);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    getMenuInflater().inflate(R.menu.menu_assign, menu);
	    // Kept so the toolbar listener can switch items later; it stays null until the options
	    // menu has been created.
	    menus=menu;
		return super.onCreateOptionsMenu(menu);
	}

	private Toolbar.OnMenuItemClickListener onMenuItemClick=new Toolbar.OnMenuItemClickListener() {
		
		@Override
		public boolean onMenuItemClick(MenuItem item) {
			switch (item.getItemId()) {
			case R.id.action_edit:
				// Entering edit mode hides the add item and relabels edit as exit-edit; leaving
				// restores both. The adapter gets the same flag either way.
				isModify=!isModify;
				if(isModify){
					menus.findItem(R.id.action_add).setVisible(false);
					menus.findItem(R.id.action_edit).setTitle(R.string.action_exit_edit);
				}else{
					menus.findItem(R.id.action_add).setVisible(true);
					menus.findItem(R.id.action_edit).setTitle(R.string.edit);
				}
				reminderListAdapter.startModify(isModify);
				break;
			
			case R.id.action_add:
				Intent intent=new Intent(ReminderListActivity.this,ReminderActivity.class);
				// Flag 0 with request code 2 opens ReminderActivity without a reminder. The row
				// click below uses flag 1, request code 1 and the tapped reminder.
				// onActivityResult treats both codes the same.
				intent.putExtra("flag", 0);
				startActivityForResult(intent, 2);
				overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
				break;
			default:
				break;
			}
			return true;
		}
	};
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	private CompoundButton.OnCheckedChangeListener onCheckedChangeListener=new CompoundButton.OnCheckedChangeListener() {
		
		  @Override 
		  public void onCheckedChanged(CompoundButton buttonView, boolean isChecked){
			  // The switch is tagged with its row's Reminder. The enabled flag is set first, then
			  // the alarm is created or cancelled, and the changed reminder is saved.
			  Reminder reminder=(Reminder)buttonView.getTag();
			  
			  if(isChecked){
				  reminder.isEnable=true;
				  ReminderManager.createAlarm(ReminderListActivity.this, reminder);
			  }else {
				  reminder.isEnable=false;
				  ReminderManager.cancelAlarm(ReminderListActivity.this, reminder);
			    }
			    SharedUtil.getInstance().updateReminder(reminder);
			  }
	};
	
	private View.OnClickListener onClickListener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Reminder reminder=(Reminder)v.getTag();
			switch (v.getId()) {
			case R.id.rl_bg:
				Intent intent=new Intent(ReminderListActivity.this, ReminderActivity.class);
				intent.putExtra("flag", 1);
				intent.putExtra("reminder", reminder);
				startActivityForResult(intent, 1);
				overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
				break;
			case R.id.tv_delete:
				// Cancels the alarm, removes the stored entry by id, then drops the same object
				// from the in-memory list and refreshes the adapter with it.
				reminder.isEnable=true;
				ReminderManager.cancelAlarm(ReminderListActivity.this, reminder);
				SharedUtil.getInstance().removeReminder(reminder.id);
				reminders.remove(reminder);
				reminderListAdapter.refresh(reminders);
				break;
			default:
				break;
			}
		}
	};
	
	private View.OnClickListener onNavigationClickListener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			exit();
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Reloads whatever the request or result code, so even a cancelled edit triggers a full
		// reload. The new list replaces the field, so later deletes act on it.
		reminders=SharedUtil.getInstance().queryAllReminder();
		reminderListAdapter.refresh(reminders);
	}  
	
	
}
