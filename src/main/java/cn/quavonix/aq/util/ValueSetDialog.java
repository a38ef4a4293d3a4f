package cn.quavonix.aq.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.quavonix.aq.R;

/**
 * A dialog with a title, content, up to three actions (positive, negative, clear) and three value
 * panels, of which the set methods show exactly one.
 */
public class ValueSetDialog extends Dialog {

	private TextView tv_title;
	private TextView tv_content;
	private Button bt_positive;
	private Button bt_negative;
	private CharSequence mPositiveButtonText;
	private CharSequence mNegativeButtonText;
	private View.OnClickListener mPositiveButtonListener;
	private View.OnClickListener mNegativeButtonListener;
	private View.OnClickListener mClearTextListener;
	private TextView tvClear;
	private TextView tvPriority;
	private Context mContext;
	private LinearLayout llTemp;
	private LinearLayout llPh;
	private LinearLayout llWater;
	
	public ValueSetDialog(Context context) {
		super(context, R.style.dialog);
		init(context);
	}

	public ValueSetDialog(Context context, int theme) {
		super(context, theme);
		init(context);
	}

	public ValueSetDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		init(context);
	}

	/**
	 * Every constructor runs this, and all setters rely on the views bound here being non-null.
	 */
	private void init(Context context) {
		mContext = context;
		View contentView = View.inflate(getContext(), R.layout.dialog_value_set,
				null);
		setContentView(contentView);
		bt_positive = (Button) findViewById(R.id.bt_positive);
		bt_negative = (Button) findViewById(R.id.bt_negative);
		// All clickable views share one listener that dispatches by view id to whatever listener
		// the setters stored. A listener set later therefore takes effect without re-registering.
		bt_negative.setOnClickListener(mBtnOnClickListener);
		bt_positive.setOnClickListener(mBtnOnClickListener);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_content = (TextView) findViewById(R.id.tv_content);
		tvClear = (TextView) findViewById(R.id.tv_clear);
		tvClear.setOnClickListener(mBtnOnClickListener);
		tvPriority = (TextView) findViewById(R.id.tv_priority);
		// tv_priority has no case in mBtnOnClickListener, so its clicks fall to default and do
		// nothing.
		tvPriority.setOnClickListener(mBtnOnClickListener);
		llTemp = (LinearLayout) findViewById(R.id.ll_temperature_temp);
		llPh = (LinearLayout) findViewById(R.id.ll_ph_temp);
		llWater = (LinearLayout) findViewById(R.id.ll_waterlever_temp);
		getWindow().setWindowAnimations(R.style.dialog_alpha_in);
		// Touching outside the dialog does not dismiss it.
		setCanceledOnTouchOutside(false);
	}

	@Override
	public void setTitle(CharSequence title) {
		tv_title.setText(title);
	}
	
	@Override
	public void setTitle(int titleId) {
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
	 * Set a listener to be invoked when the positive button of the dialog is
	 * pressed.
	 *
	 * @param textId
	 *            The resource id of the text to display in the positive button
	 * @param listener
	 *            The OnClickListener to use.
	 */
	public void setPositiveButton(int textId, View.OnClickListener listener) {
		// Each button setter also makes its button visible and stores the listener used on click.
		mPositiveButtonText = mContext.getText(textId);
		bt_positive.setVisibility(View.VISIBLE);
		bt_positive.setText(mPositiveButtonText);
		mPositiveButtonListener = listener;
	}
	/**
	 * Set a listener to be invoked when the positive button of the dialog is
	 * pressed.
	 *
	 * @param text
	 *            The text to display in the positive button
	 * @param listener
	 *            The OnClickListener to use.
	 */
	public void setPositiveButton(CharSequence text,
			View.OnClickListener listener) {
		mPositiveButtonText = text;
		bt_positive.setVisibility(View.VISIBLE);
		bt_positive.setText(mPositiveButtonText);
		mPositiveButtonListener = listener;
	}

	/**
	 * Set a listener to be invoked when the negative button of the dialog is
	 * pressed.
	 *
	 * @param textId
	 *            The resource id of the text to display in the negative button
	 * @param listener
	 *            The OnClickListener to use.
	 */
	public void setNegativeButton(int textId, View.OnClickListener listener) {
		mNegativeButtonText = mContext.getText(textId);
		bt_negative.setVisibility(View.VISIBLE);
		bt_negative.setText(mNegativeButtonText);
		mNegativeButtonListener = listener;
	}
	
	/**
	 * Set a listener to be invoked when the clear text of the dialog is
	 * pressed.
	 *
	 * @param textId
	 *            The resource id of the text to display in the clear text
	 * @param listener
	 *            The OnClickListener to use.
	 */
	public void setClearButton(int textId, View.OnClickListener listener) {
		// The clear text becomes visible only once a clear listener is supplied.
		tvClear.setVisibility(View.VISIBLE);
		tvClear.setText(mContext.getText(textId));
		mClearTextListener = listener;
	}
	
	/**
	 * Set a listener to be invoked when the clear text of the dialog is
	 * pressed.
	 *
	 * @param text
	 *            The text to display in the clear text
	 * @param listener
	 *            The OnClickListener to use.
	 */
	public void setClearButton(CharSequence text, View.OnClickListener listener) {
		tvClear.setVisibility(View.VISIBLE);
		tvClear.setText(text);
		mClearTextListener = listener;
	}

	/**
	 * Set a listener to be invoked when the negative button of the dialog is
	 * pressed.
	 *
	 * @param text
	 *            The text to display in the negative button
	 * @param listener
	 *            The OnClickListener to use.
	 */
	public void setNegativeButton(CharSequence text,
			View.OnClickListener listener) {
		mNegativeButtonText = text;
		bt_negative.setVisibility(View.VISIBLE);
		bt_negative.setText(mNegativeButtonText);
		mNegativeButtonListener = listener;
	}
	
	@Override
	public void show() {
		super.show();
	}
	
	/**
	 * Each of the three panel methods shows its own panel and hides the other two.
	 */
	public void setTemperatureValue(){
		llTemp.setVisibility(View.VISIBLE);
		llPh.setVisibility(View.GONE);
		llWater.setVisibility(View.GONE);
	}
	
	public void setPhValue(){
		llPh.setVisibility(View.VISIBLE);
		llTemp.setVisibility(View.GONE);
		llWater.setVisibility(View.GONE);
	}
	
	public void setWater(){
		llWater.setVisibility(View.VISIBLE);
		llTemp.setVisibility(View.GONE);
		llPh.setVisibility(View.GONE);
	}
	
	private android.view.View.OnClickListener mBtnOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.bt_positive:
				// The stored listener is called without a null check, so the matching setter must
				// run before the button is clicked.
				mPositiveButtonListener.onClick(v);
				break;
			case R.id.bt_negative:
				mNegativeButtonListener.onClick(v);
				break;
			case R.id.tv_clear:
				mClearTextListener.onClick(v);
				break;
			default:
				break;
			}
		}
	};

}
