/*
 * Shows a row of seven day toggles inflated from week_choose into this LinearLayout. Days are
 * indexed 0 for Sunday through 6 for Saturday; setChecked takes that index and the listener
 * reports it. Every constructor ends in the three-argument one, which inflates the layout, finds
 * the views and then attaches one shared click handler. A tap flips the tapped day and reports its
 * new state to OnRepeatStatusChanged, if one is set. reset and setChecked change the states
 * directly and do not call that listener themselves.
 */
package cn.quavonix.aq.customize.datetimepicker;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import cn.quavonix.aq.R;

public class WeekChooseView extends LinearLayout {

    private TextViewWithCircularIndicator cbFriday;
    private TextViewWithCircularIndicator cbSunday;
    private TextViewWithCircularIndicator cbMondeay;
    private TextViewWithCircularIndicator cbTusday;
    private TextViewWithCircularIndicator cbWensday;
    private TextViewWithCircularIndicator cbThursday;
    private TextViewWithCircularIndicator cbSaturday;

    /**
     * Optional; while it is null, taps only change the views.
     */
    private OnRepeatStatusChanged onRepeatStatusChanged;

    /**
     * The three-argument LinearLayout constructor arrived in API 11, which is what the annotation
     * declares.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public WeekChooseView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Because attachToRoot is true, the inflated children go under this view, so findViewById
        // in assignViews can reach them. assignViews has to run before assignListeners, which uses
        // the fields it fills.
        LayoutInflater.from(context).inflate(R.layout.week_choose, this, true);
        assignViews();
        assignListeners();
    }

    public WeekChooseView(Context context) {
        // Chains through the two-argument constructor down to the three-argument one, so every
        // path inflates and wires the views once.
        this(context, null);
    }

    public WeekChooseView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Unchecks all seven days and then invalidates this view so it redraws; the repeat listener is
     * not notified.
     */
    public void reset() {
        cbSunday.setChecked(false);
        cbMondeay.setChecked(false);
        cbTusday.setChecked(false);
        cbWensday.setChecked(false);
        cbThursday.setChecked(false);
        cbFriday.setChecked(false);
        cbSaturday.setChecked(false);
        this.invalidate();
    }

    /**
     * position uses the same Sunday-first 0–6 index the listener reports, for example
     * setChecked(3, true) checks cbWensday. Any other value matches no case and is ignored.
     */
    public void setChecked(int position, boolean mark) {
        switch (position) {
            case 0:
                cbSunday.setChecked(mark);
                break;
            case 1:
                cbMondeay.setChecked(mark);
                break;
            case 2:
                cbTusday.setChecked(mark);
                break;
            case 3:
                cbWensday.setChecked(mark);
                break;
            case 4:
                cbThursday.setChecked(mark);
                break;
            case 5:
                cbFriday.setChecked(mark);
                break;
            case 6:
                cbSaturday.setChecked(mark);
                break;

        }
    }

    public void getWeeks() {

    }

    /**
     * Finds the tapped view's new state by inverting its current one, applies it to the field with
     * the same id, and reports it with that day's index.
     */
    private OnClickListener onClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            boolean temp = false;

            // If v is not a TextViewWithCircularIndicator, temp stays false and the matching day
            // is unchecked.
            if (v instanceof TextViewWithCircularIndicator) {
                TextViewWithCircularIndicator t = (TextViewWithCircularIndicator) v;
                // Example: tapping Monday while it is unchecked gives temp true, so cbMondeay
                // becomes checked and the listener gets (1, true). A second tap gives (1, false).
                if (!t.isChecked()) {
                    temp = true;
                } else {
                    temp = false;
                }
            }
            // The field chosen by id is the same view as v, because assignViews looked each field
            // up by that id.
            switch (v.getId()) {
                case R.id.week_sunday:
                    cbSunday.setChecked(temp);
                    if (onRepeatStatusChanged != null) {
                        onRepeatStatusChanged.onCheckChanged(0, temp);
                    }
                    break;
                case R.id.week_monday:
                    cbMondeay.setChecked(temp);
                    if (onRepeatStatusChanged != null) {
                        onRepeatStatusChanged.onCheckChanged(1, temp);
                    }
                    break;
                case R.id.week_tuesday:
                    cbTusday.setChecked(temp);
                    if (onRepeatStatusChanged != null) {
                        onRepeatStatusChanged.onCheckChanged(2, temp);
                    }
                    break;
                case R.id.week_wensday:
                    cbWensday.setChecked(temp);
                    if (onRepeatStatusChanged != null) {
                        onRepeatStatusChanged.onCheckChanged(3, temp);
                    }
                    break;
                case R.id.week_thursday:
                    cbThursday.setChecked(temp);
                    if (onRepeatStatusChanged != null) {
                        onRepeatStatusChanged.onCheckChanged(4, temp);
                    }
                    break;
                case R.id.week_friday:
                    cbFriday.setChecked(temp);
                    if (onRepeatStatusChanged != null) {
                        onRepeatStatusChanged.onCheckChanged(5, temp);
                    }
                    break;
                case R.id.week_saturday:
                    cbSaturday.setChecked(temp);
                    if (onRepeatStatusChanged != null) {
                        onRepeatStatusChanged.onCheckChanged(6, temp);
                    }
                    break;

            }
        }
    };

    private CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton view, boolean isChecked) {
            switch (view.getId()) {
                case R.id.week_sunday:
                    cbSunday.setChecked(isChecked);
                    if (onRepeatStatusChanged != null) {
                        onRepeatStatusChanged.onCheckChanged(0, isChecked);
                    }
                    break;
                case R.id.week_monday:
                    cbMondeay.setChecked(isChecked);
                    if (onRepeatStatusChanged != null) {
                        onRepeatStatusChanged.onCheckChanged(1, isChecked);
                    }
                    break;
                case R.id.week_tuesday:
                    cbTusday.setChecked(isChecked);
                    if (onRepeatStatusChanged != null) {
                        onRepeatStatusChanged.onCheckChanged(2, isChecked);
                    }
                    break;
                case R.id.week_wensday:
                    cbWensday.setChecked(isChecked);
                    if (onRepeatStatusChanged != null) {
                        onRepeatStatusChanged.onCheckChanged(3, isChecked);
                    }
                    break;
                case R.id.week_thursday:
                    cbThursday.setChecked(isChecked);
                    if (onRepeatStatusChanged != null) {
                        onRepeatStatusChanged.onCheckChanged(4, isChecked);
                    }
                    break;
                case R.id.week_friday:
                    cbFriday.setChecked(isChecked);
                    if (onRepeatStatusChanged != null) {
                        onRepeatStatusChanged.onCheckChanged(5, isChecked);
                    }
                    break;
                case R.id.week_saturday:
                    cbSaturday.setChecked(isChecked);
                    if (onRepeatStatusChanged != null) {
                        onRepeatStatusChanged.onCheckChanged(6, isChecked);
                    }
                    break;
            }
        }
    };

    /**
     * Only click listeners are attached here; all seven days share onClickListener, which tells
     * them apart by view id.
     */
    private void assignListeners() {

        cbMondeay.setOnClickListener(onClickListener);
        cbTusday.setOnClickListener(onClickListener);
        cbWensday.setOnClickListener(onClickListener);
        cbThursday.setOnClickListener(onClickListener);
        cbFriday.setOnClickListener(onClickListener);
        cbSaturday.setOnClickListener(onClickListener);
        cbSunday.setOnClickListener(onClickListener);
    }

    private void assignViews() {
        cbMondeay = (TextViewWithCircularIndicator) findViewById(R.id.week_monday);
        cbTusday = (TextViewWithCircularIndicator) findViewById(R.id.week_tuesday);
        cbWensday = (TextViewWithCircularIndicator) findViewById(R.id.week_wensday);
        cbThursday = (TextViewWithCircularIndicator) findViewById(R.id.week_thursday);
        cbFriday = (TextViewWithCircularIndicator) findViewById(R.id.week_friday);
        cbSaturday = (TextViewWithCircularIndicator) findViewById(R.id.week_saturday);
        cbSunday = (TextViewWithCircularIndicator) findViewById(R.id.week_sunday);

    }

    /**
     * Passing null stops the reports; the click handler checks for null before each call.
     */
    public void setOnRepeatStatusChanged(OnRepeatStatusChanged onRepeatStatusChanged) {
        this.onRepeatStatusChanged = onRepeatStatusChanged;
    }

    /**
     * position runs from 0 for Sunday to 6 for Saturday, and isChecked is the state just applied
     * to that day.
     */
    public interface OnRepeatStatusChanged {
        public void onCheckChanged(int position, boolean isChecked);
    }

}
