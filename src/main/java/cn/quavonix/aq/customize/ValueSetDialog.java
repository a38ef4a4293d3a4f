/*
 * Builds a message-style dialog with a title, content text, positive and negative buttons and a
 * clear action. It also holds three alternative panels, and the caller shows one of them. init
 * inflates the layout and routes all three clickable views through one dispatcher, which calls
 * whichever listener the matching setter stored. setTemperatureValue, setPhValue and setWater each
 * show their own panel and hide the other two, so the last one called decides what is visible.
 */
package cn.quavonix.aq.customize;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.quavonix.aq.R;

public class ValueSetDialog extends Dialog {

    private Context mContext;
    private TextView tv_title;
    private TextView tv_content;
    private TextView tvClear;
    private Button bt_positive;
    private Button bt_negative;
    /**
     * The three panels toggled by setTemperatureValue, setPhValue and setWater; each setter leaves
     * exactly one of them visible.
     */
    private LinearLayout llTemp, llWater, llPh;

    private CharSequence mPositiveButtonText;
    private View.OnClickListener mPositiveButtonListener;
    private CharSequence mNegativeButtonText;
    private View.OnClickListener mNegativeButtonListener;
    /**
     * Listener for the clear text view. It is set through setClearButton and called by the
     * dispatcher on tv_clear clicks.
     */
    private View.OnClickListener mClearTextListener;

    public ValueSetDialog(Context context) {
        super(context, R.style.dialog);
        init(context);
    }

    public ValueSetDialog(Context context, int theme) {
        super(context, theme);
        init(context);
    }

    public ValueSetDialog(Context context, boolean flag, DialogInterface.OnCancelListener listener) {
        super(context, flag, listener);
        init(context);
    }

    /**
     * The dispatcher is a field initializer, so it already exists when it is attached here to both
     * buttons and the clear view. Panel visibility is not touched here; it stays as the layout
     * defines until one of the panel setters runs.
     */
    private void init(Context context) {
        mContext = context;
        View contentView = View.inflate(getContext(), R.layout.dialog_value_set, null);
        setContentView(contentView);
        bt_positive = (Button) findViewById(R.id.bt_positive);
        bt_negative = (Button) findViewById(R.id.bt_negative);
        bt_negative.setOnClickListener(mBtnOnClickListener);
        bt_positive.setOnClickListener(mBtnOnClickListener);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_content = (TextView) findViewById(R.id.tv_content);
        tvClear = (TextView) findViewById(R.id.tv_clear);
        tvClear.setOnClickListener(mBtnOnClickListener);
        llTemp = (LinearLayout) findViewById(R.id.ll_temperature_temp);
        llPh = (LinearLayout) findViewById(R.id.ll_ph_temp);
        llWater = (LinearLayout) findViewById(R.id.ll_waterlever_temp);
        getWindow().setWindowAnimations(R.style.dialog_alpha_in);
        // Touches outside the window no longer cancel the dialog; the back key still does through
        // onBackPressed.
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

    /**
     * Sets the body text. The int overload resolves the resource through the context passed to the
     * constructor.
     */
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

    public void setPositiveButton(int textId, final View.OnClickListener listener) {
        mPositiveButtonText = mContext.getText(textId);
        bt_positive.setVisibility(View.VISIBLE);
        bt_positive.setText(mPositiveButtonText);
        mPositiveButtonListener = listener;
    }

    public void setPositiveButton(CharSequence text, final View.OnClickListener listener) {
        mPositiveButtonText = text;
        bt_positive.setVisibility(View.VISIBLE);
        bt_positive.setText(mPositiveButtonText);
        mPositiveButtonListener = listener;
    }

    public void setNegativeButton(int textId, final View.OnClickListener listener) {
        mNegativeButtonText = mContext.getText(textId);
        bt_negative.setVisibility(View.VISIBLE);
        bt_negative.setText(mNegativeButtonText);
        mNegativeButtonListener = listener;
    }

    /**
     * Shows the clear view with resource text and stores its listener. The CharSequence overload
     * does the same with literal text.
     */
    public void setClearButton(int textId, final View.OnClickListener listener) {
        tvClear.setVisibility(View.VISIBLE);
        tvClear.setText(mContext.getText(textId));
        mClearTextListener = listener;
    }

    public void setClearButton(CharSequence text, final View.OnClickListener listener) {
        tvClear.setVisibility(View.VISIBLE);
        tvClear.setText(text);
        mClearTextListener = listener;
    }


    public void setNegativeButton(CharSequence text, final View.OnClickListener listener) {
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
     * When button click,you should catch it and distinguish which button it is
     * R.id.bt_positive 确定button
     * R.id.bt_negative 取消button
     * R.id.tv_clear 清除button
     */

    private View.OnClickListener mBtnOnClickListener = new View.OnClickListener() {
        // Dispatches by view id to the stored listener with no null check, so each of the three
        // views needs its setter called before it can be clicked.
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.bt_positive:
                    mPositiveButtonListener.onClick(v);
                    break;
                case R.id.bt_negative:
                    mNegativeButtonListener.onClick(v);
                    break;
                case R.id.tv_clear:
                    mClearTextListener.onClick(v);
                    break;
            }
        }
    };

    /**
     * Each panel's visibility is set explicitly, so the order of calls does not matter. For
     * example, calling setPhValue after this leaves llPh visible and llTemp gone.
     */
    public void setTemperatureValue() {
        llTemp.setVisibility(View.VISIBLE);
        llPh.setVisibility(View.GONE);
        llWater.setVisibility(View.GONE);
    }

    public void setPhValue() {
        llPh.setVisibility(View.VISIBLE);
        llTemp.setVisibility(View.GONE);
        llWater.setVisibility(View.GONE);
    }

    public void setWater() {
        llWater.setVisibility(View.VISIBLE);
        llTemp.setVisibility(View.GONE);
        llPh.setVisibility(View.GONE);
    }

}
