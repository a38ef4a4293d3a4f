/*
 * Shows and changes the settings of one camera: its video quality, its video flip mode, its Wi-Fi
 * network and its password. The camera is looked up from SystemConstant.cameraBeanHashMap by the
 * id passed in the "CameraBean" intent extra. onCreate builds the views and then sends
 * asynchronous requests through CameraBean. Each reply arrives in a CommandCompletionHandler
 * callback, which posts a Message to mHandler, and mHandler updates the matching TextView.
 * Clicking a row opens a popup or dialog that sends the new value. A quality or mode choice then
 * calls getData again to re-read both values, and a successful Wi-Fi change finishes the screen
 * with result 1.
 */
package cn.quavonix.aq.view.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.quavonix.aq.R;
import cn.quavonix.aq.camera.WifiPasswordDialog;
import cn.quavonix.aq.camera.models.CameraBean;
import cn.quavonix.aq.camera.protocol.CommandCompletionHandler;
import cn.quavonix.aq.camera.protocol.CommandError;
import cn.quavonix.aq.customize.ModifyPasswordDialog;
import cn.quavonix.aq.customize.WifiListPopupWindow;
import cn.quavonix.aq.customize.cameraset.CameraVideoModePopupWindow;
import cn.quavonix.aq.customize.cameraset.CameraVideoQualityPopupWindow;
import cn.quavonix.aq.manager.CameraManager;
import cn.quavonix.aq.util.SystemConstant;
import cn.quavonix.aq.view.activity.base.BaseActivity;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.p2p.ConnectionManager;

import java.util.ArrayList;

/**
 * Leaving through the navigation icon returns CANCEL (-1) to the caller, while a Wi-Fi change the
 * camera accepts returns 1.
 */
public class CameraSetActivity extends BaseActivity {
    private Toolbar toolbar;
    private LinearLayout llModifyPassword, llWifiManager;
    private TextView tvQuality, tvMode, tvWifiStatus;
    private CameraVideoQualityPopupWindow cameraVideoQualityPopupWindow;
    private CameraVideoModePopupWindow cameraVideoModePopupWindow;
    private WifiListPopupWindow wifiListPopupWindow;
    private ModifyPasswordDialog modifyPasswordDialog;
    private WifiPasswordDialog wifiDialog;
    private CameraBean cameraBean;
    private final int EXIT = 0x02;
    /**
     * Result code passed to setResult when the user backs out with the toolbar navigation icon.
     */
    private final int CANCEL = -1;
    /**
     * Message.what codes that mHandler switches on: VIDEOQUALITY for the quality reply, VIDEOMODE
     * for the mode reply, DEFAULTWIFI for the current network name.
     */
    private final int VIDEOQUALITY = 0x01;
    private final int VIDEOMODE = 0x02;
    private final int DEFAULTWIFI= 0x03;
    /**
     * Indexed by the quality number the camera reports, in the same order that the quality popup
     * sends: 0 is max and 4 is minimum. For example, a reply of 2 shows video_quality_in.
     */
    int[] videoQuality = {R.string.video_quality_max, R.string.video_quality_high, R.string.video_quality_in,
            R.string.video_quality_low, R.string.video_quality_minimum};
    /**
     * Indexed by the flip mode number, 0 to 3, in the same order that the mode popup sends to
     * setVideoMode. For example, a reply of 2 shows video_flip_mirror.
     */
    int[] videoFlip = {R.string.video_flip_normal,R.string.video_flip_vertical_flip,R.string.video_flip_mirror,R.string.video_flip_flip_and_mirror
    };
    private View.OnClickListener onNavigationClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            setResult(CANCEL);
            finish();
            // Called after finish so the fade pair replaces the default exit animation.
            overridePendingTransition(R.anim.abc_fade_in,R.anim.abc_fade_out);
        }
    };
    /**
     * Consumes every toolbar menu click by returning true, without taking any action.
     */
    private Toolbar.OnMenuItemClickListener onMenuItemClick = new Toolbar.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem menuItem) {
            return true;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters here. initData must set cameraBean before any request is sent, and
        // initView must find the TextViews before getData writes placeholder text into them. The
        // loading dialog is shown before the Wi-Fi list request, which is the only request that
        // hides it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_set);
        initData();
        setBar();
        initView();
        loadingDialog();
        getData();
        // The reply, or a failure, hides the loading dialog shown above.
        cameraBean.getWifiList(new CommandCompletionHandler<ArrayList<AVIOCTRLDEFs.SWifiAp>>() {
            @Override
            public void onCompletion(ArrayList<AVIOCTRLDEFs.SWifiAp> result) {
                hideloadingDialog();
                // The Wi-Fi popup is built lazily from whatever list this field holds when it is
                // opened, so one built on the empty list before this reply is dropped.
                wifiList = result;
                wifiListPopupWindow = null;
                // Takes the first access point whose status is 1 as the current network and posts
                // its name. If no entry has that status, tvWifiStatus keeps its layout text.
                for (AVIOCTRLDEFs.SWifiAp wifiAp : wifiList) {
                    if (wifiAp.status== 1) {
                        Message msg = mHandler.obtainMessage();
                        msg.what = DEFAULTWIFI;
                        msg.obj = wifiAp.name;
                        mHandler.sendMessage(msg);
                        break;
                    }
                }
            }

            @Override
            public void onFailed(CommandError error) {
                hideloadingDialog();
                showToast(getString(R.string.dialog_action_error));
            }
        });
    }

    /**
     * Resets both value fields to "- -" and sends two independent requests, one for quality and
     * one for mode. Each reply, or each failure, posts exactly one message. A failure sends -1001,
     * which lies outside both index ranges, so the placeholder stays. This runs at creation and
     * again after every quality or mode choice, so the fields show the value the camera reports
     * rather than the option that was tapped.
     */
    private void getData() {
        tvQuality.setText("- -");
        tvMode.setText("- -");
        cameraBean.getVideoQuality(new CommandCompletionHandler<Integer>() {
            @Override
            public void onCompletion(Integer result) {
                System.out.println("VideoQuality=" + result);
                Message msg = mHandler.obtainMessage();
                msg.what = VIDEOQUALITY;
                // The Integer reply is unboxed into arg1, and mHandler range-checks it before it
                // is used as an index.
                msg.arg1 = result;
                mHandler.sendMessage(msg);
            }

            @Override
            public void onFailed(CommandError error) {
                Message msg = mHandler.obtainMessage();
                msg.what = VIDEOQUALITY;
                msg.arg1 = -1001;
                mHandler.sendMessage(msg);
            }
        });

        cameraBean.getVideoMode(new CommandCompletionHandler<Integer>() {
            @Override
            public void onCompletion(Integer result) {
                System.out.println("VideoMode=" + result);
                Message msg = mHandler.obtainMessage();
                msg.what = VIDEOMODE;
                msg.arg1 = result;
                mHandler.sendMessage(msg);
            }

            @Override
            public void onFailed(CommandError error) {
                Message msg = mHandler.obtainMessage();
                msg.what = VIDEOMODE;
                msg.arg1 = -1001;
                mHandler.sendMessage(msg);
            }
        });
    }

    /**
     * Created with the no-argument constructor, so it is bound to the Looper of the thread that
     * constructs the activity. All TextView updates from the camera replies pass through here.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case VIDEOQUALITY:
                    // arg1 is -1001 when the request failed; keep the placeholder text then
                    if (msg.arg1 >= 0 && msg.arg1 < videoQuality.length) {
                        tvQuality.setText(getString(videoQuality[msg.arg1]));
                    }
                    break;
                case VIDEOMODE:
                    // Same bounds check as for quality, here against the four flip modes. For
                    // example, a reply of 4 or -1001 leaves the text unchanged.
                    if (msg.arg1 >= 0 && msg.arg1 < videoFlip.length) {
                        tvMode.setText(getString(videoFlip[msg.arg1]));
                    }
                    break;
                case DEFAULTWIFI:
                    // obj carries the name of the access point reported with status 1.
                    tvWifiStatus.setText((CharSequence)msg.obj);
                    break;

            }
        }
    };
    /**
     * Starts as an empty list, so the Wi-Fi popup can open before the camera replies. The reply
     * replaces this reference rather than adding to the list.
     */
    private ArrayList<AVIOCTRLDEFs.SWifiAp> wifiList = new ArrayList<>();
    /**
     * Dispatches by view id for the four rows registered in initView. Any other id does nothing.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ll_modify_password:
                    showModifyPasswordDialog();
                    break;
                case R.id.tv_quality:
                    showVideoQualityPopupWindow();
                    break;
                case R.id.tv_mode:
                    showVideoModePopupWindow();
                    break;
                case R.id.ll_wifi_manager:
                    showWifiPopupWindow();
                    break;

            }
        }
    };

    /**
     * The popup is created once and reused until the camera's list arrives. A clicked position is
     * looked up in the wifiList field at click time.
     */
    private void showWifiPopupWindow() {
        if (wifiListPopupWindow == null) {
            wifiListPopupWindow = new WifiListPopupWindow(this, wifiList, new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    wifiListPopupWindow.dismiss();
                    // The position indexes wifiList as it stands at click time, which is the list
                    // the popup was built from, because the popup is rebuilt after the reply
                    // replaces the field.
                    AVIOCTRLDEFs.SWifiAp sWifiAp = wifiList.get(position);
                    showInputPasswordDialog(sWifiAp);
                }
            });
        }
        wifiListPopupWindow.showAtLocation((View) findViewById(R.id.camera_set), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }
    /**
     * Builds a new dialog on each call. A password that is empty after trimming only shows a toast
     * and leaves the dialog open. Otherwise setWifi is sent and the dialog is dismissed at once,
     * without waiting for the reply. On a reply of 0, the camera's status is set to 9, result 1 is
     * returned, and the activity finishes. Any other reply, or a failure, leaves the screen as it
     * is.
     */
    public void showInputPasswordDialog(final AVIOCTRLDEFs.SWifiAp sWifiAp) {
        wifiDialog = new WifiPasswordDialog(this);
        final EditText etInputPassword = (EditText) wifiDialog.findViewById(R.id.et_input_password);
        wifiDialog.setTitle(R.string.dialog_title_alert);
        wifiDialog.setPositiveButton(getString(R.string.sure),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Trimming means an input made only of spaces counts as empty, and any
                        // surrounding spaces are not sent to the camera.
                        String password = etInputPassword.getText().toString().trim();
                        if (TextUtils.isEmpty(password)) {
                            showToast(getString(R.string.password_can_not_empty));
                        } else {
                            cameraBean.setWifi(sWifiAp, password, new CommandCompletionHandler<Integer>() {
                                @Override
                                public void onCompletion(Integer result) {
                                    if (result == 0) {
                                        cameraBean.setStatus(9);
                                        CameraSetActivity.this.setResult(1);
                                        finish();
                                    }
                                }

                                @Override
                                public void onFailed(CommandError error) {

                                }
                            });
                            wifiDialog.dismiss();
                        }
                    }
                });
        wifiDialog.setNegativeButton(getString(R.string.dialog_btn_cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wifiDialog.dismiss();

            }
        });
        // Touches outside the dialog do not dismiss it, so the buttons decide whether the password
        // is sent.
        wifiDialog.setCanceledOnTouchOutside(false);
        wifiDialog.show();
    }
    /**
     * Builds the popup once and reuses it. Each option sends mode 0 to 3, in the same order as
     * videoFlip. A click on any other view sends nothing but still re-reads both values and closes
     * the popup.
     */
    private void showVideoModePopupWindow() {
        if (cameraVideoModePopupWindow == null) {
            cameraVideoModePopupWindow = new CameraVideoModePopupWindow(CameraSetActivity.this, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (v.getId()) {
                        case R.id.video_flip_normal:
                            cameraBean.setVideoMode(0);
                            break;
                        case R.id.video_flip_vertical_flip:
                            cameraBean.setVideoMode(1);
                            break;
                        case R.id.video_flip_mirror:
                            cameraBean.setVideoMode(2);
                            break;
                        case R.id.video_flip_flip_and_mirror:
                            cameraBean.setVideoMode(3);
                            break;
                    }
                    getData();
                    cameraVideoModePopupWindow.dismiss();
                }
            });
        }
        cameraVideoModePopupWindow.showAtLocation((View) findViewById(R.id.camera_set), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * Same pattern as the mode popup, with five options mapped to quality 0 (max) through 4
     * (minimum), matching the videoQuality order.
     */
    private void showVideoQualityPopupWindow() {
        if (cameraVideoQualityPopupWindow == null) {
            cameraVideoQualityPopupWindow = new CameraVideoQualityPopupWindow(CameraSetActivity.this, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (v.getId()) {
                        case R.id.video_quality_max:
                            cameraBean.setVideoQuality(0);
                            break;
                        case R.id.video_quality_high:
                            cameraBean.setVideoQuality(1);
                            break;
                        case R.id.video_quality_in:
                            cameraBean.setVideoQuality(2);
                            break;
                        case R.id.video_quality_low:
                            cameraBean.setVideoQuality(3);
                            break;
                        case R.id.video_quality_minimum:
                            cameraBean.setVideoQuality(4);
                            break;
                    }
                    getData();
                    cameraVideoQualityPopupWindow.dismiss();
                }
            });
        }
        cameraVideoQualityPopupWindow.showAtLocation((View) findViewById(R.id.camera_set), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * Checks the inputs in a fixed order, and the first failing check shows a toast, shakes the
     * field at fault and keeps the dialog open. The old password is compared with the copy held in
     * cameraBean before anything is sent. For example, if the old password matches, the new one is
     * "abc" and the confirmation is "abd", the twice_password_not_same toast shows and both
     * new-password fields shake.
     */
    public void showModifyPasswordDialog() {
        modifyPasswordDialog = new ModifyPasswordDialog(this);
        final EditText etOldPassword = (EditText) modifyPasswordDialog.findViewById(R.id.et_old_password);
        final EditText etNewPassword = (EditText) modifyPasswordDialog.findViewById(R.id.et_new_password);
        final EditText etNewPasswordSure = (EditText) modifyPasswordDialog.findViewById(R.id.et_new_password_sure);
        modifyPasswordDialog.setTitle(R.string.dialog_title_alert);
        modifyPasswordDialog.setPositiveButton(getString(R.string.sure),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String oldPassword = etOldPassword.getText().toString().trim();
                        String newPassword = etNewPassword.getText().toString().trim();
                        String newPasswordSure = etNewPasswordSure.getText().toString().trim();
                        if (TextUtils.isEmpty(oldPassword)) {
                            showToast(getString(R.string.activity_countsetting_old_password_can_not_empty));
                            YoYo.with(Techniques.Shake)
                                    .playOn(etOldPassword);
                        } else if (!oldPassword.equals(cameraBean.getPsd())) {
                            showToast(getString(R.string.activity_countsetting_old_password_wrong));
                            YoYo.with(Techniques.Shake)
                                    .playOn(etOldPassword);
                        } else if (TextUtils.isEmpty(newPassword)) {
                            showToast(getString(R.string.activity_countsetting_input_new_password));
                            YoYo.with(Techniques.Shake)
                                    .playOn(etNewPassword);

                        } else if (TextUtils.isEmpty(newPasswordSure)) {
                            showToast(getString(R.string.activity_countsetting_sure_new_password));
                            YoYo.with(Techniques.Shake)
                                    .playOn(etNewPasswordSure);

                        } else if (!newPassword.equals(newPasswordSure)) {
                            showToast(getString(R.string.activity_countsetting_twice_password_not_same));
                            YoYo.with(Techniques.Shake)
                                    .playOn(etNewPassword);
                            YoYo.with(Techniques.Shake)
                                    .playOn(etNewPasswordSure);
                        } else {
                            // Dismisses the input dialog and shows the loading dialog before the
                            // request. Both the success path, through the Update callback, and the
                            // failure path hide the loading dialog.
                            modifyPasswordDialog.dismiss();
                            loadingDialog();
                            cameraBean.setPassword(oldPassword, newPassword, new CommandCompletionHandler<Integer>() {
                                @Override
                                public void onCompletion(Integer result) {
                                    // Only a result of 0 from the camera updates the stored password
                                    // and the saved camera record. The loading dialog is hidden when
                                    // Update responds.
                                    if (result == 0) {
                                        cameraBean.setPsd(newPassword);
                                        CameraManager.getInstance().Update(ConnectionManager.getInstance().getCurrentConnectionEntity(), cameraBean.toUpdateParam(), new CameraManager.UpdateCallBack() {
                                            @Override
                                            public void onUpdateResponseCallBack(int ret) {
                                                hideloadingDialog();
                                            }
                                        });
                                    } else {
                                        // A non-zero result reuses the failure path with a null
                                        // error. That path hides the loading dialog and shows
                                        // modify_failed.
                                        onFailed(null);
                                    }
                                }

                                @Override
                                public void onFailed(CommandError error) {
                                    hideloadingDialog();
                                    showToast(getString(R.string.modify_failed));
                                }
                            });
                        }
                    }
                });
        modifyPasswordDialog.setNegativeButton(getString(R.string.dialog_btn_cancel),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        modifyPasswordDialog.dismiss();
                    }
                });
        modifyPasswordDialog.setCanceledOnTouchOutside(false);
        modifyPasswordDialog.show();
    }

    /**
     * Only the quality row, the mode row and the two LinearLayout rows are clickable. The Wi-Fi
     * status text is filled in by mHandler alone.
     */
    private void initView() {
        llModifyPassword = (LinearLayout) findViewById(R.id.ll_modify_password);
        llWifiManager = (LinearLayout) findViewById(R.id.ll_wifi_manager);
        tvQuality = (TextView) findViewById(R.id.tv_quality);
        tvMode = (TextView) findViewById(R.id.tv_mode);
        tvWifiStatus = (TextView) findViewById(R.id.tv_wifi_status);
        tvQuality.setOnClickListener(onClickListener);
        tvMode.setOnClickListener(onClickListener);
        llModifyPassword.setOnClickListener(onClickListener);
        llWifiManager.setOnClickListener(onClickListener);

    }

    /**
     * The extra holds a key into the shared camera map, not the camera object itself. The screen
     * then works on the shared CameraBean instance, so setPsd and setStatus change the object seen
     * by other code that holds it.
     */
    private void initData() {
        String cameraId = getIntent().getStringExtra("CameraBean");
        cameraBean = SystemConstant.cameraBeanHashMap.get(cameraId);
    }

    @Override
    protected void onResume() {
        // Only delegates to the base class.
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Installs the toolbar as the support action bar. The back listener and the menu listener are
     * attached to the toolbar after setSupportActionBar.
     */
    private void setBar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.toolbar_back);
        toolbar.setTitle(getString(R.string.camera_set));
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(onNavigationClickListener);
        toolbar.setOnMenuItemClickListener(onMenuItemClick);
        // Shows the up affordance, and clicks on it go to onNavigationClickListener.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }
}
