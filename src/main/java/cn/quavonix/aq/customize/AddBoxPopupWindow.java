package cn.quavonix.aq.customize;

import android.app.Activity;
import android.view.View;

import cn.quavonix.aq.R;

/**
 * Popup offering the three ways to add a box: by hand, by QR code and by LAN search.
 */
public class AddBoxPopupWindow extends ButtonsPopupWindow {

    public AddBoxPopupWindow(Activity context, View.OnClickListener itemsOnClick) {
        super(context, R.layout.popupwindow_add_box, itemsOnClick, R.id.btn_input, R.id.btn_qrcode, R.id.btn_lan_search);
    }
}
