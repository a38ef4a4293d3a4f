/*
 * Shows a modal loading dialog with a spinning image, a dot suffix that cycles through one to
 * three dots each second, and an optional countdown that ends by dismissing it. One Handler drives
 * it all: show() posts the first tick, each tick re-posts itself while the dialog is showing, and
 * the same ticks count down when the timer is on. setTimerOver turns the countdown on and
 * closeTimer turns it off. dismiss also turns it off, so the timer must be set again before each
 * show that needs it. Titles can be set straight on the view or queued through the handler.
 */
package cn.quavonix.aq.customize;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.quavonix.aq.R;

public class DetailLoadingDialog extends Dialog {
	private RotateAnimation mAnim;
	private ImageView iv_route;
	private TextView tv;
	private TextView tv_point;
	private Context mContext;
	private boolean cancelable = true;

	/**
	 * Message codes for the handler: ticks are CHNAGE_TITLE_DELAYMILLIS (1000 ms) apart, and the
	 * dot run never exceeds MAX_SUFFIX_NUMBER.
	 */
	private static final int CHANGE_LOADINGDOT_WHAT = 1;
	private static final int CHNAGE_TITLE_DELAYMILLIS = 1000;
	private static final int MAX_SUFFIX_NUMBER = 3;
	private static final char SUFFIX = '.';
	private static final int CHANGE_TITLE_WHAT = 2;

	private Button bt_positive;
	private Button bt_negative;
	private CharSequence mPositiveButtonText;
	private CharSequence mNegativeButtonText;
	private View.OnClickListener mPositiveButtonListener;
	private View.OnClickListener mNegativeButtonListener;
	private TextView tv_timer;
	
	private static final int CLOSE_TIMER =4;

	/**
	 * Bound to the looper of the thread that constructs the dialog, so every view update below
	 * runs on that thread.
	 */
	private Handler handler = new Handler() {
		// Dots shown on the last tick; kept across ticks and reset to 0 once the dialog is found
		// hidden, so each show starts again at one dot.
		private int num = 0;

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CHANGE_LOADINGDOT_WHAT:
				StringBuilder builder = new StringBuilder();
				// Cycles num through 1, 2, 3, 1, ...: at 3 it drops to 0 before the increment,
				// giving ".", "..", "...", ".".
				if (num >= MAX_SUFFIX_NUMBER) {
					num = 0;
				}
				num++;
				for (int i = 0; i < num; i++) {
					builder.append(SUFFIX);
				}
				tv_point.setText(builder.toString());
				// Re-posts only while showing, so the chain stops on the first tick after the
				// dialog is hidden.
				if (isShowing()) {
					handler.sendEmptyMessageDelayed(CHANGE_LOADINGDOT_WHAT,
							CHNAGE_TITLE_DELAYMILLIS);
					if(isTimer){
						// One count per tick: show() sets 30 and posts the first tick at once, so
						// the view reads 29 right away and reaches 0 about 29 seconds later; that
						// tick fires the callback and then, since 0 is not above 0, dismisses.
						TimeCount --;
						if(TimeCount == 0){
							timerOver.onTimerOver();
						}
						if(TimeCount>0){
							tv_timer.setText(String.valueOf(TimeCount));
						}else{
							dismiss();
						}
					}
				} else {
					num = 0;
				}

				break;
			case CHANGE_TITLE_WHAT:
				String title = (String) msg.obj;
				tv.setText(title);
				break;
			// isTimer was already cleared by closeTimer; this finishes the job on the handler's
			// thread by hiding the view and dropping the callback.
			case CLOSE_TIMER:
				tv_timer.setVisibility(View.GONE);
				timerOver = null;
				break;
			default:
				break;
			}
		}
	};
	/**
	 * 取消和确定按钮的点击事件
	 */
	private View.OnClickListener mBtnOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Forwards by view id to the listener that setPositiveButton or setNegativeButton
			// stored, so a button needs its setter called before it is clicked.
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
	/**
	 * isTimer switches the countdown on; TimeCount is the remaining count, reset to 30 by every
	 * show.
	 */
	private boolean isTimer=false;
	private int TimeCount = 30;
	private TimerOver timerOver;

	public DetailLoadingDialog(Context context, int theme) {
		super(context, theme);
		this.mContext = context;
		init();
	}

	public DetailLoadingDialog(Context context) {
		super(context, R.style.dialog);
		this.mContext = context;
		init();
	}

	private void init() {
		View contentView = View.inflate(getContext(),
				R.layout.dialog_loadingdetail, null);
		setContentView(contentView);

		iv_route = (ImageView) findViewById(R.id.iv_route);
		tv = (TextView) findViewById(R.id.tv);
		tv_point = (TextView) findViewById(R.id.tv_point);
		tv_timer = (TextView)findViewById(R.id.tv_timer);
		bt_positive = (Button) findViewById(R.id.bt_positive);
		bt_negative = (Button) findViewById(R.id.bt_negative);
		bt_negative.setOnClickListener(mBtnOnClickListener);
		bt_positive.setOnClickListener(mBtnOnClickListener);
		initAnim();
		isTimer = false;
		timerOver = null;
		
		Window window = getWindow(); 
		window.setWindowAnimations(R.style.dialog_alpha_in);
	}

	/**
	 * 设置确定按钮
	 * 
	 * @param textId
	 * @param listener
	 */
	public void setPositiveButton(int textId, View.OnClickListener listener) {
		// Forces the button visible and replaces any earlier listener, so only the last setter
		// call takes effect.
		bt_positive.setVisibility(View.VISIBLE);
		mPositiveButtonText = mContext.getText(textId);
		bt_positive.setText(mPositiveButtonText);
		mPositiveButtonListener = listener;
	}

	/**
	 * 设置确定按钮
	 * 
	 * @param text
	 * @param listener
	 */
	public void setPositiveButton(CharSequence text, View.OnClickListener listener) {
		bt_positive.setVisibility(View.VISIBLE);
		mPositiveButtonText = text;
		bt_positive.setText(mPositiveButtonText);
		mPositiveButtonListener = listener;
	}

	/**
	 * 设置取消按钮
	 * 
	 * @param textId
	 * @param listener
	 */
	public void setNegativeButton(int textId, View.OnClickListener listener) {
		bt_negative.setVisibility(View.VISIBLE);
		mNegativeButtonText = mContext.getText(textId);
		bt_negative.setText(mNegativeButtonText);
		mNegativeButtonListener = listener;
	}

	/**
	 * 设置取消按钮
	 * 
	 * @param text
	 * @param listener
	 */
	public void setNegativeButton(CharSequence text, View.OnClickListener listener) {
		bt_negative.setVisibility(View.VISIBLE);
		mNegativeButtonText = text;
		bt_negative.setText(mNegativeButtonText);
		mNegativeButtonListener = listener;
	}

	private void initAnim() {
		// Turns from 360 to 0 degrees about the image's centre, one full turn every 2000 ms,
		// restarting without end until dismiss cancels it.
		mAnim = new RotateAnimation(360, 0, RotateAnimation.RELATIVE_TO_SELF,
				0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		mAnim.setDuration(2000);
		mAnim.setRepeatCount(RotateAnimation.INFINITE);
		mAnim.setRepeatMode(RotateAnimation.RESTART);
		mAnim.setStartTime(RotateAnimation.START_ON_FIRST_FRAME);
	}

	@Override
	public void show() {
		// The countdown view shows only if setTimerOver ran after the last dismiss, since dismiss
		// clears isTimer.
		if(isTimer)tv_timer.setVisibility(View.VISIBLE);
		else tv_timer.setVisibility(View.GONE);
		TimeCount = 30;
		iv_route.startAnimation(mAnim);
		// Clearing pending ticks first keeps repeated show calls from running two tick chains at
		// once, which would double the dot and countdown speed.
		handler.removeMessages(CHANGE_LOADINGDOT_WHAT);
		// Sent with no delay; when show is called on the handler's thread, this runs after show
		// returns, so isShowing is already true on the first tick.
		handler.sendEmptyMessage(CHANGE_LOADINGDOT_WHAT);
		super.show();
	}

	@Override
	public void dismiss() {
		// Stops the countdown so the next show hides the timer; the dot loop ends by itself on its
		// next tick.
		isTimer = false;
		mAnim.cancel();
		super.dismiss();
	}

	@Override
	public void setCancelable(boolean flag) {
		cancelable = flag;
		super.setCancelable(flag);
	}

	@Override
	public void setTitle(CharSequence title) {
		// Writes into the layout's text view, not the window title.
		tv.setText(title);
	}

	public void changeTitle(CharSequence title) {
		// Queued instead of set directly, so the text is applied on the handler's thread after any
		// messages already waiting.
		Message msg = handler.obtainMessage();
		msg.what = CHANGE_TITLE_WHAT;
		msg.obj = title.toString();
		handler.sendMessage(msg);
	}

	public void changeTitle(int titleID) {
		Message msg = handler.obtainMessage();
		msg.what = CHANGE_TITLE_WHAT;
		// The resource is resolved now, on the caller's thread; only the view update is deferred.
		msg.obj = this.getContext().getString(titleID);
		handler.sendMessage(msg);
	}

	@Override
	public void setTitle(int titleID) {
		setTitle(this.getContext().getString(titleID));
	}

	@Override
	public void onBackPressed() {
	}
	
	public interface TimerOver{
		public void onTimerOver();
	}
	
	public void setTimerOver(TimerOver callback){
		// Drops a CLOSE_TIMER still queued from an earlier closeTimer, which would otherwise hide
		// the view and null the callback set here.
		handler.removeMessages(CLOSE_TIMER);
		isTimer = true;
		tv_timer.setVisibility(View.VISIBLE);
		timerOver = callback;
	}
	
	public void closeTimer(){
		// The countdown stops at the next tick; the view and callback are cleared later, when
		// CLOSE_TIMER is handled.
		isTimer = false;
		handler.sendEmptyMessage(CLOSE_TIMER);
	}
}
