/*
 * A dialog built from one inflated layout whose sections all start in the layout's default state;
 * callers reveal the ones they need through the setters and then call show(). While the dialog is
 * showing, a handler loop ticks once a second to animate the loading dots and, if a timer callback
 * was set, to count down from 30. The rule and scene editing sections run in two directions:
 * showTriggerValue and setActionValue arrange the inputs, then checkInput or checkSleep validate
 * the text before getTriggerBean, changeTriggerValue, getActionValue or getActionValueByScene turn
 * the inputs into beans. Which input group a device uses depends on its functype, read from the
 * DeviceBean.
 */
package cn.quavonix.aq.customize;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.quavonix.aq.R;
import cn.quavonix.aq.adapter.LanSearchResultAdapter;
import cn.quavonix.aq.bean.ActionBean;
import cn.quavonix.aq.bean.CommandBean;
import cn.quavonix.aq.bean.DeviceBean;
import cn.quavonix.aq.bean.TriggerBean;
import cn.quavonix.aq.bean.ValueConditionBean;
import cn.quavonix.aq.util.DeviceConstant;
import cn.quavonix.aq.util.SystemConstant;
import cn.quavonix.aq.view.activity.RuleActivity;
import cn.quavonix.aq.view.activity.SceneActivity;

import java.util.ArrayList;

public class CustomsizeDialog extends Dialog {
	private Context mContext;
	private EditText et_sleep;
	private EditText etTriggerValue;
	private TextView tvSensorUnity;
	private TextView tv_loading;
	private TextView tv_point;
	private TextView tv_timer;
	private RotateAnimation mAnim;
	private ImageView iv_route;
	private RelativeLayout rl_loading_text;
	private RelativeLayout rl_string_content;
	private RelativeLayout rl_progress_content;
	private RelativeLayout rl_result_listview;
	private LinearLayout ll_value_check;
	private RadioGroup ll_value_input;
	private LinearLayout ll_sleep;
	private LinearLayout ll_value_choose;
	private RadioGroup rg_choose;
	private RelativeLayout rl_background;
	private RadioButton rb_open;
	private TextView tv_title;
	private RelativeLayout rl_title;
	private TextView tv_content;
	private RelativeLayout rl_auto_content;
	private TextView tvConditionTitle;
	private TextView tvCondition;
	private TextView tvCommandTitle;
	private TextView tvCommand;
	private TextView tvValidTitle;
	private TextView tvValid;
	private TextView tvStatusTitle;
	private TextView tvStatus;
	private TextView tvPushTitle;
	private TextView tvPush;
	private LinearLayout llCondition;
	private LinearLayout llCommnad;
	private LinearLayout llValid;
	private LinearLayout llStatus;
	private LinearLayout llPush;
	private ListView lv_result;
	private TextView tv_result_info;
	private Button bt_positive;
	private Button bt_negative;
	private View.OnClickListener mPositiveButtonListener;
	private View.OnClickListener mNegativeButtonListener;

	private CharSequence mPositiveButtonText;
	private CharSequence mNegativeButtonText;
	private final static int CHANGE_TITLE_WHAT = 2;
	private final static int CHANGE_LOADINGDOT_WHAT = 1;
	private final static int CHNAGE_TITLE_DELAYMILLIS = 1000;
	/**
	 * Upper bound of the dot counter, so the suffix cycles through ".", "..", "..." and back to
	 * ".".
	 */
	private final static int MAX_SUFFIX_NUMBER = 3;
	private final static char SUFFIX = '.';
	private boolean cancelable = true;
	private BaseAdapter adapter;
    private RadioButton cbAbove;
    private RadioButton cbBelow;
    private LinearLayout llImportance;

	/**
	 * Built with the no-argument Handler constructor, so it binds to the looper of the thread that
	 * creates the dialog, and every UI update below runs on that thread. Messages sent from
	 * changeTitle are therefore delivered there too.
	 */
	private Handler handler = new Handler() {
		// 控制点的显示  
		private int num = 0;

		@Override
		public void handleMessage(android.os.Message msg) {
			String s;
			switch (msg.what) {
			// Self-rescheduling tick. Each tick re-posts itself after CHNAGE_TITLE_DELAYMILLIS,
			// but only while the dialog is showing. Once it has been dismissed, the loop ends on
			// the next tick and the dot counter resets, so the next show() starts again from one
			// dot.
			case CHANGE_LOADINGDOT_WHAT:
				loadingPoint();
				if (isShowing()) {
					// 每秒刷新一次文字  
					handler.sendEmptyMessageDelayed(CHANGE_LOADINGDOT_WHAT,
							CHNAGE_TITLE_DELAYMILLIS);
					showTimerCount();
				} else {
					num = 0;
				}

				break;
			case CHANGE_TITLE_WHAT:
				s = (String) msg.obj;
				tv_title.setText(s);
				break;
			}
		}

		// Runs only after setTimerOver has set isTimer. It displays the current count and then
		// decrements it, so a show() that starts at 30 displays 30 down to 0 over 31 ticks. After
		// 0 is displayed, TimeCount becomes -1 and the callback fires exactly once in that same
		// tick. Later ticks fail the >= 0 check until show() resets the count.
		private void showTimerCount() {
			// 显示倒计时
			if (isTimer && TimeCount >= 0) {
				tv_timer.setText(String.valueOf(TimeCount));
				TimeCount-- ;
				if (TimeCount < 0 && timerOver != null) {
					timerOver.onTimerOver();
				}
			}
		}

		// 每次在原有文字的基础上多显示一个点  
		private void loadingPoint() {
			// Example: when num is 3, it is reset to 0 and then incremented to 1, so the text goes
			// back to a single dot. isPointShow is cleared by setLoadingText(null) and nothing
			// sets it true again, so the dots stay frozen for the rest of this instance's life.
			if (isPointShow) {
				StringBuilder builder = new StringBuilder();
				if (num >= MAX_SUFFIX_NUMBER) {
					num = 0;
				}
				num++ ;
				for (int i = 0; i < num; i++ ) {
					builder.append(SUFFIX);
				}
				tv_point.setText(builder.toString());
			}
		}
	};
	private boolean isPointShow = true;

	/**
	 * Rotates from 360 to 0 degrees, which is counter-clockwise, around the view's own centre.
	 * Each turn takes 2000 ms and the rotation repeats without end until dismiss() cancels it.
	 */
	private RotateAnimation initAnim() {
		RotateAnimation anim;
		anim = new RotateAnimation(360, 0, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		anim.setDuration(2000);
		anim.setRepeatCount(Animation.INFINITE);
		anim.setRepeatMode(Animation.RESTART);
		anim.setStartTime(Animation.START_ON_FIRST_FRAME);
		return anim;
	}

	/**
	 * Java runs the instance field initializers, including mBtnOnClickListener, after the super
	 * call and before init(), so the button listener already exists when init attaches it.
	 */
	public CustomsizeDialog(Context context, int theme) {
		super(context, theme);
		init(context);
	}

	public CustomsizeDialog(Context context) {
		// 使用自定义样式  
		super(context, R.style.dialog);
		init(context);
	}

	private RelativeLayout rl_rule_trigger_condition;
	private boolean isTimer = false;
	private int TimeCount = 30;
	private RelativeLayout rl_rule_action_condition;
	private RadioButton rb_below;
	private RadioButton rb_above;
	private RadioButton rb_close;

	/**
	 * Static, so it is shared by every instance. init() clears it, which means creating any new
	 * dialog drops a callback that an earlier dialog had registered. Call setTimerOver after
	 * construction.
	 */
	public static TimerOver timerOver;

	/**
	 * Looks up every view once and caches it in a field. The section setters only toggle
	 * visibility and text on these cached views. The timer state is reset here so that a new
	 * dialog starts with no countdown.
	 */
	private void init(Context context) {
		this.mContext = context;
		View root = View.inflate(getContext(), R.layout.customsize_dialog,
				null);
		setContentView(root);
		tv_loading = (TextView) findViewById(R.id.tv_loading);
		iv_route = (ImageView) findViewById(R.id.iv_route);
		tv_point = (TextView) findViewById(R.id.tv_point);
		tv_timer = (TextView) findViewById(R.id.tv_timer);
		rl_title = (RelativeLayout) findViewById(R.id.rl_title);
		tv_title = (TextView) findViewById(R.id.tv_title);
		bt_positive = (Button) findViewById(R.id.bt_positive);
		bt_negative = (Button) findViewById(R.id.bt_negative);
		bt_negative.setOnClickListener(mBtnOnClickListener);
		bt_positive.setOnClickListener(mBtnOnClickListener);
		tv_content = (TextView) findViewById(R.id.tv_content);
		rl_auto_content = (RelativeLayout) findViewById(R.id.rl_auto_content);
		tvConditionTitle = (TextView) findViewById(R.id.tv_condition_title);
		tvCondition = (TextView) findViewById(R.id.tv_condition);
		tvCommandTitle = (TextView) findViewById(R.id.tv_command_title);
		tvCommand = (TextView) findViewById(R.id.tv_command);
		tvValidTitle = (TextView) findViewById(R.id.tv_valid_title);
		tvValid = (TextView) findViewById(R.id.tv_valid);
		tvStatusTitle = (TextView) findViewById(R.id.tv_status_title);
		tvStatus = (TextView) findViewById(R.id.tv_status);
		llCondition = (LinearLayout) findViewById(R.id.ll_condition);
		llCommnad = (LinearLayout) findViewById(R.id.ll_command);
		llValid = (LinearLayout) findViewById(R.id.ll_valid);
		llStatus = (LinearLayout) findViewById(R.id.ll_status);
		tvPushTitle = (TextView) findViewById(R.id.tv_push_title);
		tvPush = (TextView) findViewById(R.id.tv_push);
		tvImportanceTilte = (TextView) findViewById(R.id.tv_importance_title);
		tvImportance = (TextView) findViewById(R.id.tv_importance);
		llPush = (LinearLayout) findViewById(R.id.ll_push_enable);
		llImportance = (LinearLayout) findViewById(R.id.ll_importance);
		rl_result_listview = (RelativeLayout) findViewById
				(R.id.rl_result_listview);
		lv_result = (ListView) findViewById(R.id.lv_result);
		rl_loading_text = (RelativeLayout) findViewById(R.id.rl_loading_text);
		rl_string_content = (RelativeLayout) findViewById(R.id.rl_string_content);
		tv_result_info = (TextView) findViewById(R.id.tv_result_info);
		rl_progress_content = (RelativeLayout) findViewById(R.id.rl_progress_content);
		ll_value_choose = (LinearLayout) findViewById(R.id.ll_value_choose);
		ll_value_input = (RadioGroup) findViewById(R.id.ll_value_input);
		rg_choose = (RadioGroup) findViewById(R.id.rg_choose);
		rb_above = (RadioButton) findViewById(R.id.rb_above);
		rb_below = (RadioButton) findViewById(R.id.rb_below);
		ll_value_check = (LinearLayout) findViewById(R.id.ll_value_check);
		rl_background = (RelativeLayout) findViewById(R.id.rl_background);
		rb_open = (RadioButton) findViewById(R.id.rb_open);
		rb_close = (RadioButton) findViewById(R.id.rb_close);
		et_sleep = (EditText) findViewById(R.id.et_sleep);
		rl_rule_action_condition = (RelativeLayout) findViewById(R.id.rl_rule_action_condition);
		ll_sleep = (LinearLayout) findViewById(R.id.ll_sleep);
		initTriggerLayout();
		mAnim = initAnim();
		isTimer = false;
		TimeCount = 30;
		timerOver = null;
		getWindow().setWindowAnimations(R.style.dialog_alpha_in);
	}

	private void initTriggerLayout(){
		rl_rule_trigger_condition = (RelativeLayout) findViewById(R.id.rl_rule_trigger_condition);
		cbAbove = (RadioButton) findViewById(R.id.cb_above);
		cbBelow = (RadioButton) findViewById(R.id.cb_below);
		etTriggerValue = (EditText) findViewById(R.id.et_trigger_value);
		tvSensorUnity = (TextView) findViewById(R.id.tv_sensor_unity);
	}

	/**
	 * A null text hides the loading row and permanently stops the dot animation. Either way, the
	 * progress area becomes visible. The int overload always shows the row and leaves the dot flag
	 * untouched.
	 */
	public void setLoadingText(CharSequence content) {
		if (content == null) {
			isPointShow = false;
			rl_loading_text.setVisibility(View.GONE);
		} else {
			rl_loading_text.setVisibility(View.VISIBLE);

		}
		rl_progress_content.setVisibility(View.VISIBLE);
		tv_loading.setText(content);
	}

	public void setLoadingText(int contendId) {
		rl_loading_text.setVisibility(View.VISIBLE);
		rl_progress_content.setVisibility(View.VISIBLE);
		tv_loading.setText(getContext().getString(contendId));
	}

	@Override
	public void show() {
		// Restarts the countdown at 30 on every show(), so reopening the dialog after a timeout
		// counts down again in full.
		TimeCount = 30;
		// 开启动画防止动画界面空白  
		iv_route.startAnimation(mAnim);
		// Only queues the first tick. When show() is called on the handler's thread, the tick runs
		// after super.show() has returned, so isShowing() is already true and the loop keeps
		// going.
		handler.sendEmptyMessage(CHANGE_LOADINGDOT_WHAT);
		// An empty list adapter replaces the list with the no-result message. Because this is
		// checked only here, the adapter has to be set before show().
		if (adapter != null && adapter.getCount() == 0) {
			lv_result.setVisibility(View.GONE);
			tv_result_info.setText(R.string.no_search_result);

		}
		if (isTimer) {
			tv_timer.setVisibility(View.VISIBLE);
		} else {
			tv_timer.setVisibility(View.GONE);
		}
		super.show();
	}

	@Override
	public void dismiss() {
		// Stops the spinner. The handler loop stops itself because isShowing() turns false.
		mAnim.cancel();
		super.dismiss();
	}

	public void setCancelable(boolean flag) {
		cancelable = flag;
		super.setCancelable(flag);
	}

	public void setTitle(CharSequence title) {
		rl_title.setVisibility(View.VISIBLE);
		tv_title.setText(title);
	}

	/**
	 * Unlike setTitle, the new text goes through the handler, so this may be called from another
	 * thread and the view is still updated on the handler's thread. The text is converted to a
	 * String first because that is what the handler case casts msg.obj to.
	 */
	public void changeTitle(CharSequence title) {
		rl_title.setVisibility(View.VISIBLE);
		Message msg = handler.obtainMessage();
		msg.what = CHANGE_TITLE_WHAT;
		msg.obj = title.toString();
		handler.sendMessage(msg);
	}

	public void changeTitle(int titileId) {
		rl_title.setVisibility(View.VISIBLE);
		Message msg = handler.obtainMessage();
		msg.what = CHANGE_TITLE_WHAT;
		msg.obj = getContext().getString(titileId);
		handler.sendMessage(msg);
	}

	public void setTitle(int titleId) {
		setTitle(getContext().getString(titleId));
	}

	// 屏蔽返回键
	@Override
	public void onBackPressed() {
	}

	/**
	 * Both enables the countdown display and registers the static callback. Nothing in this class
	 * turns isTimer off again for this instance.
	 */
	public void setTimerOver(TimerOver callback) {
		isTimer = true;
		timerOver = callback;
	}

	public interface TimerOver {
		public void onTimerOver();
	}

	/**
	 * Switches the dialog into list mode by hiding the text and loading rows. The adapter is kept
	 * so that show() can check for an empty result and getChoosenPosition can query it.
	 */
	public void setListviewAdapter(BaseAdapter baseAdapter) {
		rl_string_content.setVisibility(View.GONE);
		rl_loading_text.setVisibility(View.GONE);
		rl_result_listview.setVisibility(View.VISIBLE);
		this.adapter = baseAdapter;
		lv_result.setAdapter(baseAdapter);
	}

	public void setOnItemClickedListener(AdapterView.OnItemClickListener itemclick) {
		lv_result.setOnItemClickListener(itemclick);
	}

	/**
	 * Writes the current inputs back into the trigger's first existing condition, changing it in
	 * place. The device must be present in SystemConstant.deviceBeanHashMap and the condition list
	 * must not be empty. For functype 101 only the threshold changes: 2 when rb_above is checked,
	 * otherwise 1.
	 */
	public void changeTriggerValue(TriggerBean triggerBean){
		String address = triggerBean.getAddress();
		DeviceBean deviceBean = SystemConstant.deviceBeanHashMap.get(address);
		setTriggerCondition(deviceBean);
		String content;
		int functype = deviceBean.getFunctype();
		ArrayList<ValueConditionBean> valueConditionBeans = triggerBean.getValueConditionBeans();
		ValueConditionBean valueConditionBean = valueConditionBeans.get(0);
		double value = valueConditionBean.getThreshold();
		if (functype == 101) {
			if (rb_above.isChecked()) {
				value = 2;
				valueConditionBean.setThreshold(value);
			} else {
				value = 1;
				valueConditionBean.setThreshold(value);
			}
		} else{
			// Blank text leaves both the operator and the threshold as they were. Otherwise the
			// operator becomes ">" or "<" depending on cbAbove, and the typed value goes through
			// DeviceConstant.convertValue with the device's sensor unit.
			if (cbAbove.isChecked()) {
				content = etTriggerValue.getText().toString().trim();
				if (!TextUtils.isEmpty(content)) {
					valueConditionBean.setOp(">");
					value = DeviceConstant.convertValue(deviceBean.getSensorunit(), content);
					valueConditionBean.setThreshold(value);
				}
			} else {
				content = etTriggerValue.getText().toString().trim();
				if (!TextUtils.isEmpty(content)) {
					valueConditionBean.setOp("<");
					value = DeviceConstant.convertValue(deviceBean.getSensorunit(), content);
					valueConditionBean.setThreshold(value);
				}
			}
		}
	}

	/**
	 * The reverse of changeTriggerValue: it loads the first stored condition into the inputs. A
	 * functype other than 101, 100 or 11 only reveals the container and leaves every input
	 * untouched.
	 */
	public void showTriggerValue(TriggerBean triggerBean){
		rl_rule_trigger_condition.setVisibility(View.VISIBLE);
		String address = triggerBean.getAddress();
		DeviceBean deviceBean = SystemConstant.deviceBeanHashMap.get(address);
		int functype = deviceBean.getFunctype();
		ArrayList<ValueConditionBean> valueConditionBeans = triggerBean.getValueConditionBeans();
		ValueConditionBean valueConditionBean = valueConditionBeans.get(0);
		double value = valueConditionBean.getThreshold();
		if (functype == 101) {
			ll_value_choose.setVisibility(View.VISIBLE);
			ll_value_input.setVisibility(View.GONE);
			// A threshold of 1 checks rb_below and 2 checks rb_above. Any other value leaves both
			// buttons as they were.
			if (value == 1) {
				rb_below.setChecked(true);
			} else if(value == 2){
				rb_above.setChecked(true);
			}
		} else if(functype == 100){
			ll_value_choose.setVisibility(View.GONE);
			ll_value_input.setVisibility(View.VISIBLE);
			if (valueConditionBean.getOp().equals(">")) {
				cbAbove.setChecked(true);
			} else if(valueConditionBean.getOp().equals("<")){
				cbBelow.setChecked(true);
			}
			etTriggerValue.setText(String.valueOf(value));
			tvSensorUnity.setText("");
		} else if(functype == 11){
			ll_value_choose.setVisibility(View.GONE);
			ll_value_input.setVisibility(View.VISIBLE);
			if (valueConditionBean.getOp().equals(">")) {
				cbAbove.setChecked(true);
			} else if(valueConditionBean.getOp().equals("<")){
				cbBelow.setChecked(true);
			}
			int unity = deviceBean.getSensorunit();
			// With sensor unit 1 the stored threshold is scaled down by ten for display. For
			// example, a stored 253.0 appears as "25.3".
			if(unity == 1){
				value = value/10.0;
			}
			etTriggerValue.setText(String.valueOf(value));
			tvSensorUnity.setText(mContext.getString(R.string.temperature_unity));
		}
	}

	public void setPositiveButton(int textId,
	                              View.OnClickListener listener) {
		bt_positive.setVisibility(View.VISIBLE);
		mPositiveButtonText = mContext.getText(textId);
		bt_positive.setText(mPositiveButtonText);
		mPositiveButtonListener = listener;
	}

	public void setPositiveButton(CharSequence text,
	                              View.OnClickListener listener) {
		bt_positive.setVisibility(View.VISIBLE);
		mPositiveButtonText = text;
		bt_positive.setText(mPositiveButtonText);
		mPositiveButtonListener = listener;
	}

	/**
	 * Assumes setListviewAdapter was given a LanSearchResultAdapter. Any other adapter makes this
	 * cast throw ClassCastException.
	 */
	public int getChoosenPosition() {
		return ((LanSearchResultAdapter) adapter).getChoosenPosition();
	}

	public void setNegativeButton(int textId,
	                              View.OnClickListener listener) {
		bt_negative.setVisibility(View.VISIBLE);
		mNegativeButtonText = mContext.getText(textId);
		bt_negative.setText(mNegativeButtonText);
		mNegativeButtonListener = listener;
	}

	public void setNegativeButton(CharSequence text,
	                              View.OnClickListener listener) {
		bt_negative.setVisibility(View.VISIBLE);
		mNegativeButtonText = text;
		bt_negative.setText(mNegativeButtonText);
		mNegativeButtonListener = listener;
	}

	public void setContent(CharSequence content) {
		rl_string_content.setVisibility(View.VISIBLE);
		tv_content.setText(content);
	}

	public void setContent(int contentId) {
		rl_string_content.setVisibility(View.VISIBLE);
		tv_content.setText(mContext.getText(contentId));
	}

	/**
	 * Both buttons share this dispatcher, which forwards to whichever listener the matching
	 * set...Button call stored. A button whose listener was never set throws NullPointerException
	 * when it is clicked.
	 */
	private View.OnClickListener mBtnOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.bt_positive:
				mPositiveButtonListener.onClick(v);
				break;
			case R.id.bt_negative:
				mNegativeButtonListener.onClick(v);
				break;
			default:
				break;
			}
		}
	};
	private TextView tvImportanceTilte;
	private TextView tvImportance;

	/**
	 * Each content pair in this group reveals the shared rl_auto_content box and only its own row,
	 * so rows that were never set keep their layout default. The int overloads resolve string
	 * resources through mContext.
	 */
	public void setConditionContent(CharSequence titile,CharSequence content){
		rl_auto_content.setVisibility(View.VISIBLE);
		llCondition.setVisibility(View.VISIBLE);
		tvConditionTitle.setText(titile);
		tvCondition.setText(content);
	}

	public void setConditionContent(int titileId,int contentId){
		rl_auto_content.setVisibility(View.VISIBLE);
		llCondition.setVisibility(View.VISIBLE);
		tvConditionTitle.setText(mContext.getText(titileId));
		tvCondition.setText(mContext.getText(contentId));
	}

	public void setCommandContent(CharSequence titile,CharSequence content){
		rl_auto_content.setVisibility(View.VISIBLE);
		llCommnad.setVisibility(View.VISIBLE);
		tvCommandTitle.setText(titile);
		tvCommand.setText(content);
	}

	public void setCommandContent(int titileId,int contentId){
		rl_auto_content.setVisibility(View.VISIBLE);
		llCommnad.setVisibility(View.VISIBLE);
		tvCommandTitle.setText(mContext.getText(titileId));
		tvCommand.setText(mContext.getText(contentId));
	}

	public void setValidContent(CharSequence titile,CharSequence content){
		rl_auto_content.setVisibility(View.VISIBLE);
		llValid.setVisibility(View.VISIBLE);
		tvValidTitle.setText(titile);
		tvValid.setText(content);
	}

	public void setValidContent(int titileId,int contentId){
		rl_auto_content.setVisibility(View.VISIBLE);
		llValid.setVisibility(View.VISIBLE);
		tvValidTitle.setText(mContext.getText(titileId));
		tvValid.setText(mContext.getText(contentId));
	}

	public void setStatusContent(CharSequence title,CharSequence content){
		rl_auto_content.setVisibility(View.VISIBLE);
		llStatus.setVisibility(View.VISIBLE);
		tvStatusTitle.setText(title);
		tvStatus.setText(content);
	}

	public void setStatusContent(int title,int content){
		rl_auto_content.setVisibility(View.VISIBLE);
		llStatus.setVisibility(View.VISIBLE);
		tvStatusTitle.setText(mContext.getText(title));
		tvStatus.setText(mContext.getText(content));
	}

	public void setPushContent(CharSequence title,CharSequence content){
		rl_auto_content.setVisibility(View.VISIBLE);
		llPush.setVisibility(View.VISIBLE);
		tvPushTitle.setText(title);
		tvPush.setText(content);
	}

	public void setPushContent(int title,int content){
		rl_auto_content.setVisibility(View.VISIBLE);
		llPush.setVisibility(View.VISIBLE);
		tvPushTitle.setText(mContext.getText(title));
		tvPush.setText(mContext.getText(content));
	}

	public void setImportanceContent(CharSequence title, CharSequence content) {
		rl_auto_content.setVisibility(View.VISIBLE);
		llImportance.setVisibility(View.VISIBLE);
		tvImportanceTilte.setText(title);
		tvImportance.setText(content);

	}

	public void setImportanceContent(int title, int content) {
		rl_auto_content.setVisibility(View.VISIBLE);
		llImportance.setVisibility(View.VISIBLE);
		tvImportanceTilte.setText(mContext.getText(title));
		tvImportance.setText(mContext.getText(content));
	}

	/**
	 * Chooses the input group by functype. For 100 and 11 it shows the numeric entry field, with
	 * no unit for 100 and the temperature unit for 11. For 101 it shows the two-choice group. Any
	 * other functype only reveals the container.
	 */
	public void setTriggerCondition(DeviceBean deviceBean){
		rl_rule_trigger_condition.setVisibility(View.VISIBLE);
		if(deviceBean.getFunctype() == 100 ){
			ll_value_choose.setVisibility(View.GONE);
			ll_value_input.setVisibility(View.VISIBLE);
			tvSensorUnity.setText("");
		} else if(deviceBean.getFunctype() == 11){
			ll_value_choose.setVisibility(View.GONE);
			ll_value_input.setVisibility(View.VISIBLE);
			tvSensorUnity.setText(mContext.getString(R.string.temperature_unity));
		} else if(deviceBean.getFunctype() == 101) {
			ll_value_choose.setVisibility(View.VISIBLE);
			ll_value_input.setVisibility(View.GONE);
		}
	}

	/**
	 * Type 1 shows the rg_choose group and Type 2 shows the sleep input. Any other value only
	 * reveals the container.
	 */
	public void setActionValue(int Type){
		rl_rule_action_condition.setVisibility(View.VISIBLE);
		switch (Type) {
		case 1:
			rg_choose.setVisibility(View.VISIBLE);
			ll_sleep.setVisibility(View.GONE);
			break;
		case 2:
			rg_choose.setVisibility(View.GONE);
			ll_sleep.setVisibility(View.VISIBLE);
			break;
		}
	}

	/**
	 * Returns null for blank input, a localized error message for bad input, and the literal
	 * "True" for a whole number that is not negative. For example, "5" passes, "5.0" and "-1" are
	 * rejected, and "." fails the Double parse and returns the number-required message.
	 */
	public String checkSleep(){
		String s = null;
		String sleepTime = et_sleep.getText().toString().trim();
		if (TextUtils.isEmpty(sleepTime)) {
			return s;
		}
		double number;
		try {
			number = Double.valueOf(sleepTime);
		} catch (Exception e) {
			return mContext.getString(R.string.input_need_number);
		}
		if (number < 0 ) {
			return mContext.getString(R.string.input_need_int);
		}
		String[] split_dot = sleepTime.split("\\.");
		//防止出现输入"."出现的情况 
    	if (split_dot.length > 1 || sleepTime.contains(".")) {
			return mContext.getString(R.string.input_need_int);
		}
		return "True";
	}
	
	/**
	 * The new command's order is the rule's current command count plus one. For example, a rule
	 * with 2 commands gives order 3, and a rule whose command list is null gives 1. Type 1 wraps a
	 * single sensorvalue action of 255 when rb_open is checked, otherwise 0. Type 2 parses the
	 * sleep text with Integer.valueOf, so checkSleep should return "True" first.
	 */
	public CommandBean getActionValue(DeviceBean deviceBean, int Type){
		String sleepTime = et_sleep.getText().toString().trim();
		CommandBean commandBean = new CommandBean();
		int order;
		if(RuleActivity.ruleBean.getCommands() == null ){
			order = 1;
		} else {
			order = RuleActivity.ruleBean.getCommands().size() + 1;
		}

		// A Type other than 1 or 2 returns a CommandBean with no type or order set.
		switch (Type) {
		case 1:
			commandBean.setType("commands");
			ArrayList<ActionBean> actionBeans = new ArrayList<ActionBean>();
			if((rb_open).isChecked()){
				ActionBean actionBean = new ActionBean();
				actionBean.setValue(255);
				actionBean.setField("sensorvalue");
				actionBean.setOrder(1);
				actionBean.setAddress(deviceBean.getAddress());
				actionBeans.add(actionBean);
			} else {
				ActionBean actionBean = new ActionBean();
				actionBean.setValue(0);
				actionBean.setField("sensorvalue");
				actionBean.setOrder(1);
				actionBean.setAddress(deviceBean.getAddress());
				actionBeans.add(actionBean);
			}
            commandBean.setCommand(actionBeans);
			commandBean.setOrder(order);
			break;
		case 2:
			commandBean.setType("sleep");
			commandBean.setValue(Integer.valueOf(sleepTime));
			commandBean.setOrder(order);
			break;
		}
		return commandBean;
	}

	/**
	 * Same input handling as getActionValue, but it returns a bare ActionBean and counts the
	 * commands of SceneActivity.sceneBean. Only the sleep branch uses that count; the Type 1
	 * branch always sets order 1.
	 */
	public ActionBean getActionValueByScene(DeviceBean deviceBean, int Type) {
		String sleepTime = et_sleep.getText().toString().trim();
		int order;
		if (SceneActivity.sceneBean.getCommands() == null) {
			order = 1;
		} else {
			order = SceneActivity.sceneBean.getCommands().size() + 1;
		}
		ActionBean actionBean = new ActionBean();
		switch (Type) {
		case 1:
			if((rb_open).isChecked()){
				actionBean.setValue(255);
				actionBean.setField("sensorvalue");
				actionBean.setOrder(1);
				actionBean.setAddress(deviceBean.getAddress());
			} else {
				actionBean.setValue(0);
				actionBean.setField("sensorvalue");
				actionBean.setOrder(1);
				actionBean.setAddress(deviceBean.getAddress());
			}
			break;
		case 2:
			actionBean.setField("sleep");
			actionBean.setValue(Integer.valueOf(sleepTime));
			actionBean.setOrder(order);
			break;
		}
		return actionBean;
	}
	/**
	 * Builds a new trigger for the device and makes sure its condition list exists and is empty
	 * before filling it. Every condition gets field "sensorvalue" and duration 0.
	 */
	public TriggerBean getTriggerBean(DeviceBean deviceBean) {
		TriggerBean trigger = new TriggerBean();
		trigger.setAddress(deviceBean.getAddress());
		ArrayList<ValueConditionBean> valueConditionBeans = trigger.getValueConditionBeans();
		if (valueConditionBeans == null) {
			valueConditionBeans = new ArrayList<>();
			trigger.setValueConditionBeans(valueConditionBeans);
		} else {
			valueConditionBeans.clear();
		}

		// For functype 101, each checked choice adds one "=" condition, with threshold 2 for
		// rb_above and 1 for rb_below.
		if (deviceBean.getFunctype() == 101) {
			if (rb_above.isChecked()) {
				double value = 2;
				ValueConditionBean valueConditionBean = new ValueConditionBean();
				valueConditionBean.setDuaration(0);
				valueConditionBean.setOp("=");
				valueConditionBean.setField("sensorvalue");
				valueConditionBean.setThreshold(value);
				valueConditionBeans.add(valueConditionBean);
			}
			if (rb_below.isChecked()) {
				double value = 1;
				ValueConditionBean valueConditionBean = new ValueConditionBean();
				valueConditionBean.setDuaration(0);
				valueConditionBean.setOp("=");
				valueConditionBean.setField("sensorvalue");
				valueConditionBean.setThreshold(value);
				valueConditionBeans.add(valueConditionBean);
			}
		} else {
			// Any other functype adds a single ">" or "<" condition from the text field. Blank
			// text adds nothing, so the returned trigger then has an empty condition list.
			if (cbAbove.isChecked()) {
				String content = etTriggerValue.getText().toString().trim();
				if (!TextUtils.isEmpty(content)) {
					ValueConditionBean valueConditionBean = new ValueConditionBean();
					valueConditionBean.setDuaration(0);
					valueConditionBean.setOp(">");
					valueConditionBean.setField("sensorvalue");
					double value = DeviceConstant.convertValue(deviceBean.getSensorunit(), content);
					valueConditionBean.setThreshold(value);
					valueConditionBeans.add(valueConditionBean);
				}
			} else {
				String content = etTriggerValue.getText().toString().trim();
				if (!TextUtils.isEmpty(content)) {
					ValueConditionBean valueConditionBean = new ValueConditionBean();
					valueConditionBean.setDuaration(0);
					valueConditionBean.setOp("<");
					valueConditionBean.setField("sensorvalue");
					double value = DeviceConstant.convertValue(deviceBean.getSensorunit(), content);
					valueConditionBean.setThreshold(value);
					valueConditionBeans.add(valueConditionBean);
				}
			}
		}
		return trigger;
	}

	/**
	 * Uses the same result convention as checkSleep: null for blank, an error string, or "True".
	 * Functype 101 always passes because it has no typed value. A functype other than 11 or 100
	 * only needs to parse as a number.
	 */
	public String checkInput(DeviceBean deviceBean){
		String s = null;
		if(deviceBean.getFunctype() == 101){
			return "True";
		}
		String content = etTriggerValue.getText().toString().trim();
		if (TextUtils.isEmpty(content)) {
			return s;
		}
		double number;
		try {
			number = Double.valueOf(content);
		} catch (Exception e) {
			return mContext.getString(R.string.input_need_number);
		}
		// Functype 11 accepts values from 0 to 100 with at most two fraction digits. For example,
		// "25.375" splits into ["25","375"] and is rejected because the fraction is too long.
		// "25." splits into ["25"] because String.split drops the trailing empty part, so the
		// contains(".") test is what catches it. ".5" splits into ["","5"] and passes.
		if (deviceBean.getFunctype() == 11) {
			if (number < 0 || number > 100) {
				return mContext.getString(R.string.input_need_hundred);
			}
			String[] split_dot = content.split("\\.");
			if(split_dot.length == 2){
				String splitContent = content.split("\\.")[1];
				if (splitContent.length() > 2) {
					return mContext.getString(R.string.input_one_dot);
				}
			} else if((split_dot.length == 1&& content.contains("."))||(split_dot.length > 2)){
				return mContext.getString(R.string.input_need_hundred);
			}

		} else if (deviceBean.getFunctype() == 100) {
			if (number < 0 || number > 14) {
				return mContext.getString(R.string.input_need_forteen);
			}
			String[] split_dot = content.split("\\.");
			if(split_dot.length == 2){
				String splitContent = content.split("\\.")[1];
				if (splitContent.length() > 2) {
					return mContext.getString(R.string.input_two_dot);
				}
			} else if((split_dot.length == 1&& content.contains("."))||(split_dot.length > 2)){
				return mContext.getString(R.string.input_need_forteen);
			}

		}
		return "True";
	}

	public void setBackGround(int drawableid) {
		rl_background.setBackgroundResource(drawableid);
	}

	/**
	 * View.setBackground needs API 16, so this overload must only run on devices at that level or
	 * above. The int overload works on earlier levels.
	 */
	@TargetApi (value = Build.VERSION_CODES.JELLY_BEAN)
	public void setBackGround(Drawable unpressBg) {
		rl_background.setBackground(unpressBg);
	}
}
