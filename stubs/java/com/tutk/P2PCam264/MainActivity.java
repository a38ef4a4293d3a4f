/*
 * Stand-in for the camera SDK sample's com.tutk.P2PCam264.MainActivity (its camera list and live
 * view screen, opened from the box-list drawer); not the maker's code. A plain list of the UIDs of
 * the cameras a LAN search finds.
 */
package com.tutk.P2PCam264;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.tutk.IOTC.IOTCAPIs;
import com.tutk.IOTC.st_LanSearchInfo2;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        List<String> uids = new ArrayList<>();
        for (st_LanSearchInfo2 found : IOTCAPIs.IOTC_Lan_Search2(new int[1], 1000)) {
            uids.add(new String(found.UID));
        }
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, uids));
        setContentView(list);
    }
}
