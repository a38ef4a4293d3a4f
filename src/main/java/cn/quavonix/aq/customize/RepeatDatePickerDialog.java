/*
 * Lets the user toggle a set of grid positions and keeps them in a caller-supplied list of
 * strings. The first constructor takes that list and hands it to DatePickerAdapter. Each grid tap
 * adds or removes the 1-based position as a string and refreshes the grid. Two buttons go through
 * one dispatcher to the caller's listeners. The caller reads the result through getSelectedNum,
 * which returns the list the taps changed.
 */
package cn.quavonix.aq.customize;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import cn.quavonix.aq.R;
import cn.quavonix.aq.adapter.DatePickerAdapter;

import java.util.ArrayList;

public class RepeatDatePickerDialog extends Dialog {

    private Context mContext;
    private TextView tv_title;
    private Button bt_positive;
    private Button bt_negative;
    private GridView gv_date_picker;

    private CharSequence mPositiveButtonText;
    private View.OnClickListener mPositiveButtonListener;
    private CharSequence mNegativeButtonText;
    private View.OnClickListener mNegativeButtonListener;
    /**
     * Selected positions as 1-based strings; tapping the third cell stores "3". The list is shared
     * by reference with the adapter, so edits show after notifyDataSetChanged.
     */
    private ArrayList<String> selectedNum;
    private BaseAdapter gv_adapter;

    public ArrayList<String> getSelectedNum() {
        return selectedNum;
    }

    /**
     * Replaces only the field read by taps and getSelectedNum. The adapter built in init keeps its
     * reference to the earlier list.
     */
    public void setSelectedNum(ArrayList<String> selectedNum) {
        this.selectedNum = selectedNum;
    }

    private DatePickerAdapter datePickerAdapter;

    /**
     * selectedNum is assigned before init because init passes it to the adapter, and the tap
     * handler reads it.
     */
    public RepeatDatePickerDialog(Context context, ArrayList<String> selectedNum) {
        super(context, R.style.dialog);
        this.selectedNum = selectedNum;
        init(context);
    }

    public RepeatDatePickerDialog(Context context, int theme) {
        super(context, theme);
        init(context);
    }

    public RepeatDatePickerDialog(Context context, boolean flag, DialogInterface.OnCancelListener listener) {
        super(context, flag, listener);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        View contentView = View.inflate(getContext(), R.layout.dialog_repeat_date_picker, null);
        setContentView(contentView);
        bt_positive = (Button) findViewById(R.id.bt_positive);
        bt_negative = (Button) findViewById(R.id.bt_negative);
        bt_negative.setOnClickListener(mBtnOnClickListener);
        bt_positive.setOnClickListener(mBtnOnClickListener);
        tv_title = (TextView) findViewById(R.id.tv_title);
        gv_date_picker = (GridView) findViewById(R.id.gv_date);
        datePickerAdapter = new DatePickerAdapter(context, selectedNum);
        gv_date_picker.setAdapter(datePickerAdapter);
        gv_date_picker.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                System.out.println("i=" + i);
                // Converts the 0-based grid position to the 1-based string stored in the list, so
                // position 0 becomes "1". remove(Object) drops the matching string, so toggling
                // this way keeps each number at most once.
                String str = String.valueOf(i + 1);
                if (selectedNum.contains(str)) {
                    selectedNum.remove(str);
                } else {
                    selectedNum.add(str);
                }
                // Redraws the grid so the adapter shows the changed selection.
                datePickerAdapter.notifyDataSetChanged();
            }
        });
        getWindow().setWindowAnimations(R.style.dialog_alpha_in);
    }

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

    /**
     * Swaps in a different adapter for display. The tap handler still edits selectedNum and
     * notifies the original DatePickerAdapter, not this one.
     */
    public void setadapter(BaseAdapter adapter) {
        gv_adapter = adapter;
        gv_date_picker.setAdapter(adapter);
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
        // Dispatches by view id to the stored listener with no null check, so both button setters
        // need to have run before either button can be clicked.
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
}
