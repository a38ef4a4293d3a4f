/*
 * Edits the scheduling and notification settings of a rule held in the static
 * RuleActivity.ruleBean, and writes every change straight into that shared object. onCreateView
 * binds the views, builds the slide-and-fade animations and takes the bean. It then attaches the
 * name, enable and push listeners, fills the form from the bean, and only then attaches the
 * repeat-type and weekday listeners, so check states set while filling the form do not trigger
 * schedule rebuilds. The schedule lives in timeLine, the bean's own map from day index 0 to 6 to a
 * two-element JSONArray of start and end minutes counted from the beginning of day 0, so day d at
 * hh:mm is d*1440 + hh*60 + mm. Daily and weekly modes share the bean's start and end strings, and
 * raising the priority depends on per-device push, SMS and phone flags read from SharedUtil.
 */
package cn.quavonix.aq.view.fragment;

import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import cn.quavonix.aq.R;
import cn.quavonix.aq.bean.AquariumBean;
import cn.quavonix.aq.bean.RuleBean;
import cn.quavonix.aq.customize.CustomCheckBox;
import cn.quavonix.aq.customize.PrioritySetDialog;
import cn.quavonix.aq.util.SharedUtil;
import cn.quavonix.aq.view.activity.PushMessageSettingAcitivity;
import cn.quavonix.aq.view.activity.RuleActivity;
import cn.quavonix.aq.view.activity.SmsPushMessageActivity;
import cn.quavonix.aq.view.activity.TelPushMessageActivity;

import com.tutk.p2p.ConnectionManager;

import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Every handler reads and writes ruleBean and timeLine, so none may fire before initData and
 * assignData have run; the view fields are valid only after onCreateView has bound them.
 */
public class RuleStep3Fragment extends Fragment{
    private TextView tvPriority;
    private ImageView tvNameIcon;
    private EditText etRuleName;
    private CheckBox cbEnable;
    private RadioButton rbAlways;
    private RelativeLayout rlEveryday;
    private RadioButton rbEveryday;
    private RelativeLayout rlDailyTime;
    private RelativeLayout rlStart;
    private TextView tvStart;
    private TextView tvStartTime;
    private ImageView ivEverydayStartTimeSetting;
    private RelativeLayout rlEnd;
    private TextView tvEnd;
    private TextView tvEndTime;
    private ImageView ivEverydayEndTimeSetting;
    private RadioButton rbWeek;
    private RelativeLayout rlWeeklyTime;
    private LinearLayout llWeekpicker;
    private CustomCheckBox week0;
    private CustomCheckBox week1;
    private CustomCheckBox week2;
    private CustomCheckBox week3;
    private CustomCheckBox week4;
    private CustomCheckBox week5;
    private CustomCheckBox week6;
    private RelativeLayout rlWeekStart;
    private TextView tvWeekStart;
    private TextView tvWeekStartTime;
    private ImageView ivWeeklyStartTimeSetting;
    private RelativeLayout rlWeekEnd;
    private TextView tvWeekEnd;
    private TextView tvWeekEndTime;
    private ImageView ivWeeklyEndTimeSetting;
    private CheckBox cbPushMessage;

    /**
     * Once assignData has run, this is the same map object the bean returns from getTimeLine, so
     * puts and removes here change the bean directly; for example, day 2 from 08:30 to 17:00 is
     * stored as [3390, 3900].
     */
    private HashMap<Integer, JSONArray> timeLine;

    /**
     * Labels indexed by priority value; assignData and the priority dialog use
     * ruleBean.pns_priority or the chosen type directly as the index, so a priority must stay
     * within 0 to 3.
     */
    int[] priorityStrIds = new int[]{
            R.string.priority_ignore_simple,
            R.string.priority_normal_simple,
            R.string.priority_important_simple,
            R.string.priority_high_important_simple
    };

    private View view;
    /**
     * Both sets are built once in initAnimation and reused for the daily and the weekly panel; the
     * hide set's end callback decides which panels leave the layout.
     */
    private AnimationSet mShowAnimation;
    private AnimationSet mHidenAnimation;

    private StringBuilder weekBuilder;

    /**
     * Same object as RuleActivity.ruleBean, assigned in initData, so edits made here are seen by
     * anything else that reads that static field.
     */
    private RuleBean ruleBean;


    /**
     * Stores the aquarium in the argument bundle under the key "aquarium"; the framework keeps
     * arguments set through setArguments when it recreates the fragment, which a constructor
     * parameter would not survive.
     */
    public static RuleStep3Fragment newInstance(AquariumBean aquariumBean) {
        RuleStep3Fragment f = new RuleStep3Fragment();
        Bundle args = new Bundle();
        args.putParcelable("aquarium", aquariumBean);
        f.setArguments(args);
        return f;
    }

    /**
     * Binds every view from the inflated layout and must run before any other init step, since all
     * of them dereference these fields.
     */
    private void assignViews(View view) {
        tvPriority = (TextView) view.findViewById(R.id.tv_priority);
        // Passes the label itself, whose tag carries the current priority integer that assignData
        // stores there.
        tvPriority.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPriorityWindow(tvPriority);
            }
        });
        tvNameIcon = (ImageView) view.findViewById(R.id.iv_name_icon);
        etRuleName = (EditText) view.findViewById(R.id.et_rule_name);
        cbEnable = (CheckBox) view.findViewById(R.id.cb_enable);
        rbAlways = (RadioButton) view.findViewById(R.id.rb_always);
        rlEveryday = (RelativeLayout) view.findViewById(R.id.rl_everyday);
        rbEveryday = (RadioButton) view.findViewById(R.id.rb_everyday);
        rlDailyTime = (RelativeLayout) view.findViewById(R.id.rl_daily_time);
        rlStart = (RelativeLayout) view.findViewById(R.id.rl_start);
        tvStart = (TextView) view.findViewById(R.id.tv_start);
        tvStartTime = (TextView) view.findViewById(R.id.tv_start_time);
        ivEverydayStartTimeSetting = (ImageView) view.findViewById(R.id.iv_everyday_start_time_setting);
        rlEnd = (RelativeLayout) view.findViewById(R.id.rl_end);
        tvEnd = (TextView) view.findViewById(R.id.tv_end);
        tvEndTime = (TextView) view.findViewById(R.id.tv_end_time);
        ivEverydayEndTimeSetting = (ImageView) view.findViewById(R.id.iv_everyday_end_time_setting);
        rbWeek = (RadioButton) view.findViewById(R.id.rb_week);
        rlWeeklyTime = (RelativeLayout) view.findViewById(R.id.rl_weekly_time);
        llWeekpicker = (LinearLayout) view.findViewById(R.id.ll_weekpicker);
        week0 = (CustomCheckBox) view.findViewById(R.id.week0);
        week1 = (CustomCheckBox) view.findViewById(R.id.week1);
        week2 = (CustomCheckBox) view.findViewById(R.id.week2);
        week3 = (CustomCheckBox) view.findViewById(R.id.week3);
        week4 = (CustomCheckBox) view.findViewById(R.id.week4);
        week5 = (CustomCheckBox) view.findViewById(R.id.week5);
        week6 = (CustomCheckBox) view.findViewById(R.id.week6);
        rlWeekStart = (RelativeLayout) view.findViewById(R.id.rl_week_start);
        tvWeekStart = (TextView) view.findViewById(R.id.tv_week_start);
        tvWeekStartTime = (TextView) view.findViewById(R.id.tv_week_start_time);
        ivWeeklyStartTimeSetting = (ImageView) view.findViewById(R.id.iv_weekly_start_time_setting);
        rlWeekEnd = (RelativeLayout) view.findViewById(R.id.rl_week_end);
        tvWeekEnd = (TextView) view.findViewById(R.id.tv_week_end);
        tvWeekEndTime = (TextView) view.findViewById(R.id.tv_week_end_time);
        ivWeeklyEndTimeSetting = (ImageView) view.findViewById(R.id.iv_weekly_end_time_setting);
        cbPushMessage = (CheckBox) view.findViewById(R.id.cb_push_message);
    }

    /**
     * Copies the bean into the form. Because the name, enable and push listeners are already
     * attached, setText and setChecked here also fire them and write the same values back into the
     * bean, while the repeat and weekday listeners are not yet attached, so the radio and weekday
     * checks set here do not rebuild timeLine.
     */
    private void assignData() {
        String name = ruleBean.getTitle();
        // A null title leaves the layout's text; a non-null title passes through the text watcher,
        // which stores it back trimmed.
        if (name != null) {
            etRuleName.setText(name);
        }
        // The tag holds the raw int so showPriorityWindow can unbox it when presetting the dialog.
        tvPriority.setText(priorityStrIds[ruleBean.pns_priority]);
        tvPriority.setTag(ruleBean.pns_priority);
        String pns = ruleBean.getPns();
        String ruleId = ruleBean.getId();
        // Only null and the exact string "pns" are handled; any other value leaves the box in its
        // layout state.
        if (pns == null) {
            cbPushMessage.setChecked(false);
        } else if (pns.equals("pns")) {
            cbPushMessage.setChecked(true);
        }
        // A rule with no id counts as new and always starts with push on, overriding whatever the
        // branch above did.
        if (ruleId == null) {
            cbPushMessage.setChecked(true);
        }
        int enable = ruleBean.getEnabled();
        // Values other than 0 and 1 leave the box as laid out; since the change listener is
        // attached, the bean and name icon are updated only when this call actually flips the
        // check state.
        if (enable == 1) {
            cbEnable.setChecked(true);
        } else if (enable == 0) {
            cbEnable.setChecked(false);
        }
        // A new rule is always enabled at first, whatever getEnabled returned.
        if (ruleId == null) {
            cbEnable.setChecked(true);
        }
        int repeat_type = ruleBean.getRepeat_type();
        timeLine = ruleBean.getTimeLine();
        // A new rule with no schedule gets all seven whole days, day i spanning [i*1440,
        // (i+1)*1440]; for example, day 1 is [1440, 2880].
        if (ruleBean.getId() == null && timeLine == null) {
            ruleBean.setTimeLine(new HashMap<Integer, JSONArray>());
            timeLine = ruleBean.getTimeLine();
            for (int i = 0; i < 7; i++) {
                JSONArray jsonChild = new JSONArray();
                jsonChild.put(i * 24 * 60);
                jsonChild.put((i + 1) * 24 * 60);
                timeLine.put(i, jsonChild);
            }
        }
        // Type 0 forces the bean's window to 00:00–23:59 and shows no panel. Types 1 and 2 make
        // their panel visible with the show animation and display the stored times. Any other
        // value shows neither panel.
        if (repeat_type == 0) {
            rbAlways.setChecked(true);
            ruleBean.setStart("00:00");
            ruleBean.setEnd("23:59");
            tvStartTime.setText(ruleBean.getStart());
            tvEndTime.setText(ruleBean.getEnd());

        } else if (repeat_type == 1) {
            rbEveryday.setChecked(true);
            rlDailyTime.setVisibility(View.VISIBLE);
            rlDailyTime.startAnimation(mShowAnimation);
            tvStartTime.setText(ruleBean.getStart());
            tvEndTime.setText(ruleBean.getEnd());

        } else if (repeat_type == 2) {
            rbWeek.setChecked(true);
            rlWeeklyTime.setVisibility(View.VISIBLE);
            rlWeeklyTime.startAnimation(mShowAnimation);
            tvWeekStartTime.setText(ruleBean.getStart());
            tvWeekEndTime.setText(ruleBean.getEnd());
        }
        // Ticks the weekday box for each day that has an entry in timeLine and leaves the boxes of
        // other days as laid out; the weekday listeners are attached later, so this does not
        // rewrite any entry.
        for (int i = 0; i < 7; i++) {
            if (timeLine.get(i) != null) {
                switch (i) {
                    case 0:
                        week0.setChecked(true);
                        break;
                    case 1:
                        week1.setChecked(true);
                        break;
                    case 2:
                        week2.setChecked(true);
                        break;
                    case 3:
                        week3.setChecked(true);
                        break;
                    case 4:
                        week4.setChecked(true);
                        break;
                    case 5:
                        week5.setChecked(true);
                        break;
                    case 6:
                        week6.setChecked(true);
                        break;
                }
            }
        }
    }


    /**
     * Zero-pads values below 10 to two digits; for example, 7 becomes "07" and 12 stays "12".
     */
    public String format(int value) {
        String tmpStr = String.valueOf(value);
        if (value < 10) {
            tmpStr = "0" + tmpStr;
        }
        return tmpStr;
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Order matters: views first, then animations, which assignData starts, then the bean,
        // which every listener uses. Next come the listeners whose firing during assignData is
        // wanted, then assignData itself, and last the repeat and weekday listeners, which would
        // otherwise rebuild timeLine while the form is being filled.
        view = inflater.inflate(R.layout.fragment_rule_step3, container, false);
        assignViews(view);
        initAnimation();
        initData();
        initEditTextListener();
        initCheckEnableListener();
        initTimerSettingListener();
        assignData();
        initDayCheckListener();
        return view;
    }

    /**
     * Keeps the bean's enabled flag (1 or 0) and the name icon in step with the enable box, and
     * maps the push box to the pns string: "pns" when checked and null when not, matching what
     * assignData reads.
     */
    private void initCheckEnableListener() {
        cbEnable.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    ruleBean.setEnabled(1);
                    tvNameIcon.setImageResource(R.drawable.rule_on);
                } else {
                    ruleBean.setEnabled(0);
                    tvNameIcon.setImageResource(R.drawable.rule_off);
                }
            }
        });
        cbPushMessage.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    ruleBean.setPns("pns");
                } else {
                    ruleBean.setPns(null);
                }
            }
        });
    }

    /**
     * The show set slides a panel down from one full height above its place while fading it in,
     * and the hide set reverses both; the translation runs 500 ms and the fade 300 ms, so the fade
     * finishes first, and the true argument makes each set's children share one interpolator.
     */
    private void initAnimation() {
        //弹出动画
        mShowAnimation = new AnimationSet(true);
        TranslateAnimation mTranslateShowAction = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF
                , 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f
                , TranslateAnimation.RELATIVE_TO_SELF, -1.0f
                , TranslateAnimation.RELATIVE_TO_SELF, 0f);
        mTranslateShowAction.setDuration(500);
        // Fill-after keeps the panel at full opacity after the fade ends instead of snapping back
        // to the animation's start value.
        AlphaAnimation mAlphaShowAction = new AlphaAnimation(0.0f, 1.0f);
        mAlphaShowAction.setFillAfter(true);
        mAlphaShowAction.setDuration(300);

        mShowAnimation.addAnimation(mTranslateShowAction);
        mShowAnimation.addAnimation(mAlphaShowAction);

        //收回动画
        mHidenAnimation = new AnimationSet(true);
        TranslateAnimation mTranslateHiddenAction = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF
                , 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f
                , TranslateAnimation.RELATIVE_TO_SELF, 0f
                , TranslateAnimation.RELATIVE_TO_SELF, -1.0f);
        mTranslateHiddenAction.setDuration(500);
        AlphaAnimation mAlphaHiddenAction = new AlphaAnimation(1.0f, 0.0f);
        mAlphaHiddenAction.setFillAfter(true);
        mAlphaHiddenAction.setDuration(300);
        mHidenAnimation.addAnimation(mAlphaHiddenAction);
        mHidenAnimation.addAnimation(mTranslateHiddenAction);
        // Panels become GONE only when the hide animation ends, so they stay visible while sliding
        // out; because one set serves both panels, the callback checks both radios and removes
        // each panel whose option is no longer selected at that moment.
        mHidenAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (!rbWeek.isChecked()) {//当每周选项没被选中时隐藏数据内容区域
                    rlWeeklyTime.setVisibility(View.GONE);
                }
                if (!rbEveryday.isChecked()) {//每天选项没被选中时隐藏数据内容区域
                    rlDailyTime.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Each repeat handler stores its type and rebuilds timeLine from the current times, and each
     * weekday handler adds or removes only its own day using the weekly panel's times.
     */
    private void initDayCheckListener() {
        rbAlways.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Always mode covers every day fully with day i set to [i*1440, (i+1)*1440 - 1];
                // for example, day 0 is [0, 1439] and day 6 is [8640, 10079]. Any time panel still
                // selected is animated out first.
                if (isChecked) {
                    ruleBean.setRepeat_type(0);
                    if (rbEveryday.isChecked()) {
                        rlDailyTime.startAnimation(mHidenAnimation);
                    }
                    if (rbWeek.isChecked()) {
                        rlWeeklyTime.startAnimation(mHidenAnimation);
                    }
                    ruleBean.setStart("00:00");
                    ruleBean.setEnd("23:59");
                    for (int i = 0; i < 7; i++) {
                        JSONArray jsonChild = new JSONArray();
                        jsonChild.put(i * 24 * 60);
                        jsonChild.put((i + 1) * 24 * 60 - 1);
                        timeLine.put(i, jsonChild);
                    }
                }
            }
        });
        // Selecting weekly mode shows its panel, hides the daily one if still selected, and
        // rebuilds timeLine so it holds only the ticked days.
        rbWeek.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    ruleBean.setRepeat_type(2);
                    rlWeeklyTime.setVisibility(View.VISIBLE);
                    rlWeeklyTime.startAnimation(mShowAnimation);
                    if (rbEveryday.isChecked()) {
                        rlDailyTime.startAnimation(mHidenAnimation);
                    }
                    // Daily and weekly modes share the bean's start and end. If both are set, they
                    // are shown in the weekly fields; otherwise the weekly fields' current text
                    // becomes the bean's window.
                    if (ruleBean.getStart() != null && ruleBean.getEnd() != null) {
                        tvWeekStartTime.setText(ruleBean.getStart());
                        tvWeekEndTime.setText(ruleBean.getEnd());
                    } else {
                        ruleBean.setStart(tvWeekStartTime.getText().toString());
                        ruleBean.setEnd(tvWeekEndTime.getText().toString());
                    }
                    // Both fields must hold H:MM or HH:MM text; without a colon or with
                    // non-digits, parsing throws here.
                    String timeStart = tvWeekStartTime.getText().toString().trim();
                    String timeEnd = tvWeekEndTime.getText().toString().trim();
                    int viewStarHour = Integer.valueOf(timeStart.split(":")[0]);
                    int viewStatMinute = Integer.valueOf(timeStart.split(":")[1]);
                    int viewEndHour = Integer.valueOf(timeEnd.split(":")[0]);
                    int viewEndMinute = Integer.valueOf(timeEnd.split(":")[1]);
                    // Each ticked day d gets [d*1440 + start, d*1440 + end] in minutes; for
                    // example, with 08:00 to 17:30, day 3 is [4800, 5370]. Unticked days are
                    // removed, so timeLine ends up holding exactly the ticked days.
                    if (week0.isChecked()) {
                        JSONArray jsonChild = new JSONArray();
                        jsonChild.put(0 * 24 * 60 + viewStarHour * 60 + viewStatMinute);
                        jsonChild.put(0 * 24 * 60 + viewEndHour * 60 + viewEndMinute);
                        timeLine.put(0, jsonChild);
                    } else {
                        timeLine.remove(0);
                    }
                    if (week1.isChecked()) {
                        JSONArray jsonChild = new JSONArray();
                        jsonChild.put(1 * 24 * 60 + viewStarHour * 60 + viewStatMinute);
                        jsonChild.put(1 * 24 * 60 + viewEndHour * 60 + viewEndMinute);
                        timeLine.put(1, jsonChild);
                    } else {
                        if (timeLine.get(1) != null) {
                            timeLine.remove(1);
                        }
                    }
                    if (week2.isChecked()) {
                        JSONArray jsonChild = new JSONArray();
                        jsonChild.put(2 * 24 * 60 + viewStarHour * 60 + viewStatMinute);
                        jsonChild.put(2 * 24 * 60 + viewEndHour * 60 + viewEndMinute);
                        timeLine.put(2, jsonChild);
                    } else {
                        timeLine.remove(2);
                    }
                    if (week3.isChecked()) {
                        JSONArray jsonChild = new JSONArray();
                        jsonChild.put(3 * 24 * 60 + viewStarHour * 60 + viewStatMinute);
                        jsonChild.put(3 * 24 * 60 + viewEndHour * 60 + viewEndMinute);
                        timeLine.put(3, jsonChild);
                    } else {
                        timeLine.remove(3);
                    }
                    if (week4.isChecked()) {
                        JSONArray jsonChild = new JSONArray();
                        jsonChild.put(4 * 24 * 60 + viewStarHour * 60 + viewStatMinute);
                        jsonChild.put(4 * 24 * 60 + viewEndHour * 60 + viewEndMinute);
                        timeLine.put(4, jsonChild);
                    } else {
                        timeLine.remove(4);
                    }
                    if (week5.isChecked()) {
                        JSONArray jsonChild = new JSONArray();
                        jsonChild.put(5 * 24 * 60 + viewStarHour * 60 + viewStatMinute);
                        jsonChild.put(5 * 24 * 60 + viewEndHour * 60 + viewEndMinute);
                        timeLine.put(5, jsonChild);
                    } else {
                        timeLine.remove(5);
                    }
                    if (week6.isChecked()) {
                        JSONArray jsonChild = new JSONArray();
                        jsonChild.put(6 * 24 * 60 + viewStarHour * 60 + viewStatMinute);
                        jsonChild.put(6 * 24 * 60 + viewEndHour * 60 + viewEndMinute);
                        timeLine.put(6, jsonChild);
                    } else {
                        timeLine.remove(6);
                    }
                } else {//收起每周动画
                    // Leaving weekly mode animates the panel out and sets the bean's weekdays to
                    // 0; timeLine is not touched here.
                    rlWeeklyTime.startAnimation(mHidenAnimation);
                    ruleBean.setWeekdays(0);
                }
            }
        });
        // Selecting daily mode shows its panel, hides the weekly one if still selected, and gives
        // all seven days the same window.
        rbEveryday.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    ruleBean.setRepeat_type(1);
                    rlDailyTime.setVisibility(View.VISIBLE);
                    rlDailyTime.startAnimation(mShowAnimation);
                    if (rbWeek.isChecked()) {
                        rlWeeklyTime.startAnimation(mHidenAnimation);
                    }
                    // Same shared-window sync as in the weekly handler, but through the daily
                    // fields.
                    if (ruleBean.getStart() != null && ruleBean.getEnd() != null) {
                        tvStartTime.setText(ruleBean.getStart());
                        tvEndTime.setText(ruleBean.getEnd());
                    } else {
                        ruleBean.setStart(tvStartTime.getText().toString());
                        ruleBean.setEnd(tvEndTime.getText().toString());
                    }
                    String timeStart = tvStartTime.getText().toString().trim();
                    String timeEnd = tvEndTime.getText().toString().trim();
                    int viewStarHour = Integer.valueOf(timeStart.split(":")[0]);
                    int viewStatMinute = Integer.valueOf(timeStart.split(":")[1]);
                    int viewEndHour = Integer.valueOf(timeEnd.split(":")[0]);
                    int viewEndMinute = Integer.valueOf(timeEnd.split(":")[1]);
                    // Each day gets the daily window shifted by its day offset; for example, 22:00
                    // to 23:30 on day 5 is [7200 + 1320, 7200 + 1410] = [8520, 8610].
                    for (int i = 0; i < 7; i++) {
                        JSONArray jsonChild = new JSONArray();
                        jsonChild.put(i * 24 * 60 + viewStarHour * 60 + viewStatMinute);
                        jsonChild.put(i * 24 * 60 + viewEndHour * 60 + viewEndMinute);
                        timeLine.put(i, jsonChild);
                    }
                } else {
                    // Leaving daily mode animates the panel out and sets the bean's weekdays to 0;
                    // timeLine is not touched here.
                    rlDailyTime.startAnimation(mHidenAnimation);
                    ruleBean.setWeekdays(0);
                }
            }
        });
        // Day 0 has no offset, so its entry is just the weekly window in minutes of the day; for
        // example, 06:15 to 07:00 gives [375, 420]. Unticking removes the day from timeLine.
        week0.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    JSONArray chileTimeLine = new JSONArray();
                    String[] start = tvWeekStartTime.getText().toString().trim().split(":");
                    String[] end = tvWeekEndTime.getText().toString().trim().split(":");
                    int startIndex = Integer.valueOf(start[0]) * 60 + Integer.valueOf(start[1]);
                    int endIndex = Integer.valueOf(end[0]) * 60 + Integer.valueOf(end[1]);
                    chileTimeLine.put(startIndex);
                    chileTimeLine.put(endIndex);
                    timeLine.put(0, chileTimeLine);
                } else {
                    timeLine.remove(0);
                }
            }
        });
        // Day 1 adds one day of 1440 minutes; for example, a 06:15 start becomes 1815.
        week1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    JSONArray chileTimeLine = new JSONArray();
                    String[] start = tvWeekStartTime.getText().toString().trim().split(":");
                    String[] end = tvWeekEndTime.getText().toString().trim().split(":");
                    int startIndex = Integer.valueOf(start[0]) * 60 + Integer.valueOf(start[1]) + 24 * 60;
                    int endIndex = Integer.valueOf(end[0]) * 60 + Integer.valueOf(end[1]) + 24 * 60;
                    chileTimeLine.put(startIndex);
                    chileTimeLine.put(endIndex);
                    timeLine.put(1, chileTimeLine);
                } else {
                    timeLine.remove(1);
                }
            }
        });

        // Days 2 to 6 follow the same pattern with offsets of 2880, 4320, 5760, 7200 and 8640
        // minutes. The times always come from the weekly fields, whichever repeat mode is
        // selected.
        week2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    JSONArray chileTimeLine = new JSONArray();
                    String[] start = tvWeekStartTime.getText().toString().trim().split(":");
                    String[] end = tvWeekEndTime.getText().toString().trim().split(":");
                    int startIndex = Integer.valueOf(start[0]) * 60 + Integer.valueOf(start[1]) + 2 * 24 * 60;
                    int endIndex = Integer.valueOf(end[0]) * 60 + Integer.valueOf(end[1]) + 2 * 24 * 60;
                    chileTimeLine.put(startIndex);
                    chileTimeLine.put(endIndex);
                    timeLine.put(2, chileTimeLine);
                } else {
                    timeLine.remove(2);
                }
            }
        });
        week3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    JSONArray chileTimeLine = new JSONArray();
                    String[] start = tvWeekStartTime.getText().toString().trim().split(":");
                    String[] end = tvWeekEndTime.getText().toString().trim().split(":");
                    int startIndex = Integer.valueOf(start[0]) * 60 + Integer.valueOf(start[1]) + 3 * 24 * 60;
                    int endIndex = Integer.valueOf(end[0]) * 60 + Integer.valueOf(end[1]) + 3 * 24 * 60;
                    chileTimeLine.put(startIndex);
                    chileTimeLine.put(endIndex);
                    timeLine.put(3, chileTimeLine);
                } else {
                    timeLine.remove(3);
                }
            }
        });
        week4.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    JSONArray chileTimeLine = new JSONArray();
                    String[] start = tvWeekStartTime.getText().toString().trim().split(":");
                    String[] end = tvWeekEndTime.getText().toString().trim().split(":");
                    int startIndex = Integer.valueOf(start[0]) * 60 + Integer.valueOf(start[1]) + 4 * 24 * 60;
                    int endIndex = Integer.valueOf(end[0]) * 60 + Integer.valueOf(end[1]) + 4 * 24 * 60;
                    chileTimeLine.put(startIndex);
                    chileTimeLine.put(endIndex);
                    timeLine.put(4, chileTimeLine);
                } else {
                    timeLine.remove(4);
                }
            }
        });
        week5.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    JSONArray chileTimeLine = new JSONArray();
                    String[] start = tvWeekStartTime.getText().toString().trim().split(":");
                    String[] end = tvWeekEndTime.getText().toString().trim().split(":");
                    int startIndex = Integer.valueOf(start[0]) * 60 + Integer.valueOf(start[1]) + 5 * 24 * 60;
                    int endIndex = Integer.valueOf(end[0]) * 60 + Integer.valueOf(end[1]) + 5 * 24 * 60;
                    chileTimeLine.put(startIndex);
                    chileTimeLine.put(endIndex);
                    timeLine.put(5, chileTimeLine);
                } else {
                    timeLine.remove(5);
                }
            }
        });
        // Day 6 has the largest offset; with an end of 23:59 its entry ends at 8640 + 1439 =
        // 10079.
        week6.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    JSONArray chileTimeLine = new JSONArray();
                    String[] start = tvWeekStartTime.getText().toString().trim().split(":");
                    String[] end = tvWeekEndTime.getText().toString().trim().split(":");
                    int startIndex = Integer.valueOf(start[0]) * 60 + Integer.valueOf(start[1]) + 6 * 24 * 60;
                    int endIndex = Integer.valueOf(end[0]) * 60 + Integer.valueOf(end[1]) + 6 * 24 * 60;
                    chileTimeLine.put(startIndex);
                    chileTimeLine.put(endIndex);
                    timeLine.put(6, chileTimeLine);
                } else {
                    timeLine.remove(6);
                }
            }
        });
    }


    /**
     * Takes the bean from RuleActivity's static field, which must already be set when the view is
     * created, since the listeners and assignData dereference it at once.
     */
    private void initData() {
        ruleBean = RuleActivity.ruleBean;
    }

    private void initEditTextListener() {
        etRuleName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit is stored trimmed, so leading and trailing spaces never reach the bean
                // while the box keeps showing exactly what was typed.
                ruleBean.setTitle(etRuleName.getText().toString().trim());
            }
        });
    }


    /**
     * All four clock buttons share one listener, which tells them apart by view id.
     */
    private void initTimerSettingListener() {
        ivEverydayStartTimeSetting.setOnClickListener(mTimeSettingOnClickListener);
        ivEverydayEndTimeSetting.setOnClickListener(mTimeSettingOnClickListener);
        ivWeeklyStartTimeSetting.setOnClickListener(mTimeSettingOnClickListener);
        ivWeeklyEndTimeSetting.setOnClickListener(mTimeSettingOnClickListener);
    }

    /**
     * Opens a time picker preset from the bean's stored start or end, and on confirmation writes
     * the chosen time to the matching field, the bean and every existing day entry.
     */
    private View.OnClickListener mTimeSettingOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            String time = null;
            // Daily and weekly buttons read the same bean fields, since both modes share one
            // window.
            switch (v.getId()) {
                case R.id.iv_everyday_start_time_setting:
                    time = ruleBean.getStart();
                    break;
                case R.id.iv_everyday_end_time_setting:
                    time = ruleBean.getEnd();
                    break;
                case R.id.iv_weekly_start_time_setting:
                    time = ruleBean.getStart();
                    break;
                case R.id.iv_weekly_end_time_setting:
                    time = ruleBean.getEnd();
                    break;
            }
            int hour;
            int minute;
            // A null or empty stored time falls back to the current clock time. A non-empty one
            // must contain a colon with numbers on both sides, or parsing throws.
            if (TextUtils.isEmpty(time)) {
                Calendar c = Calendar.getInstance();
                c.setTimeInMillis(System.currentTimeMillis());
                hour = c.get(Calendar.HOUR_OF_DAY);
                minute = c.get(Calendar.MINUTE);
            } else {
                hour = Integer.parseInt(time.split(":")[0]);
                minute = Integer.parseInt(time.split(":")[1]);
            }
            // The final true selects 24-hour mode, so hourOfDay arrives as 0 to 23.
            new TimePickerDialog(getActivity(),
                    new TimePickerDialog.OnTimeSetListener() {

                        @Override
                        public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
                            // Both parts are zero-padded so the stored string is always HH:MM; for
                            // example, 9 and 5 give "09:05".
                            String strHour = calculateTime(hourOfDay);
                            String strMinute = calculateTime(minute);
                            switch (v.getId()) {
                                case R.id.iv_everyday_start_time_setting:
                                    tvStartTime.setText(strHour + ":" + strMinute);
                                    ruleBean.setStart(tvStartTime.getText().toString());
                                    // The check only shows a toast when the end is not after the
                                    // start; the new time is already stored, and the loop below
                                    // runs whatever the result.
                                    checkEveryDayTime();
                                    String timeStart = ruleBean.getStart();
                                    int viewHour = Integer.valueOf(timeStart.split(":")[0]);
                                    int viewMinute = Integer.valueOf(timeStart.split(":")[1]);
                                    // Only index 0, the start, of each existing day entry is
                                    // overwritten, with that day's offset added, so days absent
                                    // from timeLine stay absent; for example, a 07:45 start on day
                                    // 4 becomes 5760 + 465 = 6225.
                                    for (int i = 0; i < 7; i++) {
                                        JSONArray jsonArray = timeLine.get(i);
                                        if (jsonArray != null) {
                                            int timeIndex = i * 24 * 60 + viewHour * 60 + viewMinute;
                                            // The catch only logs, so a failed put leaves that
                                            // day's old value in place and the loop goes on with
                                            // the next day.
                                            try {
                                                jsonArray.put(0, timeIndex);
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                    break;
                                case R.id.iv_everyday_end_time_setting:
                                    tvEndTime.setText(strHour + ":" + strMinute);
                                    ruleBean.setEnd(tvEndTime.getText().toString());
                                    checkEveryDayTime();
                                    String timeEnd = ruleBean.getEnd();
                                    int viewEndHour = Integer.valueOf(timeEnd.split(":")[0]);
                                    int viewEndMinute = Integer.valueOf(timeEnd.split(":")[1]);
                                    // Same as the start case but for index 1, the end; for
                                    // example, 18:20 on day 4 becomes 5760 + 1100 = 6860.
                                    for (int i = 0; i < 7; i++) {
                                        JSONArray jsonArray = timeLine.get(i);
                                        if (jsonArray != null) {
                                            int timeIndex = i * 24 * 60 + viewEndHour * 60 + viewEndMinute;
                                            try {
                                                jsonArray.put(1, timeIndex);
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                    break;
                                // The weekly start writes the same bean field and timeLine entries
                                // as the daily start, but uses the weekly text field for display
                                // and runs the weekly check.
                                case R.id.iv_weekly_start_time_setting:
                                    tvWeekStartTime.setText(strHour + ":" + strMinute);
                                    ruleBean.setStart(tvWeekStartTime.getText().toString());
                                    checkWeekTime();
                                    String timeWeekStart = ruleBean.getStart();
                                    int viewWeekStartHour = Integer.valueOf(timeWeekStart.split(":")[0]);
                                    int viewWeekStartMinute = Integer.valueOf(timeWeekStart.split(":")[1]);
                                    for (int i = 0; i < 7; i++) {
                                        JSONArray jsonArray = timeLine.get(i);
                                        if (jsonArray != null) {
                                            int timeIndex = i * 24 * 60 + viewWeekStartHour * 60 + viewWeekStartMinute;
                                            try {
                                                jsonArray.put(0, timeIndex);
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                    break;
                                // The weekly end mirrors the daily end, overwriting index 1 of
                                // each existing day entry.
                                case R.id.iv_weekly_end_time_setting:
                                    tvWeekEndTime.setText(strHour + ":" + strMinute);
                                    ruleBean.setEnd(tvWeekEndTime.getText().toString());
                                    checkWeekTime();
                                    String timeWeekEnd = ruleBean.getEnd();
                                    int viewWeekEndHour = Integer.valueOf(timeWeekEnd.split(":")[0]);
                                    int viewWeekEndMinute = Integer.valueOf(timeWeekEnd.split(":")[1]);
                                    for (int i = 0; i < 7; i++) {
                                        JSONArray jsonArray = timeLine.get(i);
                                        if (jsonArray != null) {
                                            int timeIndex = i * 24 * 60 + viewWeekEndHour * 60 + viewWeekEndMinute;
                                            try {
                                                jsonArray.put(1, timeIndex);
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                    break;
                            }
                        }
                    }, hour, minute, true
            ).show();
        }
    };

    /**
     * Pads a one-digit number with a leading zero: 0 gives "00", 9 gives "09" and 23 stays "23".
     */
    private String calculateTime(int time) {
        String strTime = String.valueOf(time);
        if (strTime.length() == 1) {
            strTime = "0" + time;
        }
        return strTime;
    }

    /**
     * Returns true only when the daily end is strictly later than the daily start, comparing hours
     * first and minutes only when the hours are equal. For example, 09:59 to 10:00 passes, while
     * 10:30 to 10:30 and 11:00 to 10:45 fail with a toast; both fields must hold parseable H:MM
     * text.
     */
    private boolean checkEveryDayTime() {
        boolean result = false;
        String[] timeStartArray = tvStartTime.getText().toString().split(":");
        int startHour = Integer.valueOf(timeStartArray[0]);
        int startMinute = Integer.valueOf(timeStartArray[1]);
        String[] timeEndArray = tvEndTime.getText().toString().split(":");
        int endHour = Integer.valueOf(timeEndArray[0]);
        int endMinute = Integer.valueOf(timeEndArray[1]);
        if (startHour > endHour) {
            Toast.makeText(getActivity(), getString(R.string.activity_rule_end_above_start), Toast.LENGTH_SHORT).show();
        } else if (startHour == endHour) {
            if (startMinute < endMinute) {
                result = true;
            } else {
                Toast.makeText(getActivity(), getString(R.string.activity_rule_end_above_start), Toast.LENGTH_SHORT).show();
            }
        } else {
            result = true;
        }
        return result;
    }

    private void preSetDayEndTimeByDayStartTime(String strHour, String strMinute) {
        int hour = Integer.valueOf(strHour);
        int minute = Integer.valueOf(strMinute);
        if (minute == 59) {
            if (hour == 23) {//开始时间设置为23:59处理
                tvStartTime.setText("23:58");
                tvEndTime.setText("23:59");
            } else {
                minute = 0;
                hour = hour + 1;
                tvEndTime.setText(calculateTime(hour) + ":" + calculateTime(minute));
            }
        } else {
            minute = minute + 1;
            tvEndTime.setText(calculateTime(hour) + ":" + calculateTime(minute));
        }
    }

    private void preSetWeekEndTimeByWeekStartTime(String strHour, String strMinute) {
        int hour = Integer.valueOf(strHour);
        int minute = Integer.valueOf(strMinute);
        if (minute == 59) {
            if (hour == 23) {//开始时间设置为23:59处理
                tvWeekStartTime.setText("23:58");
                tvWeekEndTime.setText("23:59");
            } else {
                minute = 0;
                hour = hour + 1;
                tvWeekEndTime.setText(calculateTime(hour) + ":" + calculateTime(minute));
            }
        } else {
            minute = minute + 1;
            tvWeekEndTime.setText(calculateTime(hour) + ":" + calculateTime(minute));
        }
    }

    private String resetEveryDayEndTime() {
        String[] timeArray = tvStartTime.getText().toString().split(":");
        int startHour = Integer.valueOf(timeArray[0]);
        int startMinute = Integer.valueOf(timeArray[1]);
        String endTime;
        if (startMinute == 59) {
            if (startHour == 23) {//开始时间设置为23:59处理
                tvStartTime.setText("23:58");
                endTime = startHour + ":" + startMinute;
            } else {
                startHour = startHour + 1;
                endTime = calculateTime(startHour) + ":00";
            }
        } else {
            startMinute = startMinute + 1;
            endTime = calculateTime(startHour) + ":" + calculateTime(startMinute);
        }
        return endTime;
    }

    private String resetWeekEndTime() {
        String[] timeArray = tvWeekStartTime.getText().toString().split(":");
        int startHour = Integer.valueOf(timeArray[0]);
        int startMinute = Integer.valueOf(timeArray[1]);
        String endTime;
        if (startMinute == 59) {
            if (startHour == 23) {//开始时间设置为23:59处理
                tvWeekStartTime.setText("23:58");
                endTime = startHour + ":" + startMinute;
            } else {
                startHour = startHour + 1;
                endTime = calculateTime(startHour) + ":00";
            }
        } else {
            startMinute = startMinute + 1;
            endTime = calculateTime(startHour) + ":" + calculateTime(startMinute);
        }
        return endTime;
    }

    /**
     * Applies the same strictly-later rule as checkEveryDayTime to the weekly fields, with the
     * same toast on failure.
     */
    private boolean checkWeekTime() {
        boolean result = false;
        String[] timeStartArray = tvWeekStartTime.getText().toString().split(":");
        int startHour = Integer.valueOf(timeStartArray[0]);
        int startMinute = Integer.valueOf(timeStartArray[1]);
        String[] timeEndArray = tvWeekEndTime.getText().toString().split(":");
        int endHour = Integer.valueOf(timeEndArray[0]);
        int endMinute = Integer.valueOf(timeEndArray[1]);
        if (startHour > endHour) {
            Toast.makeText(getActivity(), getString(R.string.activity_rule_end_above_start), Toast.LENGTH_SHORT).show();
        } else if (startHour == endHour) {
            if (startMinute < endMinute) {
                result = true;
            } else {
                Toast.makeText(getActivity(), getString(R.string.activity_rule_end_above_start), Toast.LENGTH_SHORT).show();
            }
        } else {
            result = true;
        }
        return result;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Opens the priority dialog preset to the label's tag; confirming asks the dialog to report
     * its selection through onChange, and the dialog is dismissed and the level saved only when
     * the channels that level needs are on for the connected device.
     */
    private void showPriorityWindow(final TextView tvPriority) {
        // The tag must hold an Integer here; assignData puts ruleBean.pns_priority there before
        // the label can be tapped.
        final PrioritySetDialog priorityDialog = new PrioritySetDialog(getActivity(), (int) tvPriority.getTag());
        priorityDialog.setTitle(getString(R.string.alarm_priority_title));
        priorityDialog.setNegativeButton(R.string.cancel
                , new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        priorityDialog.dismiss();
                    }
                });
        priorityDialog.setPositiveButton(R.string.sure
                , new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        priorityDialog.checkChange();
                    }
                });
        priorityDialog.setOnChangeListener(new PrioritySetDialog.OnChangeListener() {
            @Override
            public void onChange(int type) {
                // Level 1 needs push, level 2 needs push and SMS, and level 3 needs push and
                // phone; other types change nothing. When a needed flag is off, the dialog stays
                // open and the matching settings screen opens, with push checked first, so a
                // device lacking both push and SMS is sent to the push screen.
                switch (type) {
                    case 1:
                        if (checkPushStatus()) {
                            priorityDialog.dismiss();
                            tvPriority.setText(getString(priorityStrIds[type]));
                            tvPriority.setTag(type);
                            // The label text, its tag and the shared bean are updated together, so
                            // reopening the dialog starts from the new level.
                            ruleBean.pns_priority = type;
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
                                ruleBean.pns_priority = type;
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
                                ruleBean.pns_priority = type;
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
     * Opens the phone notification settings with request code 1, the same code the SMS and push
     * screens use, and a fade transition.
     */
    private void switchToTelActivity() {
        /*
            跳到设置通知方式页面
         */
        Intent intent = new Intent(getActivity(), TelPushMessageActivity.class);
        startActivityForResult(intent, 1);
        getActivity().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    /**
     * Opens the SMS notification settings with request code 1 and the same fade transition.
     */
    private void switchToSmsActivity() {
        /*
            跳到设置通知方式页面
         */
        Intent intent = new Intent(getActivity(), SmsPushMessageActivity.class);
        startActivityForResult(intent, 1);
        getActivity().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    /**
     * Opens the push notification settings, the screen any level from 1 upward sends the user to
     * first when push is off.
     */
    private void switchToPushActivity() {
        /*
            跳到设置通知方式页面
         */
        Intent intent = new Intent(getActivity(), PushMessageSettingAcitivity.class);
        startActivityForResult(intent, 1);
        getActivity().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    /**
     * Reads the phone flag that SharedUtil stores for the uid of the current connection, so a
     * current connection entity must exist whenever the priority dialog is used.
     */
    private boolean checkTelStatus() {
        return SharedUtil.getInstance().readTelStatus(ConnectionManager.getInstance().getCurrentConnectionEntity().getUid());
    }

    /**
     * Reads the SMS flag stored for the current connection's uid, which level 2 requires.
     */
    private boolean checkSmsStatus() {
        return SharedUtil.getInstance().readSmsStatus(ConnectionManager.getInstance().getCurrentConnectionEntity().getUid());
    }

    /**
     * Reads the push flag stored for the current connection's uid, which every level from 1 to 3
     * requires.
     */
    private boolean checkPushStatus() {
        return SharedUtil.getInstance().readXinStatus(ConnectionManager.getInstance().getCurrentConnectionEntity().getUid());
    }
}
