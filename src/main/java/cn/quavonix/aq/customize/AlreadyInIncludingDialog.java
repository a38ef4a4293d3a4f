/*
 * A modal dialog built from a fixed layout, with a title, a content text and two buttons. Every
 * constructor runs init, which inflates the layout and binds the views before any setter can run.
 * The title and content setters write into the layout's own text views. Each button setter stores
 * a label and a click listener. One shared listener sends each click to the stored listener for
 * that button and does not dismiss the dialog itself.
 */
package cn.quavonix.aq.customize;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.quavonix.aq.R;

public class AlreadyInIncludingDialog extends Dialog {

	private Context mContext;
	private Button bt_positive, bt_negative;
	private TextView tv_title, tv_content;
	private CharSequence mPositiveButtonText;
	private CharSequence mNegativeButtonText;
	private View.OnClickListener mPositiveButtonListener, mNegativeButtonListener;

	/**
	 * Both buttons share this listener, and it picks the target by view id. Only the listener
	 * stored by setPositiveButton or setNegativeButton runs, so dismissing is up to that listener.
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
			}
		}
	};

	public AlreadyInIncludingDialog(Context context) {
		super(context, R.style.dialog);
		init(context);
	}

	public AlreadyInIncludingDialog(Context context, int theme) {
		super(context, theme);
		init(context);
	}

	public AlreadyInIncludingDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		init(context);
	}

	/**
	 * The views are looked up after setContentView, because findViewById searches the inflated
	 * layout. The setters below rely on these fields being assigned here.
	 */
	private void init(Context context) {
		mContext = context;
		View view = View.inflate(getContext(),
				R.layout.dialog_exidt_abort_mode, null);
		setContentView(view);
		bt_positive = (Button) findViewById(R.id.bt_positive);
		bt_negative = (Button) findViewById(R.id.bt_negative);
		bt_negative.setOnClickListener(mBtnOnClickListener);
		bt_positive.setOnClickListener(mBtnOnClickListener);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_content = (TextView) findViewById(R.id.tv_content);
		// The window's enter and exit animation comes from a style resource. Touches outside the
		// dialog are set not to cancel it, so it closes only through back or a listener.
		getWindow().setWindowAnimations(R.style.dialog_alpha_in);
		setCanceledOnTouchOutside(false);
	}

	@Override
	public void setTitle(CharSequence title) {
		// This overrides Dialog's window title, so the text appears in the layout's own title
		// view.
		tv_title.setText(title);
	}

	@Override
	public void setTitle(int titleId) {
		// The resource id is resolved through the context given to the constructor.
		tv_title.setText(mContext.getText(titleId));
	}

	public void setContent(CharSequence content) {
		tv_content.setText(content);
	}

	public void setContent(int contentId) {
		tv_content.setText(mContext.getText(contentId));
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
	 * The text is applied at once, and the listener takes effect on the next click, replacing any
	 * earlier one.
	 */
	public void setPositiveButton(int textId, View.OnClickListener listener) {
		mPositiveButtonText = mContext.getText(textId);
		bt_positive.setText(mPositiveButtonText);
		mPositiveButtonListener = listener;
	}

	public void setPositiveButton(CharSequence text, View.OnClickListener listener) {
		mPositiveButtonText = text;
		bt_positive.setText(mPositiveButtonText);
		mPositiveButtonListener = listener;
	}

	public void setNegativeButton(int textId, View.OnClickListener listener) {
		mNegativeButtonText = mContext.getText(textId);
		bt_negative.setText(mNegativeButtonText);
		mNegativeButtonListener = listener;
	}

	public void setNegativeButton(CharSequence text, View.OnClickListener listener) {
		mNegativeButtonText = text;
		bt_negative.setText(mNegativeButtonText);
		mNegativeButtonListener = listener;
	}


	@Override
	public void show() {
		super.show();
	}
}
