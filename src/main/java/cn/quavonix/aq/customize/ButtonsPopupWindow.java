/*
 * Builds a popup from a layout resource and a list of button ids, which each subclass passes in.
 * The constructor inflates the layout, wires each listed id to the single listener, and then sets
 * the inflated view as content covering the whole window over a dimmed backdrop.
 */
package cn.quavonix.aq.customize;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import cn.quavonix.aq.R;

/**
 * Full-screen popup over a panel of buttons that share one click listener, which tells them apart by
 * view id. A tap above the panel (pop_layout) closes the popup.
 */
public class ButtonsPopupWindow extends PopupWindow {
    private View mMenuView;

    public ButtonsPopupWindow(Activity context, int layout, View.OnClickListener itemsOnClick, int... buttonIds) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(layout, null);
        for (int id : buttonIds) {
            // Each id must exist in the inflated layout, because findViewById returns null for an
            // absent id.
            mMenuView.findViewById(id).setOnClickListener(itemsOnClick);
        }

        this.setContentView(mMenuView);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // Focusable lets the popup take key and touch input while it is shown.
        this.setFocusable(true);
        // ARGB black with alpha 0xb0 of 0xff dims what lies beneath the popup.
        this.setBackgroundDrawable(new ColorDrawable(0xb0000000));
        mMenuView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The top of pop_layout is the boundary. With a top of 600, a release at y 200
                // closes the popup, and one at y 700 does not.
                int height = mMenuView.findViewById(R.id.pop_layout).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP && y < height) {
                    dismiss();
                }
                // Consumes every touch that reaches the content view itself, whether or not it
                // closes the popup.
                return true;
            }
        });
    }
}
