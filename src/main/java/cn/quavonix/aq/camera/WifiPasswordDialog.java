/*
 * A dialog that inflates a fixed layout with a title view and two buttons, and lets callers give
 * each button its text and click listener. The constructors call init, so setTitle and the button
 * setters work as soon as the object exists. Both buttons share one listener that picks the
 * caller's listener by view id. Touching outside the dialog does not cancel it.
 */
package cn.quavonix.aq.camera;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.quavonix.aq.R;

public class WifiPasswordDialog extends Dialog {
    private View.OnClickListener mPositiveButtonListener;
    private View.OnClickListener mNegativeButtonListener;
    private CharSequence mPositiveButtonText;
    private CharSequence mNegativeButtonText;
    private TextView tv_title;
    private Button bt_positive, bt_negative;
    /**
     * Resolves string resource ids in setTitle(int) and the resource-id button setters.
     */
    private Context mContext;

    public WifiPasswordDialog(Context context) {
        super(context, R.style.dialog);
        init(context);
    }

    public WifiPasswordDialog(Context context, int themeResId) {
        super(context, themeResId);
        init(context);
    }

    public WifiPasswordDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        // Inflates with getContext(), the dialog's own context, so the theme given to the super
        // constructor applies to the layout.
        View v = View.inflate(getContext(), R.layout.dialog_input_wifi_password, null);
        setContentView(v);
        bt_positive = (Button) findViewById(R.id.bt_positive);
        bt_negative = (Button) findViewById(R.id.bt_negative);
        // This works because field initializers run before the constructor body that calls init,
        // so mBtnOnClickListener is already set here.
        bt_negative.setOnClickListener(mBtnOnClickListener);
        bt_positive.setOnClickListener(mBtnOnClickListener);
        tv_title = (TextView) findViewById(R.id.tv_title);
        getWindow().setWindowAnimations(R.style.dialog_alpha_in);
        // This call goes through the override below, which only forwards to Dialog.
        this.setCanceledOnTouchOutside(false);
    }

    @Override
    public void setTitle(CharSequence title) {
        // Writes to the layout's own title view instead of the window title.
        tv_title.setText(title);
    }

    @Override
    public void setTitle(int titleId) {
        tv_title.setText(mContext.getText(titleId));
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
     * Clicking only calls the caller's listener and never dismisses the dialog. The dialog stays
     * open unless that listener closes it.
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


    /**
     * Set the positive button resource and its listener
     */
    public void setPositiveButton(int positiveButtonText,
                                  View.OnClickListener listener) {
        // The text is resolved through mContext at call time. The text, the visibility and the
        // listener are all replaced on each call.
        mPositiveButtonText = mContext.getText(positiveButtonText);
        bt_positive.setVisibility(View.VISIBLE);
        bt_positive.setText(mPositiveButtonText);
        mPositiveButtonListener = listener;
    }

    /**
     * Set the positive button text and its listener
     */
    public void setPositiveButton(CharSequence positiveButtonText,
                                  View.OnClickListener listener) {
        mPositiveButtonText = positiveButtonText;
        bt_positive.setVisibility(View.VISIBLE);
        bt_positive.setText(mPositiveButtonText );
        mPositiveButtonListener = listener;
    }

    /**
     * Set the negative button resource and its listener
     */
    public void setNegativeButton(int negativeButtonText,
                                  View.OnClickListener listener) {
        mNegativeButtonText = mContext.getText(negativeButtonText);
        bt_negative.setVisibility(View.VISIBLE);
        bt_negative.setText(mNegativeButtonText);
        mNegativeButtonListener = listener;
    }

    /**
     * Set the negative button text and its listener
     */
    public void setNegativeButton(CharSequence negativeButtonText,
                                  View.OnClickListener listener) {
        mNegativeButtonText = negativeButtonText;
        bt_negative.setVisibility(View.VISIBLE);
        bt_negative.setText(mNegativeButtonText);
        mNegativeButtonListener = listener;
    }

    @Override
    public void show() {
        super.show();
    }

}
