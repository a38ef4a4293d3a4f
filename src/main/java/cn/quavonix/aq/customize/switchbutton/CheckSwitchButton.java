/*
 * Draws a switch entirely in onDraw instead of using the CheckBox button drawable and background,
 * both of which the constructor clears. onMeasure asks for 52 by 28 dp unless the parent decides
 * otherwise, and setChecked redraws on every call.
 */
package cn.quavonix.aq.customize.switchbutton;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.CheckBox;

/**
 * Checkable on/off switch: a rounded track, green when checked and grey when not, with a round
 * thumb at the right or left end. A click toggles it like any CheckBox.
 */
public class CheckSwitchButton extends CheckBox {

    private Paint mPaint;
    private RectF mTrack;

    public CheckSwitchButton(Context context) {
        this(context, null);
    }

    public CheckSwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setButtonDrawable(null);
        setBackground(null);
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTrack = new RectF();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // resolveSize keeps the wanted size when unconstrained, takes the spec size under EXACTLY,
        // and takes the smaller of the two under AT_MOST. At density 2 the wanted width is 104 px.
        int width = resolveSize((int) (52 * density), widthMeasureSpec);
        int height = resolveSize((int) (28 * density), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
        invalidate();
    }

    /**
     * super.onDraw is not called, so any text set on this CheckBox is not drawn.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        float width = getWidth();
        float height = getHeight();
        float radius = height / 2;
        // The track fills the whole view, and a corner radius of half the height gives it round
        // ends.
        mTrack.set(0, 0, width, height);
        mPaint.setColor(isChecked() ? Color.parseColor("#FF4CAF50") : Color.parseColor("#FFBDBDBD"));
        canvas.drawRoundRect(mTrack, radius, radius, mPaint);
        mPaint.setColor(Color.WHITE);
        // The thumb centre sits one radius in from the chosen end. On a 104 by 56 view the radius
        // is 28, so cx is 76 when checked and 28 when not. The thumb radius of 28 - 5.6 = 22.4
        // leaves a 5.6 px rim.
        float cx = isChecked() ? width - radius : radius;
        canvas.drawCircle(cx, radius, radius - height / 10, mPaint);
    }
}
