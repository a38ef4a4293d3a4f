package cn.quavonix.aq.customize;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager that cannot be paged by swiping: its pages change only through setCurrentItem.
 */
public class CancelScrollViewPager extends ViewPager {

    public CancelScrollViewPager(Context context) {
        super(context);
    }

    public CancelScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return false;
    }
}
