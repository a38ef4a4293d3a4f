/*
 * Shows a dialog from the dialog_value_list layout with a title, a list and two optional buttons.
 * Each constructor picks a theme and calls init, which inflates the layout, finds the views and
 * funnels both button clicks through one shared listener. That listener forwards each click to the
 * listener the matching setter saved. The list stays empty until setListviewAdapter supplies an
 * adapter. Outside taps do not close the dialog, and setTitle writes to the layout's title view.
 */
package cn.quavonix.aq.customize;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cn.quavonix.aq.R;

public class ListDialog extends Dialog {
	private TextView tv_title;
	private Context mContext;
	private Button bt_positive;
	private Button bt_negative;
	private CharSequence mPositiveButtonText;
	private CharSequence mNegativeButtonText;
	private View.OnClickListener mPositiveButtonListener;
	private View.OnClickListener mNegativeButtonListener;
	private ListView lvHelp;

	/**
	 * 取消和确定按钮的点击事件
	 */
	private View.OnClickListener mBtnOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Picks the saved listener by view id, so each button must get one through its setter
			// before it is clicked.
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

	public ListDialog(Context context) {
		super(context, R.style.dialog);
		init(context);
	}

	public ListDialog(Context context, int theme) {
		super(context, theme);
		init(context);
	}

	/**
	 * This super constructor uses the platform's default dialog theme instead of R.style.dialog
	 * and applies cancelable and the cancel listener before init.
	 */
	public ListDialog(Context context, boolean cancelable,
			OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		init(context);
	}

	/**
	 * Every constructor calls this; the setters and setListviewAdapter use the views it looks up.
	 */
	private void init(Context context) {
		mContext = context;
		View contentView = View.inflate(getContext(),
				R.layout.dialog_value_list, null);
		setContentView(contentView);
		bt_positive = (Button) findViewById(R.id.bt_positive);
		bt_negative = (Button) findViewById(R.id.bt_negative);
		bt_negative.setOnClickListener(mBtnOnClickListener);
		bt_positive.setOnClickListener(mBtnOnClickListener);

		tv_title = (TextView) findViewById(R.id.tv_title);
		lvHelp = (ListView) findViewById(R.id.lv_help);

		Window window = getWindow();
		window.setWindowAnimations(R.style.dialog_alpha_in);
		setCanceledOnTouchOutside(false);
	}

	private BaseAdapter adapter;

	/**
	 * Binds the adapter and row-click listener to lv_help; calling it again replaces both, and
	 * rows do nothing on click until a listener is passed here.
	 */
	public void setListviewAdapter(BaseAdapter ad,
			AdapterView.OnItemClickListener itemClickListener) {
		adapter = ad;
		lvHelp.setAdapter(adapter);
		lvHelp.setOnItemClickListener(itemClickListener);
	}

	@Override
	public void setTitle(CharSequence title) {
		tv_title.setText(title);
	}

	@Override
	public void setTitle(int titleID) {
		// getText keeps any styling from the string resource.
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
		// Forces the button visible and replaces any earlier listener, so only the latest setter
		// call applies.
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
