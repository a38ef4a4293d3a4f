/*
 * Lists the switch devices of one aquarium and binds a chosen device to the function named by the
 * "flag" intent extra. onCreate reads the flag and the aquarium id, builds the toolbar and list,
 * and keeps the current P2P connection. Tapping a row opens a confirmation dialog, which sends an
 * update over that connection. On success the device's user tag is set locally and EXIT is posted
 * to the handler, which closes the screen; on failure a toast is shown.
 */
package cn.quavonix.aq.view.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;

import cn.quavonix.aq.R;
import cn.quavonix.aq.adapter.BindSwitchAdapter;
import cn.quavonix.aq.bean.AquariumBean;
import cn.quavonix.aq.bean.DeviceBean;
import cn.quavonix.aq.customize.CustomsizeDialog;
import cn.quavonix.aq.manager.DeviceManager;
import cn.quavonix.aq.view.activity.base.BaseActivity;

import com.tutk.p2p.ConnectionEntity;
import com.tutk.p2p.ConnectionManager;

import org.json.JSONException;
import org.json.JSONObject;

public class BindSwitchActivity extends BaseActivity {
    private Toolbar toolbar;

    private ListView lvSwitch;
    private BindSwitchAdapter bindSwitchAdapter;
    private AquariumBean aquariumBean;

    /**
     * Sent to the device as "user_tag", stored on the device after a successful bind, and used to
     * pick the toolbar title.
     */
    private String flag;

    /**
     * Captured once in onCreate; every bind request from this screen goes over this connection.
     */
    private ConnectionEntity connectionEntity;

    private final int EXIT = 0;
    /**
     * The back arrow and the update callback both post EXIT here, so exit() runs from the message
     * loop rather than inside the click or callback that asked for it.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case EXIT:
                    exit();
                    break;
                default:
                    break;
            }
        }
    };
    private View.OnClickListener itemOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The adapter must tag each clickable row with its DeviceBean; showDialog reads its
            // name and address directly.
            final DeviceBean deviceBean = (DeviceBean) view.getTag();
            showDialog(deviceBean);
        }
    };

    private void assignViews() {
        lvSwitch = (ListView) findViewById(R.id.lv_switch);
        // The empty view is shown in place of the list whenever the adapter has no rows.
        lvSwitch.setEmptyView(findViewById(R.id.no_Item_text));
        bindSwitchAdapter = new BindSwitchAdapter(this);
        bindSwitchAdapter.setItemOnClickListener(itemOnClickListener);
        lvSwitch.setAdapter(bindSwitchAdapter);

    }

    private void assginListener() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_switch);
        flag = getIntent().getStringExtra("flag");
        String aquariumId = getIntent().getStringExtra("aquarium");
        aquariumBean = AquariumBean.findAquariumById(aquariumId);
        setBar();
        assignViews();
        connectionEntity = ConnectionManager.getInstance().getCurrentConnectionEntity();
    }

    @Override
    protected void onResume() {
        // Reloaded on every resume, before super, so the list reflects the aquarium's current
        // devices each time the screen returns.
        bindSwitchAdapter.refreshData(aquariumBean);
        super.onResume();
    }

    private void setBar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.toolbar_back);
        // Only these four flag values set a title; any other value leaves the toolbar title
        // unchanged.
        if (flag.equals("Light Switch")) {
            toolbar.setTitle("照明功能绑定");
        } else if (flag.equals("Feed Switch")) {
            toolbar.setTitle("喂食功能绑定");
        } else if (flag.equals("Water Switch")) {
            toolbar.setTitle("换水功能绑定");
        } else if (flag.equals("O2 Switch")) {
            toolbar.setTitle("增氧功能绑定");
        }

        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mHandler.sendEmptyMessage(EXIT);
            }
        });
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void showDialog(final DeviceBean deviceBean) {
        final CustomsizeDialog infoDialog = new CustomsizeDialog(BindSwitchActivity.this);
        infoDialog.setTitle(getString(R.string.dialog_title_alert));
        infoDialog.setContent("确认要将" + deviceBean.getName() + "绑定该功能吗？");

        infoDialog.setPositiveButton(R.string.sure, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                infoDialog.dismiss();
                // The request body is {"address": device address, "user_tag": flag}.
                JSONObject jsonParams = new JSONObject();
                try {
                    jsonParams.put("address", deviceBean.getAddress());
                    jsonParams.put("user_tag", flag);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The loading dialog stays up until the update callback reports a result.
                loadingDialog();
                DeviceManager.getInstance().Update(connectionEntity, jsonParams.toString(), new DeviceManager.UpdateCallBack() {
                    @Override
                    public void onUpdateResponseCallBack(int ret) {
                        // ret 0 means the bind succeeded: the local bean gets the same tag so it
                        // matches the device without a reload. Any other value only shows an
                        // error, leaving the user on the list to try again.
                        if (ret == 0) {
                            hideloadingDialog();
                            infoDialog.dismiss();
                            deviceBean.setUserTag(flag);
                            mHandler.sendEmptyMessage(EXIT);
                        } else {
                            hideloadingDialog();
                            showToast(getString(R.string.dialog_action_error));
                        }
                    }
                });
            }
        });
        infoDialog.setNegativeButton(R.string.cancel, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                infoDialog.dismiss();
            }
        });
        infoDialog.setCanceledOnTouchOutside(true);
        infoDialog.show();
    }

    @Override
    public void onBackPressed() {
        // Back goes through the same exit() as the toolbar arrow.
        exit();
    }

}
