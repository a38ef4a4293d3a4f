package cn.quavonix.aq.customize;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.CheckBox;

import cn.quavonix.aq.R;

/**
 * Round day toggle of a week picker: the day's letter on a circle that fills when checked.
 */
public class CustomCheckBox extends CheckBox {

    public CustomCheckBox(Context context) {
        this(context, null);
    }

    public CustomCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        setButtonDrawable(null);
        setBackgroundResource(R.drawable.week_day_bg);
        setTextColor(getResources().getColorStateList(R.color.week_day_text));
        setGravity(Gravity.CENTER);
    }
}
