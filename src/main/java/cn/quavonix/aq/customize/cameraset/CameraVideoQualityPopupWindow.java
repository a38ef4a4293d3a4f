/*
 * Builds a full-width popup listing five video quality levels from popupwindow_video_quality. The
 * constructor inflates the layout, finds the buttons, wires the listeners and sets the window's
 * size, focus and background. The caller's listener is shared by all five level buttons and must
 * tell them apart itself, for example by view id. The cancel button is wired here and only
 * dismisses the popup.
 */
package cn.quavonix.aq.customize.cameraset;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;

import cn.quavonix.aq.R;

public class CameraVideoQualityPopupWindow extends PopupWindow {

    private Button videoQualityMax;
    private Button videoQualityHigh;
    private Button videoQualityIn;
    private Button videoQualityLow;
    private Button videoQualityMinimum;
    private Button btn_cancel;
    private View mMenuView;

    /**
     * Clicking a level does not close the popup here, so itemsOnClick decides whether to dismiss
     * it after a choice.
     */
    public CameraVideoQualityPopupWindow(Activity context, View.OnClickListener itemsOnClick) {
        super(context);

        @SuppressWarnings("static-access")
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
        // The layout is inflated without a parent, so its root's layout_ sizes are ignored;
        // setWidth and setHeight below decide the size instead.
        mMenuView = inflater.inflate(R.layout.popupwindow_video_quality, null);

        // The casts assume each id in the layout is a Button; any other view type throws at this
        // point.
        videoQualityMax = (Button) mMenuView.findViewById(R.id.video_quality_max);
        videoQualityHigh = (Button) mMenuView.findViewById(R.id.video_quality_high);
        videoQualityIn = (Button) mMenuView.findViewById(R.id.video_quality_in);
        videoQualityLow = (Button) mMenuView.findViewById(R.id.video_quality_low);
        videoQualityMinimum = (Button) mMenuView.findViewById(R.id.video_quality_minimum);
        btn_cancel = (Button) mMenuView.findViewById(R.id.btn_cancel);
        // 取消按钮
        btn_cancel.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // 销毁弹出框
                CameraVideoQualityPopupWindow.this.dismiss();
            }
        });
        // 设置按钮监听
        videoQualityMax.setOnClickListener(itemsOnClick);
        videoQualityHigh.setOnClickListener(itemsOnClick);
        videoQualityIn.setOnClickListener(itemsOnClick);
        videoQualityLow.setOnClickListener(itemsOnClick);
        videoQualityMinimum.setOnClickListener(itemsOnClick);

        // 设置弹出窗体的View
        this.setContentView(mMenuView);
        // 设置弹出窗体的宽
        this.setWidth(LayoutParams.MATCH_PARENT);
        // 设置弹出窗体的高
        this.setHeight(LayoutParams.WRAP_CONTENT);
        // 设置弹出窗体可获得焦点
        this.setFocusable(true);
        // 实例化一个ColorDrawable颜色为半透明
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        // 设置弹出窗体的背景
        this.setBackgroundDrawable(dw);
        // 消耗所有触摸事件，点击外部区域不会关闭弹出框
        mMenuView.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {

                // The touch y is measured from the top of mMenuView, the view this listener is set
                // on. It is checked against pop_layout's top edge inside its parent, and only on
                // ACTION_UP, to tell whether the finger lifted above pop_layout.
                int height = mMenuView.findViewById(R.id.pop_layout).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                    }
                }
                // Every action returns true, including ACTION_DOWN; declining the down event would
                // stop the rest of the gesture from reaching this listener.
                return true;
            }
        });
    }
}
