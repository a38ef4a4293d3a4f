/*
 * Shows a two-button dialog from dialog_repeat_set. Every constructor funnels into init, which
 * inflates the layout, finds the buttons and title, and routes both button clicks through one
 * dispatcher. The dispatcher forwards each click by view id to the listener stored by
 * setPositiveButton or setNegativeButton. Neither button dismisses the dialog, so the caller's
 * listeners must call dismiss. Touching outside the dialog never cancels it.
 */
package cn.quavonix.aq.customize.datetimepicker;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import cn.quavonix.aq.R;

public class RepeatDialog extends Dialog {

    private Button bt_positive;

    private Button bt_negative;

    private TextView tv_title;

    private TextView tv_content;

    private CharSequence mPositiveButtonText;

    private View.OnClickListener mPositiveButtonListener;

    private CharSequence mNegativeButtonText;

    private View.OnClickListener mNegativeButtonListener;

    private Context mContext;

    /**
     * The dispatcher only forwards clicks; it holds no listener of its own. The setter for each
     * button must have run before that button is clicked, because the stored listener is called
     * without a null check.
     */
    private View.OnClickListener mBtnOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.bt_positive:
                    mPositiveButtonListener.onClick(view);
                    break;
                case R.id.bt_negative:
                    mNegativeButtonListener.onClick(view);
                    break;

                default:
                    break;
            }
        }
    };

    public RepeatDialog(Context context) {
        super(context, R.style.dialog);
        init(context);
    }

    public RepeatDialog(Context context, int theme) {
        super(context, theme);
        init(context);
    }

    /**
     * Back still cancels when cancelable is true, but the touch-outside cancel is turned off again
     * by init.
     */
    public RepeatDialog(Context context, boolean cancelable, final DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        init(context);
    }

    /**
     * Runs after super in every constructor; the findViewById calls here only work once
     * setContentView has attached the layout.
     */
    private void init(Context context) {
        mContext = context;
        // The layout is inflated with getContext(), the dialog's themed context, while mContext is
        // kept for the getText lookups in the setters.
        View contentView = View.inflate(getContext(), R.layout.dialog_repeat_set, null);
        setContentView(contentView);
        bt_positive = (Button) findViewById(R.id.bt_positive);
        bt_negative = (Button) findViewById(R.id.bt_negative);
        bt_negative.setOnClickListener(mBtnOnClickListener);
        bt_positive.setOnClickListener(mBtnOnClickListener);
        tv_title = (TextView) findViewById(R.id.tv_title);
        Window dialogWindow = this.getWindow();
        dialogWindow.setWindowAnimations(R.style.dialog_alpha_in);
        this.setCanceledOnTouchOutside(false);
    }

    /**
     * Writes to the layout's tv_title view, not to the window title that Dialog.setTitle would
     * set.
     */
    public void setTitle(CharSequence title) {
        tv_title.setText(title);
    }

    @Override
    public void setTitle(int titleId) {
        // Looks up the string through the stored context, then shows it in the same view as the
        // CharSequence overload.
        tv_title.setText(mContext.getText(titleId));
    }

    public void setContent(CharSequence content) {
        tv_content.setText(content);
    }

    public void setContent(int contentId) {
        tv_content.setText(mContext.getText(contentId));
    }

    public void onBackPressed() {
        super.onBackPressed();
    }

    public void setCanceledOnTouchOutside(boolean cancel) {
        super.setCanceledOnTouchOutside(cancel);
    }

    /**
     * The text goes on the button at once, and the listener is kept for the dispatcher; calling
     * the method again replaces both.
     */
    public void setPositiveButton(int textId, final View.OnClickListener listener) {
        mPositiveButtonText = mContext.getText(textId);
        bt_positive.setText(mPositiveButtonText);
        mPositiveButtonListener = listener;
    }

    public void setPositiveButton(CharSequence text, final View.OnClickListener listener) {
        mPositiveButtonText = text;
        bt_positive.setText(mPositiveButtonText);
        mPositiveButtonListener = listener;
    }

    /**
     * Works like the positive setter, but for bt_negative and its listener slot.
     */
    public void setNegativeButton(int textId, final View.OnClickListener listener) {
        mNegativeButtonText = mContext.getText(textId);
        bt_negative.setText(mNegativeButtonText);
        mNegativeButtonListener = listener;
    }

    public void setNegativeButton(CharSequence text, final View.OnClickListener listener) {
        mNegativeButtonText = text;
        bt_negative.setText(mNegativeButtonText);
        mNegativeButtonListener = listener;
    }

    public void show() {
        super.show();
    }

}
