/*
 * Shows a dialog from the dialog_info layout with a title, a content text and two optional
 * buttons. Each constructor chooses a theme and then calls init, which inflates the layout, looks
 * up the views and sends both button clicks through one shared listener. That listener forwards
 * each click to whatever listener the matching setter stored. Taps outside the dialog do not close
 * it, and setTitle fills the layout's title view rather than the window title.
 */
package cn.quavonix.aq.customize;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import cn.quavonix.aq.R;

public class InfoDialog extends Dialog {
	private TextView tv_title;
	private TextView tv_content;
	private Context mContext;
	private Button bt_positive;
	private Button bt_negative;
	private CharSequence mPositiveButtonText;
	private CharSequence mNegativeButtonText;
	private View.OnClickListener mPositiveButtonListener;
	private View.OnClickListener mNegativeButtonListener;

	/**
	 * 取消和确定按钮的点击事件
	 */
	private View.OnClickListener mBtnOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Dispatches on view id to the listener saved by setPositiveButton or
			// setNegativeButton, so each button needs its setter called before it can be clicked.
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

	public InfoDialog(Context context) {
		super(context, R.style.dialog);
		init(context);
	}

	public InfoDialog(Context context, int theme) {
		super(context, theme);
		init(context);
	}

	/**
	 * This super constructor uses the platform's default dialog theme, not R.style.dialog, and
	 * applies the cancelable flag and cancel listener before init runs.
	 */
	public InfoDialog(Context context, boolean cancelable,
			OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		init(context);
	}

	/**
	 * Every constructor must call this: all other methods depend on the views and context it
	 * stores.
	 */
	private void init(Context context) {
		mContext = context;
		View contentView = View.inflate(getContext(), R.layout.dialog_info,
				null);
		setContentView(contentView);
		bt_positive = (Button) findViewById(R.id.bt_positive);
		bt_negative = (Button) findViewById(R.id.bt_negative);
		bt_negative.setOnClickListener(mBtnOnClickListener);
		bt_positive.setOnClickListener(mBtnOnClickListener);

		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_content = (TextView) findViewById(R.id.tv_content);

		Window window = getWindow();
		window.setWindowAnimations(R.style.dialog_alpha_in);
		// Goes through the override below, which only calls super, so taps outside the dialog
		// leave it open.
		setCanceledOnTouchOutside(false);
	}

	@Override
	public void setTitle(CharSequence title) {
		tv_title.setText(title);
	}

	@Override
	public void setTitle(int titleID) {
		// getText keeps any styling in the string resource, unlike getString.
		tv_title.setText(mContext.getText(titleID));
	}

	public void setContent(CharSequence content) {
		tv_content.setText(content);
	}

	public void setContent(int content) {
		tv_content.setText(mContext.getText(content));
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
		// Forces the button visible and replaces any earlier listener, so calling a setter twice
		// keeps only the second one.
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
		mNegativeButtonText = text;
		bt_negative.setVisibility(View.VISIBLE);
		bt_negative.setText(mNegativeButtonText);
		mNegativeButtonListener = listener;
	}

	@Override
	public void show() {
		super.show();
	}

}
