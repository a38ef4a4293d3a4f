package cn.quavonix.aq.customize;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import cn.quavonix.aq.R;

/**
 * Full-screen popup offering to add a Z-Wave device or a camera. Both buttons share one click
 * listener, which tells them apart by view id. A tap above the panel closes the popup.
 */
public class AddDevicePopupWindow extends PopupWindow {
    private View mMenuView;
    private Button btnAddDevice, btnAddCamera;

    public AddDevicePopupWindow(Activity context, View.OnClickListener itemsOnClick) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.popupwindow_add_device, null);

        btnAddDevice = (Button) mMenuView.findViewById(R.id.btn_add_device);
        btnAddCamera = (Button) mMenuView.findViewById(R.id.btn_add_camera);
        btnAddDevice.setOnClickListener(itemsOnClick);
        btnAddCamera.setOnClickListener(itemsOnClick);

        this.setContentView(mMenuView);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setFocusable(true);
        this.setBackgroundDrawable(new ColorDrawable(0xb0000000));
        mMenuView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int height = mMenuView.findViewById(R.id.pop_layout).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP && y < height) {
                    dismiss();
                }
                return true;
            }
        });
    }
}
