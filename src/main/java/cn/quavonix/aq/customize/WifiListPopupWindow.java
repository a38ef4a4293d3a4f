/*
 * Shows the caller's list of networks in a ListView, with each row showing only the entry's name
 * field. The same list backs the ArrayAdapter, so the position passed to the caller's listener
 * indexes that list directly. A row click goes only to that listener and does not close the popup
 * by itself. Only the cancel button calls dismiss here.
 */
package cn.quavonix.aq.customize;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.quavonix.aq.R;

import com.tutk.IOTC.AVIOCTRLDEFs;

import java.util.ArrayList;

/**
 * Bottom popup listing the Wi-Fi networks a camera sees, by name, plus cancel. A row click goes to
 * the caller's listener with the row's position in the given list.
 */
public class WifiListPopupWindow extends PopupWindow {

    private ListView lvWifi;
    private Button btn_cancel;
    private View mMenuView;

    public WifiListPopupWindow(Activity context, ArrayList<AVIOCTRLDEFs.SWifiAp> wifiList,
                               AdapterView.OnItemClickListener itemOnClick) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.popupwindow_wifi_list, null);

        lvWifi = (ListView) mMenuView.findViewById(R.id.lv_wifi);
        // simple_list_item_1 has a TextView as its root, which makes the cast safe. The default
        // text, the entry's toString, is then replaced by the entry's name.
        lvWifi.setAdapter(new ArrayAdapter<AVIOCTRLDEFs.SWifiAp>(context, android.R.layout.simple_list_item_1, wifiList) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView tv = (TextView) super.getView(position, convertView, parent);
                tv.setText(getItem(position).name);
                return tv;
            }
        });
        // The caller's listener is attached unchanged, so it receives the ListView, the row view,
        // the position and the id.
        lvWifi.setOnItemClickListener(itemOnClick);
        btn_cancel = (Button) mMenuView.findViewById(R.id.btn_cancel);
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismiss();
            }
        });

        this.setContentView(mMenuView);
        this.setWidth(LayoutParams.MATCH_PARENT);
        // WRAP_CONTENT makes the popup only as tall as its list and cancel button, unlike the
        // full-screen ButtonsPopupWindow.
        this.setHeight(LayoutParams.WRAP_CONTENT);
        this.setFocusable(true);
        this.setBackgroundDrawable(new ColorDrawable(0xb0000000));
    }
}
