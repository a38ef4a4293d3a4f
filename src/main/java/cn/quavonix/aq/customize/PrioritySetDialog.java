/*
 * Shows a three-level priority picker in a custom dialog and reports the chosen level as an int,
 * 1, 2 or 3. The constructor takes the starting level, inflates the layout, styles each radio
 * label and checks the matching radio; later checks in the group overwrite the shared type field.
 * Both buttons route through one dispatcher to listeners the caller supplies. The level reaches
 * the OnChangeListener only when the caller invokes checkChange, for example from the positive
 * button's listener.
 */
package cn.quavonix.aq.customize;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.quavonix.aq.R;
import cn.quavonix.aq.customize.switchbutton.CheckSwitchButton;
import cn.quavonix.aq.util.DisplayUtil;

/**
 * 选择重要程度的dialog
 */
public class PrioritySetDialog extends Dialog {

    private Context mContext;
    private TextView tv_title;
    private Button bt_positive;
    private Button bt_negative;
    private RadioButton radioNormal;
    private RadioButton radioImportant;
    private RadioButton radioHighImportant;
    private CheckSwitchButton switchButton;
    private RadioGroup radioGroup;


    private CharSequence mPositiveButtonText;
    private View.OnClickListener mPositiveButtonListener;
    private CharSequence mNegativeButtonText;
    private View.OnClickListener mNegativeButtonListener;
    /**
     * Current level: 1 normal, 2 important, 3 high important. It is seeded from the constructor
     * and rewritten by the radio group listener.
     */
    private int type;
    private OnChangeListener onChangeListener;

    /**
     * Uses the dialog style from resources. The other two constructors let the caller choose the
     * theme or the cancel behaviour, and all three share the same init.
     */
    public PrioritySetDialog(Context context, int type) {
        super(context, R.style.dialog);
        init(context, type);
    }

    public PrioritySetDialog(Context context, int theme, int type) {
        super(context, theme);
        init(context, type);
    }

    public PrioritySetDialog(Context context, boolean flag, DialogInterface.OnCancelListener listener, int type) {
        super(context, flag, listener);
        init(context, type);
    }

    /**
     * Runs after super(), when field initializers such as the click and check listeners already
     * exist, so they can be attached here. mContext must be set before the three label builders,
     * which read strings through it.
     */
    private void init(Context context, int type) {
        mContext = context;
        this.type = type;
        View contentView = View.inflate(getContext(), R.layout.dialog_priority_set, null);
        setContentView(contentView);
        bt_positive = (Button) findViewById(R.id.bt_positive);
        bt_positive.setOnClickListener(mBtnOnClickListener);
        bt_negative = (Button) findViewById(R.id.bt_negative);
        bt_negative.setOnClickListener(mBtnOnClickListener);
        tv_title = (TextView) findViewById(R.id.tv_title);
        switchButton = (CheckSwitchButton) findViewById(R.id.switch_buton);
        radioNormal = (RadioButton) findViewById(R.id.rb_normal);
        setRadioNormal();
        radioImportant = (RadioButton) findViewById(R.id.rb_important);
        setRadioImportant();
        radioHighImportant = (RadioButton) findViewById(R.id.rb_high_important);
        setRadioHighImportant();
        radioGroup = (RadioGroup) findViewById(R.id.rg_group);
        // The check listener is attached before the preselection below, so the initial setChecked
        // also passes through it and writes the same value back to type.
        radioGroup.setOnCheckedChangeListener(onCheckedChangeListener);
        getWindow().setWindowAnimations(R.style.dialog_alpha_in);
        // A type other than 1, 2 or 3 leaves no radio checked and keeps that value in type until
        // the user picks one.
        switch (type) {
            case 1:
                radioNormal.setChecked(true);
                break;
            case 2:
                radioImportant.setChecked(true);
                break;
            case 3:
                radioHighImportant.setChecked(true);
                break;
        }
        // Outside touches do not dismiss the dialog; the back key still cancels it through
        // onBackPressed.
        setCanceledOnTouchOutside(false);
    }

    /**
     * Builds a two-part label: the short text in 17sp, followed by the longer text in 13sp. With a
     * 2-character short text and a 5-character long text, the spans cover [0,2) and [2,7). sp2px
     * converts to pixels because the int constructor of AbsoluteSizeSpan takes pixels.
     */
    private void setRadioNormal() {
        SpannableStringBuilder word = new SpannableStringBuilder();
        String one = mContext.getString(R.string.priority_normal_simple);
        String two = mContext.getString(R.string.priority_normal);
        int start = 0;
        int end = one.length();
        word.append(one);
        word.setSpan(new AbsoluteSizeSpan(DisplayUtil.sp2px(mContext, 17)), start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        word.append(two);
        start = end;
        end += two.length();
        word.setSpan(new AbsoluteSizeSpan(DisplayUtil.sp2px(mContext, 13)), start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        radioNormal.setText(word);
    }

    /**
     * Same two-size label as setRadioNormal, built from the important strings.
     */
    private void setRadioImportant() {
        SpannableStringBuilder word = new SpannableStringBuilder();
        String one = mContext.getString(R.string.priority_important_simple);
        String two = mContext.getString(R.string.priority_important);
        int start = 0;
        int end = one.length();
        word.append(one);
        word.setSpan(new AbsoluteSizeSpan(DisplayUtil.sp2px(mContext, 17)), start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        word.append(two);
        start = end;
        end += two.length();
        word.setSpan(new AbsoluteSizeSpan(DisplayUtil.sp2px(mContext, 13)), start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        radioImportant.setText(word);
    }

    /**
     * Same two-size pattern, built from the high-important strings.
     */
    private void setRadioHighImportant() {
        SpannableStringBuilder word = new SpannableStringBuilder();
        String one = mContext.getString(R.string.priority_high_important_simple);
        String two = mContext.getString(R.string.priority_high_important);
        int start = 0;
        int end = one.length();
        word.append(one);
        word.setSpan(new AbsoluteSizeSpan(DisplayUtil.sp2px(mContext, 17)), start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        word.append(two);
        start = end;
        end += two.length();
        word.setSpan(new AbsoluteSizeSpan(DisplayUtil.sp2px(mContext, 13)), start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        radioHighImportant.setText(word);
    }

    /**
     * Writes to the inflated title view instead of the window title.
     */
    @Override
    public void setTitle(CharSequence title) {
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
     * Shows the positive button with text from a resource and stores the listener the dispatcher
     * will call. Calling it again replaces both the text and the listener.
     */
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
     */

    private View.OnClickListener mBtnOnClickListener = new View.OnClickListener() {
        // Calls the stored listener for the clicked button without a null check, so
        // setPositiveButton and setNegativeButton both need to have run before the user can press
        // either button.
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

    private RadioGroup.OnCheckedChangeListener onCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // Maps the checked radio id back to its level number. Any other id, such as the -1 of
            // a cleared group, leaves type unchanged.
            switch (checkedId) {
                case R.id.rb_normal:
                    type = 1;
                    break;
                case R.id.rb_important:
                    type = 2;
                    break;
                case R.id.rb_high_important:
                    type = 3;
                    break;
            }

        }
    };


    public void setOnChangeListener(OnChangeListener OnChangeListener) {
        this.onChangeListener = OnChangeListener;
    }

    public interface OnChangeListener {
        void onChange(int type);

    }

    /**
     * Pushes the current type to the listener if one is set. Radio changes report nothing until
     * this is called.
     */
    public void checkChange() {
        if (onChangeListener != null) {
            onChangeListener.onChange(type);
        }
    }

}
