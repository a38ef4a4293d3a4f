/*
 * Keeps a checked flag and paints a blue disc behind the text while it is set. setChecked also
 * switches the text to white and back to the colour the view had when it was constructed.
 */
package cn.quavonix.aq.customize.datetimepicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Day label that draws a filled circle behind its text while checked. A click does not toggle
 * it: the owner sets the state with setChecked.
 */
public class TextViewWithCircularIndicator extends TextView {

    private final Paint mCirclePaint;
    private boolean mChecked;
    private int mTextColor;

    public TextViewWithCircularIndicator(Context context) {
        this(context, null);
    }

    public TextViewWithCircularIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        mCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mCirclePaint.setColor(Color.parseColor("#FF33B5E5"));
        mCirclePaint.setStyle(Paint.Style.FILL);
        // The text colour taken from the XML is captured once, and setChecked(false) restores it.
        // A colour set later by the caller is replaced at the next setChecked.
        mTextColor = getCurrentTextColor();
        setGravity(Gravity.CENTER);
    }

    public boolean isChecked() {
        return mChecked;
    }

    public void setChecked(boolean checked) {
        mChecked = checked;
        setTextColor(checked ? Color.WHITE : mTextColor);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The disc is drawn before super.onDraw so that the text lands on top of it. Its radius is
        // half the shorter side, so 15 on a 40 by 30 view.
        if (mChecked) {
            float radius = Math.min(getWidth(), getHeight()) / 2f;
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, mCirclePaint);
        }
        super.onDraw(canvas);
    }
}
