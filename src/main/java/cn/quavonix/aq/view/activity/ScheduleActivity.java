/*
 * Creates or edits one timed schedule for an aquarium. The schedule has an hour and minute, a set
 * of weekdays, an enabled flag, a push flag, a priority, and a single command that either sets one
 * device open or closed or runs one scene. onCreate reads the intent extras and builds a working
 * ScheduleBean: a field-by-field copy of the stored one when a schedule id is given, or a new bean
 * otherwise. init then loads the widgets from that bean, and the listeners write later edits back
 * into it. The toolbar action checks the name and weekdays, turns the pickers and weekday boxes
 * into a time and timeline, and sends the bean through ScheduleManager Add or Update. Its callback
 * updates the aquarium's local schedule list and closes the screen.
 */
package cn.quavonix.aq.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.quavonix.aq.R;
import cn.quavonix.aq.bean.ActionBean;
import cn.quavonix.aq.bean.AquariumBean;
import cn.quavonix.aq.bean.CommandBean;
import cn.quavonix.aq.bean.DeviceBean;
import cn.quavonix.aq.bean.SceneBean;
import cn.quavonix.aq.bean.ScheduleBean;
import cn.quavonix.aq.customize.CustomCheckBox;
import cn.quavonix.aq.customize.PrioritySetDialog;
import cn.quavonix.aq.manager.ScheduleManager;
import cn.quavonix.aq.util.DeviceConstant;
import cn.quavonix.aq.util.SharedUtil;
import cn.quavonix.aq.util.SystemConstant;
import cn.quavonix.aq.view.activity.base.BaseActivity;

import com.tutk.p2p.ConnectionEntity;
import com.tutk.p2p.ConnectionManager;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Implements NumberPicker.Formatter so both pickers show two-digit values; the value-change and
 * scroll callbacks do nothing, because the pickers are read only when saving.
 */
public class ScheduleActivity extends BaseActivity implements NumberPicker.Formatter,NumberPicker.OnValueChangeListener,NumberPicker.OnScrollListener{

    /**
     * Found from the "aquarium" extra. Its schedule list is the source for copying and
     * duplicate-title checks, and it is updated in place after a successful add or update.
     */
    public AquariumBean aquariumBean;
    private EditText etScheduleName;
    private RadioButton rbOpen;
    private RadioButton rbClose;
    private Toolbar toolbar;
    private TextView tvDevicename;
    private NumberPicker hourPicker;
    private NumberPicker minutePicker;
    private CheckBox cbEnable, cbPushMessage;

    private ConnectionEntity connectionEntity;
    /**
     * A null scheduleId means a new schedule is being added. For a new schedule, deviceAddress or
     * sceneId decides what kind of command is built.
     */
    private String scheduleId, deviceAddress, sceneId, flag;
    private int type;

    /**
     * The working bean that the widget listeners change; toParams() of this bean is what gets sent
     * to ScheduleManager.
     */
    private ScheduleBean scheduleBean;
    private SceneBean sceneBean;
    private DeviceBean deviceBean;

    private ImageView ivNameIcon;
    private CustomCheckBox week0,week1,week2,week3,week4,week5,week6;
    /**
     * Message code posted to mHandler by the toolbar back arrow.
     */
    private final int EXIT = 0;
    /**
     * Indexed by pns_priority, so the priority must stay within 0..3; init and the priority dialog
     * both look up labels here.
     */
    int[] priorityStrIds = new int[]{R.string.priority_ignore_simple, R.string.priority_normal_simple, R.string.priority_important_simple, R.string.priority_high_important_simple};

    /**
     * The toolbar navigation click does not call exit() itself; it posts EXIT, and exit() runs
     * when this handler processes the message.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case EXIT:
                    exit();
                    break;
            }
        }
    };
    private Menu menus;


    private TextView tvPriority;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedule);
        // Later code reads aquariumBean without a check, so this extra must name an existing
        // aquarium.
        String aquarium = getIntent().getStringExtra("aquarium");
        type = getIntent().getIntExtra("type", 0);
        aquariumBean = AquariumBean.findAquariumById(aquarium);
        // setBar and assignViews must run before init and initListener, which use the toolbar and
        // view fields they assign.
        setBar();
        assignViews();
        scheduleId = getIntent().getStringExtra("schedule");
        // Needs scheduleId and aquariumBean, so it runs after both are set; it records the edited
        // schedule's index for checkRepeatTitle.
        initPosition();
        // The current connection is used for the Add/Update calls and for the uid behind the push,
        // SMS and phone status checks.
        connectionEntity = ConnectionManager.getInstance().getCurrentConnectionEntity();
        deviceAddress = getIntent().getStringExtra("device");
        sceneId = getIntent().getStringExtra("scene");

        // Editing case. The stored schedule with this id is copied into a fresh bean, so the
        // widgets can change the working copy while the list entry keeps its values until the
        // server accepts the update.
        if (scheduleId != null) {
            scheduleBean = new ScheduleBean();
            for (int i = 0; i < aquariumBean.getScheduleList().size(); i++) {
                ScheduleBean scheduleBeans = aquariumBean.getScheduleList().get(i);
                if (scheduleId.equals(scheduleBeans.getId())) {
                    scheduleBean.setId(new String(scheduleBeans.getId()));
                    scheduleBean.setTitle(new String(scheduleBeans.getTitle()));
                    scheduleBean.setIcon_data(new String(scheduleBeans.getIcon_data()));
                    scheduleBean.setIcon_type(new String(scheduleBeans.getIcon_type()));
                    scheduleBean.setEnabled(scheduleBeans.getEnabled());
                    scheduleBean.pns_priority = scheduleBeans.pns_priority;
                    scheduleBean.setTimeline(scheduleBeans.getTimeline());
                    scheduleBean.setTime(scheduleBeans.getTime());
                    scheduleBean.setPns(scheduleBeans.getPns() == null ? null : new String(scheduleBeans.getPns()));
                    scheduleBean.setPlace(new String(scheduleBeans.getPlace()));
                    // The list, its commands and their actions are copies, so switching open or
                    // close leaves the stored schedule as it is.
                    ArrayList<CommandBean> commandBeans = new ArrayList<>();
                    for (CommandBean stored : scheduleBeans.getScheduleCommands()) {
                        CommandBean command = new CommandBean();
                        command.setOrder(stored.getOrder());
                        command.setType(stored.getType());
                        command.setValue(stored.getValue());
                        command.setScene_id(stored.getScene_id());
                        if (stored.getCommand() != null) {
                            ArrayList<ActionBean> actions = new ArrayList<>();
                            for (ActionBean storedAction : stored.getCommand()) {
                                ActionBean action = new ActionBean();
                                action.setOrder(storedAction.getOrder());
                                action.setField(storedAction.getField());
                                action.setValue(storedAction.getValue());
                                action.setAddress(storedAction.getAddress());
                                actions.add(action);
                            }
                            command.setCommand(actions);
                        }
                        commandBeans.add(command);
                    }

                    scheduleBean.setScheduleCommands(commandBeans);
                    break;
                }
            }
            // The first command decides what the screen shows. A "scene" command loads its scene.
            // A "commands" command looks up the device by the address of its first action. This
            // requires the id above to have matched a stored schedule with at least one command.
            CommandBean commandBean = scheduleBean.getScheduleCommands().get(0);
            if (commandBean.getType().equals("scene")) {
                sceneBean = SceneBean.queryScene(commandBean.getScene_id());
            } else if (commandBean.getType().equals("commands")) {
                deviceBean = SystemConstant.deviceBeanHashMap.get(commandBean.getCommand().get(0).getAddress());
            }
        } else {
            // Adding case. The new bean belongs to this aquarium and gets one command with order
            // 1. With a device address, that command is of type "commands" and has one
            // "basicvalue" action on the device; the open/close radio buttons set its value. With
            // a scene id, the command is of type "scene" and points at the scene.
            scheduleBean = new ScheduleBean();
            scheduleBean.setPlace(aquariumBean.getId());
            scheduleBean.setScheduleCommands(new ArrayList<CommandBean>());
            CommandBean commandBean = new CommandBean();
            commandBean.setOrder(1);
            if (deviceAddress != null) {
                deviceBean = SystemConstant.deviceBeanHashMap.get(deviceAddress);
                commandBean.setType("commands");
                ArrayList<ActionBean> actionBeans = new ArrayList<>();
                ActionBean actionBean = new ActionBean();
                actionBean.setOrder(1);
                actionBean.setAddress(deviceBean.getAddress());
                actionBean.setField("basicvalue");
                actionBeans.add(actionBean);
                commandBean.setCommand(actionBeans);
            } else if (sceneId != null) {
                sceneBean = SceneBean.queryScene(sceneId);
                commandBean.setType("scene");
                commandBean.setScene_id(sceneBean.getId());
            }
            // New schedules start with priority 1 and push set to "pns", which init shows as the
            // checked push box and the matching priority label.
            scheduleBean.pns_priority = 1;
            scheduleBean.setPns("pns");
            scheduleBean.getScheduleCommands().add(commandBean);
        }
        // init runs before initListener, so setting the open/close and push widgets from the bean
        // does not fire their listeners and does not rewrite the bean.
        init();
        initListener();

    }

    private void initListener() {
        rbOpen.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Open stores 255.0 in the first action. Scene schedules have no action list, so
                // the null check skips them.
                if (b && scheduleBean.getScheduleCommands().get(0).getCommand() != null) {
                    scheduleBean.getScheduleCommands().get(0).getCommand().get(0).setValue(255.0);
                }
            }
        });

        rbClose.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Close stores 0.0 in the first action. init hides this button for scene
                // schedules, which have no action list.
                if (b) {
                    scheduleBean.getScheduleCommands().get(0).getCommand().get(0).setValue(0.0);
                }
            }
        });

        // The push flag is kept as the string "pns" when on and as null when off; init reads it
        // back the same way.
        cbPushMessage.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    scheduleBean.setPns("pns");
                } else {
                    scheduleBean.setPns(null);
                }
            }
        });
    }

    /**
     * Time is stored as "HH:mm". For example, "07:30" splits into hour 7 and minute 30. When there
     * is no time yet, the current hour and minute are used.
     */
    private void init() {
        String time = scheduleBean.getTime();
        int hour;
        int minute;
        if (time == null) {
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(System.currentTimeMillis());
            hour = c.get(Calendar.HOUR_OF_DAY);
            minute = c.get(Calendar.MINUTE);
        } else {
            String[] times = time.split(":");
            hour = Integer.valueOf(times[0]);
            minute = Integer.valueOf(times[1]);
        }
        // The tag holds the priority as an int, and showPriorityWindow reads it to open the dialog
        // on the current level.
        tvPriority.setText(priorityStrIds[scheduleBean.pns_priority]);
        tvPriority.setTag(scheduleBean.pns_priority);
        hourPicker.setFormatter(this);
        hourPicker.setOnValueChangedListener(this);
        hourPicker.setOnScrollListener(this);
        hourPicker.setMaxValue(23);
        hourPicker.setMinValue(0);
        hourPicker.setValue(hour);
        minutePicker.setFormatter(this);
        minutePicker.setOnValueChangedListener(this);
        minutePicker.setOnScrollListener(this);
        minutePicker.setMaxValue(59);
        minutePicker.setMinValue(0);
        minutePicker.setValue(minute);

        // The enabled listener was registered in assignViews, before this call, so setting the box
        // here also sets the on/off icon.
        if (scheduleBean.getEnabled() == 1) {
            cbEnable.setChecked(true);
        } else {
            cbEnable.setChecked(false);
        }
        // A null pns unchecks the box and "pns" checks it. Any other value leaves the box
        // unchanged. A new schedule always starts checked.
        String pns = scheduleBean.getPns();
        if (pns == null) {
            cbPushMessage.setChecked(false);
        } else if (pns.equals("pns")) {
            cbPushMessage.setChecked(true);
        }
        if (scheduleId == null) {
            cbPushMessage.setChecked(true);
        }
        if (scheduleId != null) {
            etScheduleName.setText(scheduleBean.getTitle());
        }

        // The device label comes from DeviceConstant.nameMap when the device has a user tag, and
        // falls back to the device name otherwise. A stored value of exactly 255.0 selects Open;
        // any other value selects Close.
        if (deviceBean != null) {
            if (deviceBean.getUserTag() != null) {
                tvDevicename.setText(DeviceConstant.nameMap.get(deviceBean.getUserTag()));
            } else {
                tvDevicename.setText(deviceBean.getName());
            }
            if (scheduleBean.getScheduleCommands().get(0).getCommand().get(0).getValue() == 255.0) {
                rbOpen.setChecked(true);
            } else {
                rbClose.setChecked(true);
            }
            // Devices with functype 47 get no Close option, only Open.
            if (deviceBean.getFunctype() == 47) {
                rbClose.setVisibility(View.GONE);
            } else {
                rbClose.setVisibility(View.VISIBLE);
            }
        }
        // Scene schedules show the scene title in the format_scene string and offer only the Open
        // option.
        if (sceneBean != null) {
            tvDevicename.setText(String.format(getString(R.string.format_scene), sceneBean.getTitle()));
            rbClose.setVisibility(View.GONE);
        }

        // Each timeline entry is [start, end] in minutes from the start of the week, and each day
        // takes 1440 minutes. The start value picks the box: 0 checks week0, 1440 checks week1,
        // and so on up to 8640 for week6. For example, [[1440,2880],[7200,8640]] checks week1 and
        // week5. A start value that is not on a day boundary checks nothing.
        if (scheduleId != null) {

            JSONArray jsonArray = scheduleBean.getTimeline();
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    int startIndex = (int) jsonArray.getJSONArray(i).get(0);
                    switch (startIndex) {
                        case 0:
                            week0.setChecked(true);
                            break;
                        case 1440:
                            week1.setChecked(true);
                            break;
                        case 2880:
                            week2.setChecked(true);
                            break;
                        case 4320:
                            week3.setChecked(true);
                            break;
                        case 5760:
                            week4.setChecked(true);
                            break;
                        case 7200:
                            week5.setChecked(true);
                            break;
                        case 8640:
                            week6.setChecked(true);
                            break;
                        default:
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }

    }

    /**
     * Binds the views. The enabled-box listener is registered here rather than in initListener, so
     * the icon follows the box from the first setChecked in init onward.
     */
    private void assignViews() {
        tvPriority = (TextView) findViewById(R.id.tv_priority);
        tvPriority.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPriorityWindow(tvPriority);
            }
        });
        cbPushMessage = (CheckBox) findViewById(R.id.cb_push_message);
        hourPicker = (NumberPicker) findViewById(R.id.hour_picker);
        minutePicker = (NumberPicker) findViewById(R.id.minute_picker);
        etScheduleName = (EditText) findViewById(R.id.et_schedule_name);
        cbEnable = (CheckBox) findViewById(R.id.cb_enable);
        tvDevicename = (TextView) findViewById(R.id.tv_device);
        rbOpen = (RadioButton) findViewById(R.id.rb_open);
        rbClose = (RadioButton) findViewById(R.id.rb_close);
        ivNameIcon = (ImageView) findViewById(R.id.iv_name_icon);

        cbEnable.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    scheduleBean.setEnabled(1);
                    ivNameIcon.setImageResource(R.drawable.rule_on);
                } else {
                    scheduleBean.setEnabled(0);
                    ivNameIcon.setImageResource(R.drawable.rule_off);
                }
            }
        });

        week0 = (CustomCheckBox) findViewById(R.id.week0);
        week1 = (CustomCheckBox) findViewById(R.id.week1);
        week2 = (CustomCheckBox) findViewById(R.id.week2);
        week3 = (CustomCheckBox) findViewById(R.id.week3);
        week4 = (CustomCheckBox) findViewById(R.id.week4);
        week5 = (CustomCheckBox) findViewById(R.id.week5);
        week6 = (CustomCheckBox) findViewById(R.id.week6);


    }

    /**
     * Joins the items with commas and appends "日" after the last one. For example, ["1","3"] gives
     * "1,3日", and an empty list gives "".
     */
    @NonNull
    private String formateString(ArrayList<String> selectedNum) {
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < selectedNum.size(); i++) {
            stringBuilder.append(selectedNum.get(i));
            if (i != selectedNum.size() - 1) {
                stringBuilder.append(",");
            } else {
                stringBuilder.append("日");
            }
        }
        return stringBuilder.toString();
    }

    /**
     * The back arrow posts EXIT through mHandler instead of calling exit() directly.
     */
    private void setBar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.toolbar_back);
        toolbar.setTitle(getString(R.string.activity_add_schedule));
        setSupportActionBar(toolbar);
        toolbar.setOnMenuItemClickListener(onMenuItemClick);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mHandler.sendEmptyMessage(EXIT);
            }
        });
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Only the schedule_add_action item does anything, and the handler returns true for every
     * item. Checks run in order: a non-empty name, a title no other schedule uses, and at least
     * one weekday. Each failure shows a toast and stops the save, but fields already written to
     * the bean, such as the title, time and timeline, stay set.
     */
    private Toolbar.OnMenuItemClickListener onMenuItemClick = new Toolbar.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem menuItem) {
            switch (menuItem.getItemId()) {
                case R.id.schedule_add_action:
                    String scheduleName = etScheduleName.getText().toString().trim();
                    if (TextUtils.isEmpty(scheduleName)) {
                        showToast(getString(R.string.name_can_not_empty));
                        break;
                    }
                    // The icon fields are always set to these fixed strings before sending.
                    scheduleBean.setIcon_data("icon_data");
                    scheduleBean.setIcon_type("icon_type");
                    scheduleBean.setTitle(scheduleName);
                    if (TextUtils.isEmpty(scheduleName)) {
                        showToast(getString(R.string.name_can_not_empty));
                        break;
                    }
                    if (checkRepeatTitle(scheduleName)) {
                        showToast(getString(R.string.name_had_used));
                        break;
                    }
                    // Must run before the weekday check, because that check reads the timeline
                    // this call builds.
                    caclulateTimeLine();
                    if (scheduleBean.getTimeline().length()==0){
                        showToast(getString(R.string.week_can_not_empty));
                        break;
                    }
                    // Which call is made depends only on whether a schedule id was passed in.
                    if (scheduleId == null) {
                        addSchedule();
                    } else {
                        modifySchedule();

                    }

                    break;

            }
            return true;
        }
    };




    /**
     * Each checked weekday box becomes [i*1440, (i+1)*1440], so week6 ends at 10080 (7*1440).
     * Entries are added in box order from week0 to week6, and no boxes checked gives an empty
     * array. The time string uses the same padding as the pickers, so hour 9 and minute 5 are
     * stored as "09:05".
     */
    private void caclulateTimeLine() {
        JSONArray timeline = new JSONArray();
        if (week0.isChecked()) {
            JSONArray jsontime = new JSONArray();
            jsontime.put(0);
            jsontime.put(1440);
            timeline.put(jsontime);
        }
        if (week1.isChecked()) {
            JSONArray jsontime = new JSONArray();
            jsontime.put(1440);
            jsontime.put(2880);
            timeline.put(jsontime);
        }
        if (week2.isChecked()) {
            JSONArray jsontime = new JSONArray();
            jsontime.put(2880);
            jsontime.put(4320);
            timeline.put(jsontime);
        }
        if (week3.isChecked()) {
            JSONArray jsontime = new JSONArray();
            jsontime.put(4320);
            jsontime.put(5760);
            timeline.put(jsontime);
        }
        if (week4.isChecked()) {
            JSONArray jsontime = new JSONArray();
            jsontime.put(5760);
            jsontime.put(7200);
            timeline.put(jsontime);
        }
        if (week5.isChecked()) {
            JSONArray jsontime = new JSONArray();
            jsontime.put(7200);
            jsontime.put(8640);
            timeline.put(jsontime);
        }
        if (week6.isChecked()) {
            JSONArray jsontime = new JSONArray();
            jsontime.put(8640);
            jsontime.put(10080);
            timeline.put(jsontime);
        }
        scheduleBean.setTimeline(timeline);

        String strTime = format(hourPicker.getValue()) + ":" + format(minutePicker.getValue());
        scheduleBean.setTime(strTime);
    }

    private void modifySchedule() {
        // The loading dialog stays visible until the update callback hides it.
        loadingDialog();
        // Only ret 0 with a matching id updates the local list. That entry is removed and the
        // edited bean is appended at the end, so list order can change. The screen is closed only
        // in that case; a nonzero ret just hides the dialog.
        ScheduleManager.getInstance().Update(connectionEntity, scheduleBean.toParams(), new ScheduleManager.UpdateCallBack() {
            @Override
            public void onUpdateResponseCallBack(int ret, String id) {
                if (ret == 0) {
                    for (int i = 0; i < aquariumBean.getScheduleList().size(); i++) {
                        ScheduleBean oldscheduleBean = aquariumBean.getScheduleList().get(i);
                        if (id.equals(oldscheduleBean.getId())) {
                            aquariumBean.getScheduleList().remove(i);
                            aquariumBean.getScheduleList().add(scheduleBean);
                            hideloadingDialog();
                            exit();
                            break;
                        }
                    }
                } else {
                    hideloadingDialog();
                    showToast(getString(R.string.dialog_action_error));
                }
            }
        });
    }


    /**
     * A nonzero ret shows an error and keeps the screen open with the bean as edited. On 0, the
     * bean takes the id the server returned, is appended to the aquarium's list, and the screen
     * closes.
     */
    private void addSchedule() {
        loadingDialog();
        ScheduleManager.getInstance().Add(connectionEntity, scheduleBean.toParams(), new ScheduleManager.AddCallBack() {

            @Override
            public void onAddResponseCallBack(int ret, String id) {
                if (ret != 0) {
                    hideloadingDialog();
                    showToast(getString(R.string.dialog_action_error));
                    return;
                }
                scheduleBean.setId(id);
                aquariumBean.getScheduleList().add(scheduleBean);
                hideloadingDialog();
                exit();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_schedule, menu);
        // Keeps a reference to the inflated menu.
        menus = menu;
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onResume() {
        setBaseDialogContext(this);
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Values below 10 get a leading zero: 7 becomes "07" and 12 stays "12". Both pickers and
     * caclulateTimeLine use this, so the stored time matches what the pickers show.
     */
    @Override
    public String format(int value) {
        String tmpStr = String.valueOf(value);
        if (value < 10) {
            tmpStr = "0" + tmpStr;
        }
        return tmpStr;
    }


    /**
     * Left empty; the picker values are read only in caclulateTimeLine when saving.
     */
    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {

    }


    @Override
    public void onScrollStateChange(NumberPicker view, int scrollState) {

    }
    /**
     * Index of the edited schedule in the aquarium's list, or -1 when adding. The loop does not
     * break, so if ids repeat, the last match is kept.
     */
    private int position = -1;
    private void initPosition(){
        if (scheduleId!=null&&aquariumBean.getScheduleList()!=null) {
            for (int i = 0; i < aquariumBean.getScheduleList().size(); i++) {
                ScheduleBean scheduleBean = aquariumBean.getScheduleList().get(i);
                if(scheduleBean.getId().equals(scheduleId)){
                    position = i;
                }
            }
        }
    }
    /**
     * When adding, any existing schedule with the same title counts as a repeat. When editing,
     * only entries at an index other than position count, so keeping the schedule's own title
     * passes. For example, editing the schedule at index 2 without renaming it skips index 2 and
     * returns false. A null list always returns false.
     */
    private boolean checkRepeatTitle(String title) {
        if (scheduleId == null && aquariumBean.getScheduleList() != null) {
            for (ScheduleBean scheduleBean : aquariumBean.getScheduleList()) {
                if (title.equals(scheduleBean.getTitle())) {
                    return true;
                }
            }
            return false;
        } else if (scheduleId != null && aquariumBean.getScheduleList() != null) {
            for (int i = 0; i < aquariumBean.getScheduleList().size(); i++) {
                if (title.equals(aquariumBean.getScheduleList().get(i).getTitle()) && i !=position) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    /**
     * Opens on the level stored in the label's tag. The chosen level is applied only when the
     * required channels are on: level 1 needs push, level 2 needs push and SMS, level 3 needs push
     * and phone. Only then is the dialog dismissed and the label, tag and pns_priority updated
     * together. Otherwise the matching settings screen opens, and the dialog stays open with
     * nothing changed.
     */
    private void showPriorityWindow(final TextView tvPriority) {
        final PrioritySetDialog priorityDialog = new PrioritySetDialog(this, (int) tvPriority.getTag());
        priorityDialog.setTitle(getString(R.string.alarm_priority_title));
        priorityDialog.setNegativeButton(R.string.cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                priorityDialog.dismiss();

            }
        });
        priorityDialog.setPositiveButton(R.string.sure, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                priorityDialog.checkChange();
            }
        });
        priorityDialog.setOnChangeListener(new PrioritySetDialog.OnChangeListener() {
            @Override
            public void onChange(int type) {
                switch (type) {
                    case 1:
                        if (checkPushStatus()) {
                            priorityDialog.dismiss();
                            tvPriority.setText(getString(priorityStrIds[type]));
                            tvPriority.setTag(type);
                            scheduleBean.pns_priority = type;
                        } else {
                            switchToPushActivity();
                        }
                        break;
                    case 2:
                        if (checkPushStatus()) {
                            if (checkSmsStatus()) {
                                priorityDialog.dismiss();
                                tvPriority.setText(getString(priorityStrIds[type]));
                                tvPriority.setTag(type);
                                scheduleBean.pns_priority = type;
                            } else {
                                switchToSmsActivity();
                            }
                        } else {
                            switchToPushActivity();
                        }
                        break;
                    case 3:
                        if (checkPushStatus()) {
                            if (checkTelStatus()) {
                                priorityDialog.dismiss();
                                tvPriority.setText(getString(priorityStrIds[type]));
                                tvPriority.setTag(type);
                                scheduleBean.pns_priority = type;
                            } else {
                                switchToTelActivity();
                            }
                        } else {
                            switchToPushActivity();
                        }
                        break;
                }
            }
        });
        priorityDialog.setCanceledOnTouchOutside(true);
        priorityDialog.show();
    }

    /**
     * The three settings screens open the same way, with request code 1 and a fade transition.
     */
    private void switchToTelActivity() {
        Intent intent = new Intent(this, TelPushMessageActivity.class);
        startActivityForResult(intent, 1);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    private void switchToSmsActivity() {
        Intent intent = new Intent(this, SmsPushMessageActivity.class);
        startActivityForResult(intent, 1);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    private void switchToPushActivity() {
        Intent intent = new Intent(this, PushMessageSettingAcitivity.class);
        startActivityForResult(intent, 1);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    /**
     * The phone, SMS and push status flags are read from SharedUtil and keyed by the current
     * connection's uid, so each device has its own settings.
     */
    private boolean checkTelStatus() {
        return SharedUtil.getInstance().readTelStatus(connectionEntity.getUid());
    }

    private boolean checkSmsStatus() {
        return SharedUtil.getInstance().readSmsStatus(connectionEntity.getUid());
    }

    private boolean checkPushStatus() {
        return SharedUtil.getInstance().readXinStatus(connectionEntity.getUid());
    }
}
