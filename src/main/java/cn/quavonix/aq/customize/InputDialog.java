/*
 * Shows a dialog from the dialog_modify_device layout with a title, a hint text and two optional
 * buttons. Each constructor sets the theme and calls init, which inflates the layout, finds the
 * views and routes both button clicks into one shared listener. That listener passes each click on
 * to the listener the matching setter stored. Outside taps do not close the dialog, and setTitle
 * targets the layout's title view, not the window title.
 */
package cn.quavonix.aq.customize;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.quavonix.aq.R;

public class InputDialog extends Dialog {
	private TextView tv_title;
	private TextView tvHint;
	private Context mContext;
	private Button bt_positive;
	private Button bt_negative;
	private CharSequence mPositiveButtonText;
	private CharSequence mNegativeButtonText;
	private View.OnClickListener mPositiveButtonListener;
	private View.OnClickListener mNegativeButtonListener;
	private LinearLayout llTemp,llPh;

	/**
	 * 取消和确定按钮的点击事件
	 */
	private View.OnClickListener mBtnOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Chooses the stored listener by the clicked view's id; a button has to be given a
			// listener through its setter before it is clicked.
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

	public InputDialog(Context context) {
		super(context, R.style.dialog);
		init(context);
	}

	public InputDialog(Context context, int theme) {
		super(context, theme);
		init(context);
	}

	/**
	 * Unlike the other constructors this one uses the platform's default dialog theme, and it sets
	 * cancelable and the cancel listener before init.
	 */
	public InputDialog(Context context, boolean cancelable,
			OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		init(context);
	}

	/**
	 * Called by every constructor; all setters rely on the context and views captured here.
	 */
	private void init(Context context) {
		mContext = context;
		View contentView = View.inflate(getContext(), R.layout.dialog_modify_device,
				null);
		setContentView(contentView);
		bt_positive = (Button) findViewById(R.id.bt_positive);
		bt_negative = (Button) findViewById(R.id.bt_negative);
		bt_negative.setOnClickListener(mBtnOnClickListener);
		bt_positive.setOnClickListener(mBtnOnClickListener);

		tv_title = (TextView) findViewById(R.id.tv_title);
		tvHint = (TextView) findViewById(R.id.tv_hint);

		Window window = getWindow();
		window.setWindowAnimations(R.style.dialog_alpha_in);
		// Routed through the pass-through override below, so outside taps keep the dialog open.
		setCanceledOnTouchOutside(false);
	}
	
	
	
	/**
	 * Fills tv_hint; the int overload resolves the resource through getText, which keeps any
	 * styling in the string.
	 */
	public void setHint(CharSequence hint){
		tvHint.setText(hint);
	}
	public void setHint(int hint){
		tvHint.setText(mContext.getText(hint));
	}

	@Override
	public void setTitle(CharSequence title) {
		tv_title.setText(title);
	}

	@Override
	public void setTitle(int titleID) {
		// Resolved with the context stored in init, so styled string resources keep their spans.
		tv_title.setText(mContext.getText(titleID));
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void setCanceledOnTouchOutside(boolean cancel) {
		super.setCanceledOnTouchOutside(cancel);
	}

	/**
	 * 设置确定按钮
	 * 
	 * @param textId
	 * @param listener
	 */
	public void setPositiveButton(int textId, View.OnClickListener listener) {
		// Forces the button visible and overwrites any earlier listener; only the most recent
		// setter call counts.
		mPositiveButtonText = mContext.getText(textId);
		bt_positive.setVisibility(View.VISIBLE);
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
		mPositiveButtonText = text;
		bt_positive.setVisibility(View.VISIBLE);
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
		mNegativeButtonText = mContext.getText(textId);
		bt_negative.setVisibility(View.VISIBLE);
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
		// The CharSequence overload stores the text as given, with no resource lookup.
		mNegativeButtonText = text;
		bt_negative.setVisibility(View.VISIBLE);
		bt_negative.setText(mNegativeButtonText);
		mNegativeButtonListener = listener;
	}

	@Override
	public void show() {
		super.show();
	}
	
	public void setTemperatureValue(){
		llTemp.setVisibility(View.VISIBLE);
		llPh.setVisibility(View.GONE);
	}
	
	public void setPhValue(){
		llTemp.setVisibility(View.GONE);
		llPh.setVisibility(View.VISIBLE);
	}

}
