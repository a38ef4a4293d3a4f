package cn.quavonix.aq.customize;

import android.app.Activity;
import android.view.View;

import cn.quavonix.aq.R;

/**
 * Popup offering to add a Z-Wave device or a camera.
 */
public class AddDevicePopupWindow extends ButtonsPopupWindow {

    public AddDevicePopupWindow(Activity context, View.OnClickListener itemsOnClick) {
        super(context, R.layout.popupwindow_add_device, itemsOnClick, R.id.btn_add_device, R.id.btn_add_camera);
    }
}
