package cn.quavonix.aq.customize;

import android.app.Activity;
import android.view.View;

import cn.quavonix.aq.R;

/**
 * Popup offering to add a rule, a scene or a schedule.
 */
public class AddAutoPopupWindow extends ButtonsPopupWindow {

    public AddAutoPopupWindow(Activity context, View.OnClickListener itemsOnClick) {
        super(context, R.layout.popupwindow_add_auto, itemsOnClick, R.id.btn_add_rule, R.id.btn_add_scene, R.id.btn_add_schedule);
    }
}
