/*
 * A dialog for choosing a Property's type ("TEXT", "NUM" or "DATE") with three radio buttons, and
 * its required flag with a switch. Each constructor runs init, which inflates the layout, presets
 * the radios and switch from the Property, and then tracks radio changes in the type field. The
 * Property is not written here: checkChange hands the current type and switch state to the
 * registered OnChangeListener, and the caller decides what to do with them. Both buttons share one
 * click listener that forwards to the listeners stored by setPositiveButton and setNegativeButton,
 * so these are set before the dialog is shown.
 */
package cn.quavonix.aq.customize.addview.ChangeTypeDialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.quavonix.aq.R;
import cn.quavonix.aq.customize.addview.AddProperty.Property;
import cn.quavonix.aq.customize.switchbutton.CheckSwitchButton;

public class ChangeTypeDialog extends Dialog {
    /**
     * In the checked-change mapping below these buttons stand for "TEXT", "NUM" and "DATE" in that
     * order.
     */
    private RadioButton radioText,radioNum,radioDate;
    private CharSequence mPositiveButtonText;
    private CharSequence mNegativeButtonText;
    private View.OnClickListener mPositiveButtonListener;
    private View.OnClickListener mNegativeButtonListener;
    private Button bt_negative,bt_positive;
    private TextView tv_title;
    private RadioGroup radioGroup;
    private Context mContext;
    private CheckSwitchButton switchButton;
    private Property property;
    private OnChangeListener onChangeListener;
    /**
     * The type that checkChange will report; it starts as the Property's type and follows each
     * radio selection.
     */
    private String type;

    // 按钮的监听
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
                default:
                    break;
            }

        }

    };

    public ChangeTypeDialog(Context context, int theme, Property property) {
        super(context, theme);
        init(context, property);
    }


    public ChangeTypeDialog(Context context, Property property) {
        super(context, R.style.dialog);
        init(context, property);
    }

    public ChangeTypeDialog(Context context, boolean cancelable,
                            DialogInterface.OnCancelListener cancelListener, Property property) {
        super(context, cancelable, cancelListener);
        init(context, property);
    }

    /**
     * setContentView has to come before the findViewById calls. The radios are preset before the
     * checked-change listener is attached, so presetting does not go through that listener. The
     * listener field is set up by its initializer, which runs before the constructor body, so it
     * is already non-null when attached.
     */
    private void init(Context context, Property property) {
        mContext = context;
        this.property = property;
        View contentView = View.inflate(getContext(), R.layout.dialog_change_type, null);
        setContentView(contentView);
        bt_positive = (Button) findViewById(R.id.bt_positive);
        bt_negative = (Button) findViewById(R.id.bt_negative);

        bt_negative.setOnClickListener(mBtnOnClickListener);
        bt_positive.setOnClickListener(mBtnOnClickListener);

        tv_title = (TextView) findViewById(R.id.tv_title);
        switchButton = (CheckSwitchButton) findViewById(R.id.switch_buton);
        radioText = (RadioButton) findViewById(R.id.rb_normal);
        radioNum = (RadioButton) findViewById(R.id.rb_important);
        radioDate = (RadioButton) findViewById(R.id.rb_high_important);
        radioGroup = (RadioGroup) findViewById(R.id.rg_group);


        if(property.isRequired()){
            switchButton.setChecked(true);
        }else {
            switchButton.setChecked(false);
        }

        // If the stored type is none of the three, no radio is checked, and type keeps the stored
        // value until the user picks one.
        type = property.getType();
        if(property.getType().equals("TEXT")){
            radioText.setChecked(true);
        }else if(property.getType().equals("NUM")){
            radioNum.setChecked(true);
        }else if(property.getType().equals("DATE")){
            radioDate.setChecked(true);
        }


        radioGroup.setOnCheckedChangeListener(onCheckedChangeListener);
        getWindow().setWindowAnimations(R.style.dialog_alpha_in);
        // Tapping outside the dialog does not close it; it is closed through the buttons or the
        // back key.
        setCanceledOnTouchOutside(false);

    }

    private RadioGroup.OnCheckedChangeListener onCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // Ids other than the three listed leave type unchanged.
            switch (checkedId){
                case R.id.rb_normal:
                    type = "TEXT";
                    break;
                case R.id.rb_important:
                    type = "NUM";
                    break;
                case R.id.rb_high_important:
                    type = "DATE";
                    break;
            }

        }
    };

    /**
     * Both title setters write into the layout's own title view rather than the window title that
     * Dialog normally uses.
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
     * Each button setter shows the button, sets its label and stores the listener; the int
     * overloads resolve the label through the stored context.
     */
    public void setPositiveButton(int textId, View.OnClickListener listener) {

        mPositiveButtonText = mContext.getText(textId);
        bt_positive.setVisibility(View.VISIBLE);
        bt_positive.setText(mPositiveButtonText);
        mPositiveButtonListener = listener;

    }

    public void setPositiveButton(CharSequence text,
                                  View.OnClickListener listener) {

        mPositiveButtonText = text;
        bt_positive.setVisibility(View.VISIBLE);
        bt_positive.setText(mPositiveButtonText);
        mPositiveButtonListener = listener;

    }

    public void setNegativeButton(int textId, View.OnClickListener listener) {

        mNegativeButtonText = mContext.getText(textId);
        bt_negative.setVisibility(View.VISIBLE);
        bt_negative.setText(mNegativeButtonText);
        mNegativeButtonListener = listener;
    }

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

    public void setOnChangeListener(OnChangeListener onChangeListener){
        this.onChangeListener = onChangeListener;
    }

    /**
     * Does nothing if no listener is registered; otherwise it reads the switch at the moment of
     * the call and reports it together with the current type.
     */
    public void checkChange(){
        if(onChangeListener != null){
            boolean isRequired = switchButton.isChecked();
            onChangeListener.onChange(type,isRequired);
        }
    }

    /**
     * Callback through which the chosen type string and required flag leave the dialog.
     */
    public interface OnChangeListener{
        void onChange(String type, boolean isRequired);
    }
}
