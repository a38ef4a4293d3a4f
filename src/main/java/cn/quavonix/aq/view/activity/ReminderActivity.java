/*
 * Edits a single Reminder, either a new one or one passed in through the intent when flag equals
 * MODIFY, and saves it through SharedUtil while ReminderManager schedules or cancels its alarm.
 * onCreate reads the intent and then runs assignViews, initialViewsByData and assignListeners in
 * that order, because the initializer fills the views that assignViews finds. The repeat switch,
 * both spinners and the week chooser all write into the shared reminder fields repeat,
 * repeatperiodic and repeatDatas. repeatDatas maps a weekday index (0 Sunday to 6 Saturday) or key
 * 7 for daily repeats to an interval in milliseconds. The date and time pickers write into the
 * reminder and its two text views, and saveReminder validates the input before storing.
 */
package cn.quavonix.aq.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import cn.quavonix.aq.R;
import cn.quavonix.aq.bean.Reminder;
import cn.quavonix.aq.customize.datetimepicker.WeekChooseView;
import cn.quavonix.aq.customize.switchbutton.CheckSwitchButton;
import cn.quavonix.aq.reminder.ReminderManager;
import cn.quavonix.aq.util.SharedUtil;
import cn.quavonix.aq.view.activity.base.BaseActivity;

import com.fourmob.datetimepicker.date.DatePickerDialog;
import com.sleepbot.datetimepicker.time.RadialPickerLayout;
import com.sleepbot.datetimepicker.time.TimePickerDialog;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 闹钟单个设置界面
 */
public class ReminderActivity extends BaseActivity implements TimePickerDialog.OnTimeSetListener, DatePickerDialog.OnDateSetListener {

    /**
     * Fragment tags under which the pickers are shown by setTime and setDate.
     */
    public static final String TIMEPICKER_TAG = "timepicker";
    public static final String DATEPICKER_TAG = "datepicker";

    /**
     * Compared against the intent's "flag" extra; any other value, including the -1 default or the
     * initial 0, means a new reminder is being added.
     */
    private final int MODIFY = 1;
    private Toolbar toolbar;
    private LinearLayout llDate, llTime, llRepeat, llSetRepeat;
    private TextView tvDate, tvTime, tvRepeat;
    private Calendar calendar;
    private DatePickerDialog datePickerDialog;
    private TimePickerDialog timePickerDialog;
    private EditText etReminderTitle, etReminderContent;
    /**
     * The one object every listener mutates; saveReminder copies the text fields into it and
     * persists it as a whole.
     */
    private Reminder reminder;
    private Spinner spRepeatType, spRepeatPeriodic;
    private CheckBox cbEnable;
    private WeekChooseView weekChoose;
    private CheckSwitchButton repeatSwitch;
    private int flag = 0;
    private Menu menus;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_reminder, menu);
        menus = menu;
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reminder);
        setBar();
        Intent intent = getIntent();
        if (intent != null) {
            // getIntExtra yields -1 when the extra is absent, which falls into the add branch
            // below.
            flag = intent.getIntExtra("flag", -1);
        }
        if(flag==MODIFY){
            reminder = (Reminder) intent.getParcelableExtra("reminder");
        }else {
            reminder = new Reminder();
        }
        // Every repeat handler puts into or iterates this map, so it must exist before any
        // listener fires; a fresh or parceled Reminder may carry null here.
        if (reminder.repeatDatas == null) {
            reminder.repeatDatas = new HashMap<Integer, Long>();
        }
        // Runs again now that flag is known, so the toolbar title matches edit or add; the first
        // call ran while flag was still 0.
        setBar();
        assignViews();
        initialViewsByData();
        assignListeners();
    }

    private void setBar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.toolbar_back);
        if (flag == MODIFY) {
            toolbar.setTitle(getString(R.string.toolbar_modify_reminder));
        } else {
            toolbar.setTitle(getString(R.string.toolbar_add_reminder));
        }
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(onNavigationClickListener);
        toolbar.setOnMenuItemClickListener(onMenuItemClick);
    }

    /**
     * Only the save item does anything, but true is returned for every item, so each click counts
     * as handled.
     */
    private Toolbar.OnMenuItemClickListener onMenuItemClick = new Toolbar.OnMenuItemClickListener() {

        @Override
        public boolean onMenuItemClick(MenuItem menuItem) {
            int id = menuItem.getItemId();
            switch (id) {
                case R.id.action_save:
                    saveReminder();
                    break;
            }
            return true;
        }
    };

    /**
     * Checks title, content, date and time in that order; the first empty one shows a toast and
     * nothing is saved or scheduled. The date and time texts come only from the pickers or, when
     * editing, from the stored reminder.
     */
    private void saveReminder() {
        String tile = etReminderTitle.getText().toString().trim();
        String content = etReminderContent.getText().toString().trim();
        String date = tvDate.getText().toString().trim();
        String time = tvTime.getText().toString().trim();
        if (TextUtils.isEmpty(tile)) {
            showToast(getString(R.string.reminder_title_no_empty));
        } else if (TextUtils.isEmpty(content)) {
            showToast(getString(R.string.reminder_content_no_empty));
        } else if (TextUtils.isEmpty(date)) {
            showToast(getString(R.string.reminder_date_no_empty));
        } else if (TextUtils.isEmpty(time)) {
            showToast(getString(R.string.reminder_time_no_empty));
        } else {
            reminder.title = tile;
            reminder.date = date;
            reminder.time = time;
            reminder.content = content;
            // The type spinner's first selection sets repeat even while the repeat switch is off.
            if (!repeatSwitch.isChecked()) {
                reminder.repeat = 0;
            }
            // An edit first cancels the alarms of the stored version, whose repeat or days may differ.
            if (flag == MODIFY) {
                // Scans every stored reminder for the same id, and cancels its alarm only if that
                // stored copy was enabled.
                for (Reminder old : SharedUtil.getInstance().queryAllReminder()) {
                    if (old.id == reminder.id && old.isEnable) {
                        ReminderManager.cancelAlarm(ReminderActivity.this, old);
                    }
                }
            }
            // Both branches persist the reminder, but only an enabled one gets an alarm, and it is
            // created after the store has been updated.
            if (cbEnable.isChecked()) {
                // 开启状态时创建闹钟
                reminder.isEnable = true;
                if (flag == MODIFY) {
                    SharedUtil.getInstance().updateReminder(reminder);
                } else {
                    SharedUtil.getInstance().addReminder(reminder);
                }
                ReminderManager.createAlarm(ReminderActivity.this, reminder);
            } else {
                reminder.isEnable = false;
                if (flag == MODIFY) {
                    SharedUtil.getInstance().updateReminder(reminder);
                } else {
                    SharedUtil.getInstance().addReminder(reminder);
                }
            }
            // The result code echoes flag: 1 after an edit, otherwise whatever the add intent
            // carried, which is -1 when the extra was absent.
            setResult(flag);
            finish();
        }
    }


    private void assignViews() {
        weekChoose = (WeekChooseView) findViewById(R.id.week_choose);
        llSetRepeat = (LinearLayout) findViewById(R.id.ll_set_repeat);
        repeatSwitch = (CheckSwitchButton) findViewById(R.id.repeat_switch);
        spRepeatType = (Spinner) findViewById(R.id.sp_repeat_type);
        spRepeatPeriodic = (Spinner) findViewById(R.id.sp_repeat_periodic);
        // Starts at the current time; in modify mode initialViewsByData overwrites its fields, and
        // both pickers open at whatever it holds then.
        calendar = Calendar.getInstance();
        cbEnable = (CheckBox) findViewById(R.id.cb_enable);
        llDate = (LinearLayout) findViewById(R.id.ll_date);
        llTime = (LinearLayout) findViewById(R.id.ll_time);
        llRepeat = (LinearLayout) findViewById(R.id.ll_repeat);
        tvDate = (TextView) findViewById(R.id.tv_date);
        tvTime = (TextView) findViewById(R.id.tv_time);
        tvRepeat = (TextView) findViewById(R.id.tv_repeat);
        etReminderTitle = (EditText) findViewById(R.id.et_reminder_title);
        etReminderContent = (EditText) findViewById(R.id.et_reminder_content);
    }

    /**
     * Fills the views from the reminder and builds the pickers; in add mode it also seeds
     * repeatDatas with today's weekday.
     */
    private void initialViewsByData() {
        if(flag== MODIFY){
            cbEnable.setChecked(reminder.isEnable);
        }else {
            cbEnable.setChecked(true);
        }
        if(flag== MODIFY){
            // A year of 0 counts as unset and keeps the current year. The month stays 0-based, as
            // onDateSet stores it.
            if (reminder.year != 0)
                calendar.set(Calendar.YEAR, reminder.year);
            calendar.set(Calendar.MONTH, reminder.month);
            calendar.set(Calendar.DAY_OF_MONTH, reminder.day);
            calendar.set(Calendar.HOUR_OF_DAY, reminder.hour);
            calendar.set(Calendar.MINUTE, reminder.minitue);
        }
        // The pickers are built once here, so their starting selection is the calendar value at
        // creation and not later picks.
        timePickerDialog = TimePickerDialog.newInstance(this, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true, false);
        datePickerDialog = DatePickerDialog.newInstance(this, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), true);
        etReminderTitle.setText(reminder.title);
        etReminderContent.setText(reminder.content);
        tvDate.setText(reminder.date);
        tvTime.setText(reminder.time);

        // New reminders default to repeat off, weekly type and today's weekday. Example: on a
        // Wednesday DAY_OF_WEEK is 4, so key 3 gets (0+1)*7*24*60*60*1000 = 604,800,000 ms when
        // the periodic spinner is at position 0. The long cast on the first factor keeps the whole
        // product in long arithmetic.
        if (flag != MODIFY) {
            repeatSwitch.setChecked(false);
            spRepeatType.setSelection(1);
            weekChoose.setChecked(calendar.get(Calendar.DAY_OF_WEEK) - 1, true);
            reminder.repeatDatas.put(calendar.get(Calendar.DAY_OF_WEEK) - 1, (long) (spRepeatPeriodic.getSelectedItemPosition() + 1) * 7 * 24 * 60 * 60 * 1000);
        } else if (flag == MODIFY) {
            // Restores the UI from the stored repeat mode: 0 off, 1 every N days, 2 on chosen
            // weekdays every N weeks.
            switch (reminder.repeat) {
                case 0:
                    repeatSwitch.setChecked(false);
                    break;
                case 1:
                    repeatSwitch.setChecked(true);
                    llSetRepeat.setVisibility(View.VISIBLE);
                    spRepeatType.setSelection(0);
                    // The spinner position is the period minus one, so a period of 1 selects
                    // position 0.
                    spRepeatPeriodic.setSelection(reminder.repeatperiodic - 1);
                    tvRepeat.setText(String.format(getString(R.string.periodic_every_day), reminder.repeatperiodic));
                    break;
                case 2:
                    repeatSwitch.setChecked(true);
                    llSetRepeat.setVisibility(View.VISIBLE);
                    spRepeatType.setSelection(1);
                    spRepeatPeriodic.setSelection(reminder.repeatperiodic - 1);
                    tvRepeat.setText(selectCurrentWeek());
                    if (reminder.repeatDatas == null) {
                        reminder.repeatDatas = new HashMap<Integer, Long>();
                    }
                    // Days are re-checked Monday to Saturday and then Sunday, the same order
                    // selectCurrentWeek uses for its label.
                    if (reminder.repeatDatas.containsKey(1)) {
                        weekChoose.setChecked(1, true);
                    }
                    if (reminder.repeatDatas.containsKey(2)) {
                        weekChoose.setChecked(2, true);
                    }
                    if (reminder.repeatDatas.containsKey(3)) {
                        weekChoose.setChecked(3, true);
                    }
                    if (reminder.repeatDatas.containsKey(4)) {
                        weekChoose.setChecked(4, true);
                    }
                    if (reminder.repeatDatas.containsKey(5)) {
                        weekChoose.setChecked(5, true);
                    }
                    if (reminder.repeatDatas.containsKey(6)) {
                        weekChoose.setChecked(6, true);
                    }
                    if (reminder.repeatDatas.containsKey(0)) {
                        weekChoose.setChecked(0, true);
                    }
                    break;
            }
        }
    }


    /**
     * Wires the clickable rows and the repeat widgets. Each repeat listener updates
     * reminder.repeat and repeatDatas so the data stays consistent with what is shown.
     */
    private void assignListeners() {
        llDate.setOnClickListener(onClickListener);
        llTime.setOnClickListener(onClickListener);
        llRepeat.setOnClickListener(onClickListener);

        spRepeatType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0) {//每天重复
                    weekChoose.setVisibility(View.GONE);
                    if (reminder.repeatDatas == null) {
                        reminder.repeatDatas = new HashMap<Integer, Long>();
                    }
                    reminder.repeat=1;
                    // Daily mode stores its interval under key 7, and any weekday keys already in
                    // the map are left in place, only hidden. The product is computed in int
                    // before widening, so it is exact only for periods of up to 24 days. Position
                    // 2 gives 3 * 86,400,000 = 259,200,000 ms.
                    reminder.repeatDatas.put(7, (long) ((spRepeatPeriodic.getSelectedItemPosition() + 1) * 24 * 60 * 60 * 1000));
                    tvRepeat.setText(String.format(getString(R.string.periodic_every_day), (spRepeatPeriodic.getSelectedItemPosition()+1)));
                } else {
                    if (reminder.repeatDatas == null) {
                        reminder.repeatDatas = new HashMap<Integer, Long>();
                    }
                    if (reminder.repeatDatas.containsKey(7)) {
                        // Weekly mode drops the daily key, so that only weekday keys are rescaled
                        // below and containsKey(7) in the switch listener tells the two modes
                        // apart.
                        reminder.repeatDatas.remove(7);
                    }
                    reminder.repeat = 2;
                    // Every remaining weekday gets the current week interval and is re-checked in
                    // the chooser, so selections made before switching to daily reappear.
                    Iterator<Map.Entry<Integer, Long>> iterator = reminder.repeatDatas.entrySet().iterator();
                    while (iterator.hasNext()) {
                        Map.Entry<Integer, Long> next = iterator.next();
                        next.setValue((long) (spRepeatPeriodic.getSelectedItemPosition() + 1) * 7 * 24 * 60 * 60 * 1000);
                        int key = next.getKey();
                        weekChoose.setChecked(key, true);
                    }
                    tvRepeat.setText(selectCurrentWeek());
                    weekChoose.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        spRepeatPeriodic.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Stores the chosen period and rescales every entry for the active mode; with
                // repeat 0 only repeatperiodic changes.
                int repeatPeriodic = position + 1;
                reminder.repeatperiodic = repeatPeriodic;
                if (reminder.repeatDatas == null) {
                    reminder.repeatDatas = new HashMap<Integer, Long>();
                }
                if (reminder.repeat == 1) {
                    Iterator<Map.Entry<Integer, Long>> iterator = reminder.repeatDatas.entrySet().iterator();
                    while (iterator.hasNext()) {
                        Map.Entry<Integer, Long> next = iterator.next();
                        // As in the type listener, this multiplication is done in int before the
                        // cast, unlike the weekly case below.
                        next.setValue((long) (repeatPeriodic * 24 * 60 * 60 * 1000));
                    }
                } else if (reminder.repeat == 2) {
                    Iterator<Map.Entry<Integer, Long>> iterator = reminder.repeatDatas.entrySet().iterator();
                    while (iterator.hasNext()) {
                        Map.Entry<Integer, Long> next = iterator.next();
                        // Position 1 makes a period of 2 weeks: 2 * 604,800,000 = 1,209,600,000 ms
                        // per weekday entry.
                        next.setValue((long) repeatPeriodic * 7 * 24 * 60 * 60 * 1000);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Turning repeat on picks daily if key 7 is present and weekly otherwise. Turning it off
        // sets repeat to 0 but keeps repeatDatas, so switching back on restores the earlier days.
        repeatSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    llSetRepeat.setVisibility(View.VISIBLE);
                    if (reminder.repeatDatas.containsKey(7)) {
                        reminder.repeat = 1;
                        tvRepeat.setText(String.format(getString(R.string.periodic_every_day), (spRepeatPeriodic.getSelectedItemPosition() + 1)));
                    } else {
                        reminder.repeat = 2;
                        tvRepeat.setText(selectCurrentWeek());
                    }
                } else {
                    llSetRepeat.setVisibility(View.GONE);
                    tvRepeat.setText(R.string.repeat_never);
                    reminder.repeat = 0;
                }
            }
        });

        // A checked day is added with the current week interval and an unchecked day is removed,
        // so the map's weekday keys mirror the chooser.
        weekChoose.setOnRepeatStatusChanged(new WeekChooseView.OnRepeatStatusChanged() {
            @Override
            public void onCheckChanged(int pos, boolean isChecked) {
                int repeatPeriodic = spRepeatPeriodic.getSelectedItemPosition() + 1;
                if (reminder.repeatDatas == null) {
                    reminder.repeatDatas = new HashMap<Integer, Long>();
                }
                if (isChecked) {
                    reminder.repeatDatas.put(pos, (long) repeatPeriodic * 7 * 24 * 60 * 60 * 1000);
                } else {
                    if (reminder.repeatDatas.containsKey(pos)) {
                        reminder.repeatDatas.remove(pos);
                    }
                }
                tvRepeat.setText(selectCurrentWeek());
            }
        });

    }


    /**
     * Builds the weekly label from the every_periodic prefix followed by each selected day, Monday
     * first and Sunday last. Key 7 is ignored, and if the text ends in a comma that comma is
     * trimmed.
     */
    private String selectCurrentWeek() {
        StringBuilder sb = new StringBuilder();
        sb.append(getString(R.string.every_periodic));
        if (reminder.repeatDatas == null) {
            reminder.repeatDatas = new HashMap<Integer, Long>();
        }
        if (reminder.repeatDatas.containsKey(1)) {
            sb.append(getString(R.string.reminder_monday));
        }
        if (reminder.repeatDatas.containsKey(2)) {
            sb.append(getString(R.string.reminder_tuesday));
        }
        if (reminder.repeatDatas.containsKey(3)) {
            sb.append(getString(R.string.reminder_wensday));
        }
        if (reminder.repeatDatas.containsKey(4)) {
            sb.append(getString(R.string.reminder_thursday));
        }
        if (reminder.repeatDatas.containsKey(5)) {
            sb.append(getString(R.string.reminder_friday));
        }
        if (reminder.repeatDatas.containsKey(6)) {
            sb.append(getString(R.string.reminder_saturday));
        }
        if (reminder.repeatDatas.containsKey(0)) {
            sb.append(getString(R.string.reminder_sunday));
        }
        if (sb.charAt(sb.length() - 1) == ',') {
            sb.replace(sb.length() - 1, sb.length(), "");
        }

        return sb.toString();
    }

    /**
     * Routes the date and time rows to their pickers; a click on any other registered view falls
     * through both cases and does nothing.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch (id) {
                case R.id.ll_date:
                    setDate();
                    break;
                case R.id.ll_time:
                    setTime();
                    break;
            }
        }
    };

    public void setTime() {
        timePickerDialog.setVibrate(true);
        timePickerDialog.setCloseOnSingleTapMinute(false);
        // show on a fragment that is already added would fail, so a second tap while the dialog is
        // open is ignored.
        if (!timePickerDialog.isAdded()) {
            timePickerDialog.show(getSupportFragmentManager(), TIMEPICKER_TAG);
        }
    }

    public void setDate() {
        datePickerDialog.setVibrate(true);
        // Limits the selectable years in the date picker to 1985 through 2028.
        datePickerDialog.setYearRange(1985, 2028);
        datePickerDialog.setCloseOnSingleTapDay(false);
        if (!datePickerDialog.isAdded()) {
            datePickerDialog.show(getSupportFragmentManager(), DATEPICKER_TAG);
        }
    }

    private View.OnClickListener onNavigationClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            exit();
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute) {
        // Neither field is zero-padded, so 9:05 shows as "9:5". saveReminder later stores this
        // text as reminder.time.
        tvTime.setText(hourOfDay + ":" + minute);
        reminder.hour = hourOfDay;
        reminder.minitue = minute;
    }

    @Override
    public void onDateSet(DatePickerDialog datePickerDialog, int year, int month, int day) {
        datePickerDialog.getSelectedDay();
        reminder.year = year;
        reminder.month = month;
        reminder.day = day;
        // The picker's month is 0-based like Calendar.MONTH, so 1 is added only for display; month
        // 0 shows as 1 while reminder.month stays 0 for initialViewsByData.
        tvDate.setText(year + "/" + (month + 1) + "/" + day);
    }
}
