/*
 * Builds and edits one reminder: a form for title, content, date, time, an enable box and repeat
 * rules, which is saved through SharedUtil when the toolbar's save action fires. The "flag"
 * argument picks add or modify mode, and in modify mode the reminder is read from the arguments.
 * onStart reads the mode and binds views and listeners once per inflated view. The date and time
 * pickers, repeat spinners, repeat switch and week chooser all write into the same reminder
 * object, so the object always matches what the screen shows. Saving validates the text fields,
 * stores the reminder, schedules an alarm only when it is enabled, and leaves the screen.
 */
package cn.quavonix.aq.view.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import cn.quavonix.aq.R;
import cn.quavonix.aq.adapter.AssignBoxAdapter;
import cn.quavonix.aq.bean.BoxBean;
import cn.quavonix.aq.bean.Reminder;
import cn.quavonix.aq.customize.datetimepicker.RepeatDialog;
import cn.quavonix.aq.customize.datetimepicker.WeekChooseView;
import cn.quavonix.aq.customize.switchbutton.CheckSwitchButton;
import cn.quavonix.aq.reminder.ReminderManager;
import cn.quavonix.aq.util.FragmentManagerTool;
import cn.quavonix.aq.util.INetworkInteractUtil;
import cn.quavonix.aq.util.NetworkInteractUtil;
import cn.quavonix.aq.util.SharedUtil;

import com.fourmob.datetimepicker.date.DatePickerDialog;
import com.sleepbot.datetimepicker.time.RadialPickerLayout;
import com.sleepbot.datetimepicker.time.TimePickerDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * Acts as its own callback for the time and date pickers, so onTimeSet and onDateSet receive the
 * user's picks. The network callbacks are implemented with empty bodies.
 */
public class ReminderFragment extends BaseFragment implements INetworkInteractUtil, TimePickerDialog.OnTimeSetListener, DatePickerDialog.OnDateSetListener {


    public static final String DATEPICKER_TAG = "datepicker";
    public static final String TIMEPICKER_TAG = "timepicker";
    /**
     * Value of the "flag" argument that selects modify mode; any other value, including the
     * constructor's 0, means a new reminder is being added.
     */
    private final int MODIFY = 1;
    /**
     * Must be read from the arguments before setBar or assignViews run, because both branch on it
     * for the title, the source of the reminder and the initial repeat selection.
     */
    private int flag;

    private DatePickerDialog datePickerDialog;
    private TimePickerDialog timePickerDialog;


    private NetworkInteractUtil networkInteractUtil;
    private View view;
    /**
     * The inflated view that views and listeners were last bound to; onStart compares it with view
     * to tell a fresh view from a restart of the same one.
     */
    private View boundView;
    private ArrayList<BoxBean> boxBeans;
    private ListView lvAssignBox;
    private TextView tvEmpty;
    /**
     * Holds box hub ids with no duplicates; the checkbox listener below adds an id only if absent
     * and removes it only if present.
     */
    private ArrayList<String> assignedBoxs;
    private AssignBoxAdapter assignBoxAdapter;
    private Toolbar toolbar;
    private Menu menus;
    private Reminder reminder;
    private WeekChooseView weekChoose;

    private CheckSwitchButton repeatSwitch;
    private Spinner spRepeatType;
    private Spinner spRepeatPeriodic;
    private LinearLayout llSetRepeat;

    private CheckBox cbEnable;
    private LinearLayout llDate;
    /**
     * Toolbar back arrow: pops this fragment off the activity's back stack without saving
     * anything.
     */
    private View.OnClickListener onNavigationClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            FragmentManagerTool.popBackStackFragment(getActivity().getSupportFragmentManager());
        }
    };
    /**
     * Each box checkbox carries its BoxBean as its tag, and checking or unchecking adds or removes
     * that bean's hub id in assignedBoxs.
     */
    private CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            BoxBean bean = (BoxBean) buttonView.getTag();
            if (isChecked) {
                if (!assignedBoxs.contains(bean.getHubId())) {
                    assignedBoxs.add(bean.getHubId());
                }
            } else {
                if (assignedBoxs.contains(bean.getHubId())) {
                    assignedBoxs.remove(bean.getHubId());
                }
            }
        }
    };
    private Calendar calendar;
    private LinearLayout llTime;
    private LinearLayout llRepeat;
    private EditText etReminderTitle;
    private EditText etReminderContent;
    private TextView tvDate;
    private TextView tvTime;
    private TextView tvRepeat;
    /**
     * Shared by the date and time rows; assignListeners also attaches it to the repeat row, which
     * has no case here, so tapping that row does nothing.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ll_date:
                    setDate();
                    break;
                case R.id.ll_time:
                    setTime();
                    break;

            }
        }
    };
    /**
     * Handles the toolbar menu inflated in onCreateOptionsMenu. It returns true for every item, so
     * no other handler sees the click.
     */
    private Toolbar.OnMenuItemClickListener onMenuItemClick = new Toolbar.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            switch (item.getItemId()) {
                case R.id.action_save:
                    saveReminder();
                    break;

            }

            return true;
        }
    };
    private void showRepeatDialog() {
        final RepeatDialog repeatDialog = new RepeatDialog(getActivity());
        repeatDialog.setPositiveButton(R.string.sure, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                repeatDialog.dismiss();
            }
        });

        repeatDialog.setNegativeButton(R.string.cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                repeatDialog.dismiss();
            }
        });

        repeatDialog.show();

    }

    /**
     * Checks title, content, date and time in that order and shows a toast for the first empty
     * one; in that case nothing is stored and the screen stays open. Title and content are
     * trimmed, so input made only of spaces counts as empty.
     */
    private void saveReminder() {

        final String title = etReminderTitle.getText().toString().trim();
        final String content = etReminderContent.getText().toString().trim();
        final String date = tvDate.getText().toString().trim();
        final String time = tvTime.getText().toString().trim();
        if (TextUtils.isEmpty(title)) {
            showToast(getString(R.string.reminder_title_no_empty));
        } else if (TextUtils.isEmpty(content)) {
            showToast(getString(R.string.reminder_content_no_empty));
        } else if (TextUtils.isEmpty(date)) {
            showToast(getString(R.string.reminder_date_no_empty));
        } else if (TextUtils.isEmpty(time)) {
            showToast(getString(R.string.reminder_time_no_empty));
        } else {
            // Only the text fields are copied here; hour, minute, year, month, day and the repeat
            // data were already written into reminder by the picker and repeat listeners.
            reminder.title = title;
            reminder.date = date;
            reminder.time = time;
            reminder.content = content;
            // Either way the reminder is updated in modify mode or added in add mode; only the
            // enabled branch also schedules an alarm through ReminderManager.
            if (cbEnable.isChecked()) {
                reminder.isEnable = true;
                if(flag == MODIFY)
                {
                    SharedUtil.getInstance().updateReminder(reminder);
                }else
                {
                    SharedUtil.getInstance().addReminder(reminder);
                }
                ReminderManager.createAlarm(getActivity(), reminder);


            } else {
                reminder.isEnable = false;
                if(flag == MODIFY)
                {
                    SharedUtil.getInstance().updateReminder(reminder);
                }else
                {
                    SharedUtil.getInstance().addReminder(reminder);
                }
            }

            // Reached only after a successful save, returning to the previous fragment.
            FragmentManagerTool.popBackStackFragment(getActivity().getSupportFragmentManager());

        }
    }

    public ReminderFragment() {
        flag = 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        // Inflated without a parent, so the layout's root layout parameters are not applied
        // against a container.
        view = inflater.inflate(R.layout.activity_reminder, null);
        return view;
    }

    @Override
    public void onAttach(Activity activity) {


        super.onAttach(activity);

    }

    /**
     * The toolbar belongs to the host activity, not to this fragment's layout, so it is set up
     * again on each start to show this screen's title, back arrow and save handler.
     */
    private void setBar() {
        toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.toolbar_back);
        if(flag == MODIFY)
        {
            toolbar.setTitle(getActivity().getString(R.string.toolbar_modify_reminder));

        }else
        {
            toolbar.setTitle(getActivity().getString(R.string.toolbar_add_reminder));
        }
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(onNavigationClickListener);
        toolbar.setOnMenuItemClickListener(onMenuItemClick);
    }

    /**
     * The reminder is read from the arguments (or created fresh) and the views and listeners are
     * bound once per created view; later starts only set up the toolbar again.
     */
    @Override
    public void onStart() {
        super.onStart();
        Bundle bundle = getArguments();
        // With no arguments flag keeps its current value, which is 0 from the constructor, giving
        // add mode.
        if (bundle != null) {
            flag = bundle.getInt("flag");
        }
        // The same view means only a restart, such as returning from another activity; rebinding
        // would overwrite what the user has typed with the reminder's stored values.
        if (boundView == view) {
            setBar();
            return;
        }
        boundView = view;
        if(flag == MODIFY)
        {
            // Modify mode reads the reminder parcel from the same bundle that supplied the flag.
            reminder = bundle.getParcelable("reminder");
        }else {
            reminder = new Reminder();
        }
        // The repeat listeners and selectCurrentWeek write into repeatDatas, so an empty map is
        // made here before any of them can run.
        if (reminder.repeatDatas == null) {
            reminder.repeatDatas = new HashMap<Integer, Long>();
        }
        setBar();
        assignViews();
        assignListeners();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    /**
     * Fills the form from reminder before the listeners are attached, so loading the stored values
     * does not pass through the handlers below.
     */
    private void assignViews() {
        weekChoose = (WeekChooseView) view.findViewById(R.id.week_choose);

        llSetRepeat = (LinearLayout) view.findViewById(R.id.ll_set_repeat);
        repeatSwitch = (CheckSwitchButton) view.findViewById(R.id.repeat_switch);
        spRepeatType = (Spinner) view.findViewById(R.id.sp_repeat_type);
        spRepeatPeriodic = (Spinner) view.findViewById(R.id.sp_repeat_periodic);
        calendar = Calendar.getInstance();
        cbEnable = (CheckBox) view.findViewById(R.id.cb_enable);

        llDate = (LinearLayout) view.findViewById(R.id.ll_date);
        llTime = (LinearLayout) view.findViewById(R.id.ll_time);
        llRepeat = (LinearLayout) view.findViewById(R.id.ll_repeat);
        tvDate = (TextView) view.findViewById(R.id.tv_date);
        tvTime = (TextView) view.findViewById(R.id.tv_time);
        tvRepeat = (TextView) view.findViewById(R.id.tv_repeat);
        etReminderTitle = (EditText) view.findViewById(R.id.et_reminder_title);
        etReminderContent = (EditText) view.findViewById(R.id.et_reminder_content);

        // Both pickers open at the current time of day and date taken from calendar, not from the
        // reminder's stored values; the time picker uses the 24-hour format.
        timePickerDialog = TimePickerDialog.newInstance(this, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true, false);
        datePickerDialog = DatePickerDialog.newInstance(this, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), true);


        cbEnable.setChecked(reminder.isEnable);
        etReminderTitle.setText(reminder.title);
        etReminderContent.setText(reminder.content);
        tvDate.setText(reminder.date);
        tvTime.setText(reminder.time);

        // In modify mode a key of 7 means daily repeat, so the spinner selects position 0 (daily);
        // any other map selects position 1 (weekly).
        if(flag == MODIFY)
        {
            spRepeatType.setSelection(reminder.repeatDatas.containsKey(7) ? 0 : 1);
        }else
        {
            // A new reminder starts in weekly mode with today checked. For example, when today is
            // Wednesday, DAY_OF_WEEK is 4, so key 3 is checked and stored with 604800000 ms (one
            // week) for periodic position 0.
            spRepeatType.setSelection(1);
            weekChoose.setChecked(calendar.get(Calendar.DAY_OF_WEEK) - 1,true);
            // repeatDatas maps a weekday (0 = Sunday) to its repeat interval in milliseconds; key 7 marks a daily repeat
            reminder.repeatDatas.put(calendar.get(Calendar.DAY_OF_WEEK) - 1, (long) ((spRepeatPeriodic.getSelectedItemPosition() + 1) * 7 * 24 * 60 * 60 * 1000));
        }
        // Position 0 means daily and position 1 means weekly. This listener also sets
        // reminder.repeat: 1 for daily and 2 for weekly.
        spRepeatType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                if(position == 0)
                {
                    weekChoose.setVisibility(View.GONE);
                    if(reminder.repeatDatas == null)
                    {
                        reminder.repeatDatas = new HashMap<Integer, Long>();
                    }
                    reminder.repeat = 1;
                    // Daily mode stores the interval under key 7 in days; periodic position 1
                    // gives 2 × 86400000 = 172800000 ms. Weekday keys already in the map are left
                    // as they are.
                    reminder.repeatDatas.put(7,(long)((spRepeatPeriodic.getSelectedItemPosition() + 1) * 24 * 60 *60 * 1000));
                    tvRepeat.setText(String.format(getActivity().getString(R.string.periodic_every_day),spRepeatPeriodic.getSelectedItemPosition() + 1));
                }else {
                    weekChoose.setVisibility(View.VISIBLE);
                    if(reminder.repeatDatas == null)
                    {
                        reminder.repeatDatas = new HashMap<Integer, Long>();
                    }
                    // Switching to weekly drops the daily key, then rescales every remaining
                    // weekday entry to weeks. For example, position 2 gives 3 × 604800000 =
                    // 1814400000 ms.
                    if(reminder.repeatDatas.containsKey(7))
                    {
                        reminder.repeatDatas.remove(7);
                    }

                    reminder.repeat = 2;
                    for(Map.Entry<Integer,Long> entry:reminder.repeatDatas.entrySet())
                    {
                        entry.setValue((long)((spRepeatPeriodic.getSelectedItemPosition() + 1) * 7 * 24 * 60 *60 * 1000));
                    }
                    tvRepeat.setText(selectCurrentWeek());
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Changing the period rescales every entry already in repeatDatas, in days when repeat is
        // 1 and in weeks when repeat is 2. When repeat is 0 the map is not changed.
        spRepeatPeriodic.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                int periodic = position + 1;
                if(reminder.repeatDatas == null)
                {
                    reminder.repeatDatas = new HashMap<Integer, Long>();
                }
                if(reminder.repeat == 1)
                {
                    for(Map.Entry<Integer,Long> entry:reminder.repeatDatas.entrySet())
                    {
                        entry.setValue((long)(periodic * 24 * 60 *60 * 1000));
                    }
                }else if(reminder.repeat == 2){
                    for(Map.Entry<Integer,Long> entry:reminder.repeatDatas.entrySet())
                    {
                        entry.setValue((long)(periodic * 7 * 24 * 60 *60 * 1000));
                    }
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        // Turning repeat on infers the mode from the map: key 7 means daily, anything else means
        // weekly. Turning it off sets repeat to 0 but keeps repeatDatas, so switching it back on
        // restores the earlier days.
        repeatSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked)
                {
                    llSetRepeat.setVisibility(View.VISIBLE);

                    if(reminder.repeatDatas.containsKey(7))
                    {
                        reminder.repeat = 1;
                        tvRepeat.setText(String.format(getActivity().getString(R.string.periodic_every_day),spRepeatPeriodic.getSelectedItemPosition() + 1));
                    }else
                    {
                        reminder.repeat = 2;
                        tvRepeat.setText(selectCurrentWeek());
                    }

                }else {
                    llSetRepeat.setVisibility(View.GONE);
                    tvRepeat.setText(R.string.repeat_never);
                    reminder.repeat = 0;
                }
            }
        });

        // Each weekday toggle adds or removes that day's key using the current weekly period, then
        // rebuilds the summary text from the map.
        weekChoose.setOnRepeatStatusChanged(new WeekChooseView.OnRepeatStatusChanged() {
            @Override
            public void onCheckChanged(int day, boolean isCheck) {
                int periodic = spRepeatPeriodic.getSelectedItemPosition() + 1;
                if (reminder.repeatDatas == null) {
                    reminder.repeatDatas = new HashMap<Integer, Long>();
                }

                if (isCheck) {

                    reminder.repeatDatas.put(day, (long) (periodic * 7 * 24 * 60 * 60 * 1000));
                } else {
                    if (reminder.repeatDatas.containsKey(day)) {
                        reminder.repeatDatas.remove(day);
                    }
                }

                tvRepeat.setText(selectCurrentWeek());
            }
        });

    }


    /**
     * Builds the weekly summary from the keys present, in the order Monday through Saturday (keys
     * 1 to 6) and then Sunday (key 0); the daily key 7 is ignored. For example, keys {0, 3} give
     * the every-prefix, then the Wednesday text, then the Sunday text.
     */
    private String selectCurrentWeek() {
        StringBuilder builder = new StringBuilder();
        builder.append(getString(R.string.every_periodic));
        if (reminder.repeatDatas == null) {
            reminder.repeatDatas = new HashMap<Integer, Long>();
        }
        if (reminder.repeatDatas.containsKey(1)) {
            builder.append(getString(R.string.reminder_monday));
        }
        if (reminder.repeatDatas.containsKey(2)) {
            builder.append(getString(R.string.reminder_tuesday));
        }
        if (reminder.repeatDatas.containsKey(3)) {
            builder.append(getString(R.string.reminder_wensday));
        }
        if (reminder.repeatDatas.containsKey(4)) {
            builder.append(getString(R.string.reminder_thursday));
        }
        if (reminder.repeatDatas.containsKey(5)) {
            builder.append(getString(R.string.reminder_friday));
        }
        if (reminder.repeatDatas.containsKey(6)) {
            builder.append(getString(R.string.reminder_saturday));
        }
        if (reminder.repeatDatas.containsKey(0)) {
            builder.append(getString(R.string.reminder_sunday));
        }
        // Removes a single trailing comma left by the last appended day string.
        if(builder.charAt(builder.length()-1) == ',')
        {
            builder.replace(builder.length()-1,builder.length(),"");
        }
        return builder.toString();

    }


    private void assignListeners() {
        llDate.setOnClickListener(onClickListener);
        llTime.setOnClickListener(onClickListener);
        llRepeat.setOnClickListener(onClickListener);
    }

    /**
     * The picker is created once in assignViews and reused; the isAdded check keeps repeated taps
     * from adding the same dialog fragment twice.
     */
    public void setTime() {

        timePickerDialog.setVibrate(true);

        timePickerDialog.setCloseOnSingleTapMinute(false);

        if (!timePickerDialog.isAdded()) {
            timePickerDialog.show(getActivity().getSupportFragmentManager(), TIMEPICKER_TAG);
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {

        super.onPrepareOptionsMenu(menu);
    }

    /**
     * Limits the selectable years to 1985 through 2028. The picker stays open after a day is
     * tapped, so the user confirms the choice explicitly.
     */
    public void setDate() {

        datePickerDialog.setVibrate(true);

        datePickerDialog.setYearRange(1985, 2028);

        datePickerDialog.setCloseOnSingleTapDay(false);

        if (!datePickerDialog.isAdded()) {
            datePickerDialog.show(getActivity().getSupportFragmentManager(), DATEPICKER_TAG);
        }
    }


    /**
     * Uses the activity's menu inflater to add the save action that onMenuItemClick handles; the
     * menu is kept in menus.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        getActivity().getMenuInflater().inflate(R.menu.menu_reminder, menu);
        menus = menu;
        super.onCreateOptionsMenu(menu, inflater);
    }

    private void getData() {

    }

    @Override
    public void onNetworkInteractAllOver(int ret) {

    }

    @Override
    public void onNetworkInteractOver(int ret, String flag, Object object) {

    }

    @Override
    public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute) {
        // Hour and minute are written without zero padding, so 9 and 5 are shown as "9:5". The
        // same text is what saveReminder stores as reminder.time.
        tvTime.setText(hourOfDay + ":" + minute);
        reminder.hour = hourOfDay;
        reminder.minitue = minute;
    }

    @Override
    public void onDateSet(DatePickerDialog datePickerDialog, int year, int month, int day) {
        datePickerDialog.getSelectedDay();
        // month is zero-based as in Calendar and is stored unchanged; only the displayed text adds
        // one, so month 0, day 3 is shown as ".../1/3".
        reminder.year = year;
        reminder.month = month;
        reminder.day = day;
        tvDate.setText(year + "/" + (month + 1) + "/" + day);
    }
}
