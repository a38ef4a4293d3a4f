/*
 * Manages a connected hub: it shows free storage and flash space and the firmware major version,
 * and offers password change, reboot, factory reset and firmware update. Each SystemManager
 * callback writes the hub's answers into string fields and then posts ALLCHANGE to the static
 * UiHandler. The handler redraws every view whose fields are non-null. A firmware update runs as a
 * chain: a Volley version check, a numeric version comparison, a download command to the hub, a
 * progress dialog, and an MD5MATCHRESULT message that leads to confirm or discard. This class
 * never posts CHANGEPROGRESSDIALOG or MD5MATCHRESULT itself; getHandler() exposes the handler for
 * those messages.
 */
package cn.quavonix.aq.view.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.quavonix.aq.R;
import cn.quavonix.aq.application.AQApplication;
import cn.quavonix.aq.bean.BoxBean;
import cn.quavonix.aq.customize.CustomsizeDialog;
import cn.quavonix.aq.customize.ModifyPasswordDialog;
import cn.quavonix.aq.customize.MyDialog;
import cn.quavonix.aq.customize.RoundProgressBar;
import cn.quavonix.aq.manager.SystemManager;
import cn.quavonix.aq.util.INetworkInteractUtil;
import cn.quavonix.aq.util.NetworkInteractUtil;
import cn.quavonix.aq.util.SystemConstant;
import cn.quavonix.aq.view.activity.base.BaseActivity;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.tutk.p2p.ConnectionEntity;
import com.tutk.p2p.ConnectionManager;

import org.json.JSONException;
import org.json.JSONObject;

public class HubSettingActivity extends BaseActivity implements INetworkInteractUtil{

    /**
     * Values for Message.what that UiHandler switches on; each must stay distinct from the other
     * message codes.
     */
    private final int EXIT = 0;
    private final int ALLCHANGE = 1 ;
    private final int SHOWPROGRESSDIALOG = 2 ;
    private final int CHANGEPROGRESSDIALOG = 3 ;
    private final int MD5MATCHRESULT = 4 ;
    /**
     * Result codes passed to setResult when the screen closes. They share numbers with the message
     * codes, but the two never meet: these go to setResult and those go to the handler.
     */
    private final int RESET = 1;
    private final int REBOOT = 3;
    private final int UPDATESUCCESS = 2;
    /**
     * Static and replaced on every onCreate, so getHandler returns the handler of the most
     * recently created instance, or null before any onCreate has run.
     */
    private static Handler mHandler;
    private ConnectionEntity connectionEntity;
    private NetworkInteractUtil networkInteractUtil;
    private RelativeLayout rlHubUpdate;
    private RelativeLayout rlReboot;
    private ImageView ivMoreArrow3;
    private RelativeLayout rlStorageInfo;
    private RelativeLayout rlModifyPassword;
    private ImageView ivMoreArrow1;
    private TextView tvStorage;
    private ImageView ivMoreArrow4;
    private TextView tvFlash;
    private RelativeLayout rlMemoryInfo;
    private ImageView ivMoreArrow2;
    private RelativeLayout rlReset;
    private Toolbar toolbar;
    private CustomsizeDialog hubUpdate;

    private ModifyPasswordDialog modifyPasswordDialog;
    private TextView tvStorageInfo;
    private TextView tvVersionName;
    /**
     * Stays null until GetInfo succeeds. UiHandler skips the version label while it is null, and
     * dealResponse refuses to compare versions.
     */
    private String hubVersion = null;
    /**
     * Kept as the raw strings the hub returns. UiHandler parses the used and total values with
     * Integer.valueOf, so they are expected to be whole numbers.
     */
    private String storageUsed = null;
    private String storageAll = null;
    private String storageUsedPercent = null;
    private String flashUsed = null ;
    private String flashAll = null ;
    private String flashUsedPercent = null ;
    private JsonObjectRequest jsonUpdateRequest;
    /**
     * Address of the JSON that describes the latest firmware; checkHubUpdate requests it.
     */
    private String updateurl = SystemConstant.hub_update_url;
    private MyDialog myDialog;
    private RoundProgressBar mProgress;
    private Button bt_positive;
    private Button bt_negative;
    private RelativeLayout rl_cancel;
    private Button bt_cancel;
    private TextView tv_content;

    /**
     * Returns whichever handler the latest onCreate stored; messages posted to it run on the main
     * looper.
     */
    public static Handler getHandler() {
        return mHandler;
    }

    /**
     * The handler is created first because setBar's back arrow and initData's callback both post
     * to it. initData runs before assignViews; this is fine because the handler was built on the
     * main thread, so ALLCHANGE is only handled after onCreate returns and the text views exist.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hub_setting);
        mHandler = new UiHandler();
        setBar();
        // Every SystemManager call in the class targets this connection, taken once here from
        // ConnectionManager.
        connectionEntity = ConnectionManager.getInstance().getCurrentConnectionEntity();
        networkInteractUtil = new NetworkInteractUtil(this);

        initData();

        assignViews();
    }

    /**
     * Binds the rows and labels. Six rows share mBtnOnClickListener, which dispatches on the view
     * id.
     */
    private void assignViews() {
        rlHubUpdate = (RelativeLayout) findViewById(R.id.rl_hub_update);
        rlReboot = (RelativeLayout) findViewById(R.id.rl_reboot);
        ivMoreArrow3 = (ImageView) findViewById(R.id.iv_more_arrow_3);
        tvVersionName = (TextView) findViewById(R.id.tv_versionName);
        rlStorageInfo = (RelativeLayout) findViewById(R.id.rl_storage_info);
        rlModifyPassword = (RelativeLayout) findViewById(R.id.rl_modify_password);
        tvStorageInfo = (TextView) findViewById(R.id.tv_storage_info);
        ivMoreArrow1 = (ImageView) findViewById(R.id.iv_more_arrow_1);
        tvStorage = (TextView) findViewById(R.id.tv_storage);
        rlMemoryInfo = (RelativeLayout) findViewById(R.id.rl_memory_info);
        ivMoreArrow2 = (ImageView) findViewById(R.id.iv_more_arrow_2);
        tvFlash = (TextView) findViewById(R.id.tv_flash);
        rlReset = (RelativeLayout) findViewById(R.id.rl_reset);
        ivMoreArrow4 = (ImageView) findViewById(R.id.iv_more_arrow_4);

        rlMemoryInfo.setOnClickListener(mBtnOnClickListener);
        rlReboot.setOnClickListener(mBtnOnClickListener);
        rlReset.setOnClickListener(mBtnOnClickListener);
        rlHubUpdate.setOnClickListener(mBtnOnClickListener);
        rlStorageInfo.setOnClickListener(mBtnOnClickListener);
        rlModifyPassword.setOnClickListener(mBtnOnClickListener);
    }

    private View.OnClickListener mBtnOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.rl_modify_password:
                    showModifyPasswordDialog();
                    break;
                case R.id.rl_hub_update:
                    checkHubUpdate();
                    break;
                case R.id.rl_reboot:
                    showReboot();
                    break;
                case R.id.rl_storage_info:
                    // A manual storage refresh. ALLCHANGE redraws every label, so flash and
                    // version values loaded earlier are shown again alongside the new storage
                    // value.
                    loadingDialog();
                    SystemManager.getInstance().QueryStorageInfo(connectionEntity, new SystemManager.QueryStorageInfoCallBack() {
                        @Override
                        public void onQueryStorageInfoResponseCallBack(int ret, JSONObject info) {
                            if (ret == 0) {
                                if (ret == 0) {
                                    try {
                                        storageUsed = info.getString("Used");
                                        storageAll= info.getString("Total");
                                        storageUsedPercent= info.getString("UsePercent");
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                            // Runs whatever ret is, so on failure the loading dialog still closes
                            // and the labels show their previous values.
                            hideloadingDialog();
                            mHandler.sendEmptyMessage(ALLCHANGE);
                        }
                    });
                    break;
                case R.id.rl_memory_info:
                    loadingDialog();
                    SystemManager.getInstance().QueryFlashInfo(connectionEntity, new SystemManager.QueryFlashInfoCallBack() {
                        @Override
                        public void onQueryFlashInfoResponseCallBack(int ret, JSONObject info) {
                            if (ret == 0) {
                                try {
                                    flashUsed = info.getString("used");
                                    flashAll= info.getString("total");
                                    // Uses floating-point division. Used "256" and total "1024"
                                    // give 256.0/1024.0*100 = 25.0, stored as "25.0%".
                                    flashUsedPercent= String.valueOf(Double.valueOf(flashUsed)/Double.valueOf(flashAll)*100)+"%";
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            hideloadingDialog();
                            mHandler.sendEmptyMessage(ALLCHANGE);
                        }
                    });
                    break;
                case R.id.rl_reset:
                    showResetSureDialog();
                    break;
            }
        }
    };

    private void showReboot() {
        // Asks for confirmation before rebooting. The dialog cannot be cancelled, so the user must
        // choose a button.
        CustomsizeDialog customsizeDialog = new CustomsizeDialog(HubSettingActivity.this);
        customsizeDialog.setTitle(R.string.dialog_title_alert);
        customsizeDialog.setCancelable(false);
        customsizeDialog.setContent(getString(R.string.reboot_sure));
        customsizeDialog.setPositiveButton(R.string.sure, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customsizeDialog.dismiss();
                JSONObject jsonParams = new JSONObject();
                try {
                    // The reboot is sent as a shell command line, {"cmdline":"reboot"}, through
                    // ExecuteShellScript.
                    jsonParams.put("cmdline", "reboot");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                loadingDialog();
                SystemManager.getInstance().ExecuteShellScript(connectionEntity, jsonParams.toString(), new SystemManager.onReboot() {
                    @Override
                    public void onRebootCallBack(int ret) {
                        hideloadingDialog();
                        // ret 0 leaves the screen and -1 shows an error toast; any other value
                        // only hides the loading dialog.
                        if (ret == 0) {
                            //重启成功
                            exit();
                        } else if (ret == -1) {
                            //重启失败
                            showToast(getString(R.string.dialog_action_error));
                        }
                    }
                });
            }
        });

        customsizeDialog.setNegativeButton(R.string.cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customsizeDialog.dismiss();
            }
        });
        customsizeDialog.show();
    }

    /**
     * The checks run in a fixed order. The first failure shakes the offending field and returns,
     * leaving the dialog open so the user can correct the input.
     */
    public void showModifyPasswordDialog() {
        modifyPasswordDialog = new ModifyPasswordDialog(this);
        final EditText etOldPassword = (EditText) modifyPasswordDialog.findViewById(R.id.et_old_password);
        final EditText etNewPassword = (EditText) modifyPasswordDialog.findViewById(R.id.et_new_password);
        final EditText etNewPasswordSure = (EditText) modifyPasswordDialog.findViewById(R.id.et_new_password_sure);
        modifyPasswordDialog.setTitle(R.string.dialog_title_alert);
        modifyPasswordDialog.setPositiveButton(getString(R.string.sure), new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String oldPassword = etOldPassword.getText().toString().trim();
                String newPassword = etNewPassword.getText().toString().trim();
                final String newPasswordSure = etNewPasswordSure.getText().toString().trim();

                if (TextUtils.isEmpty(oldPassword)) {
                    showToast(getString(R.string.activity_countsetting_old_password_can_not_empty));
                    YoYo.with(Techniques.Shake).playOn(etOldPassword);
                    return;
                }
                // The old password is compared with the one stored on connectionEntity, locally
                // and without asking the hub.
                if (!oldPassword.equals(connectionEntity.getPassword())) {
                    showToast(getString(R.string.activity_countsetting_old_password_wrong));
                    YoYo.with(Techniques.Shake).playOn(etOldPassword);
                    return;
                }
                if (TextUtils.isEmpty(newPassword)) {
                    showToast(getString(R.string.activity_countsetting_input_new_password));
                    YoYo.with(Techniques.Shake).playOn(etNewPassword);
                    return;
                }
                if (TextUtils.isEmpty(newPasswordSure)) {
                    showToast(getString(R.string.activity_countsetting_sure_new_password));
                    YoYo.with(Techniques.Shake).playOn(etNewPasswordSure);
                    return;
                }
                if (!newPassword.equals(newPasswordSure)) {
                    showToast(getString(R.string.activity_countsetting_twice_password_not_same));
                    YoYo.with(Techniques.Shake).playOn(etNewPassword);
                    YoYo.with(Techniques.Shake).playOn(etNewPasswordSure);
                    return;
                }
                JSONObject jsParam = new JSONObject();
                try {
                    // The account is always "admin" with permission "10"; only the password
                    // changes.
                    jsParam.put("username", "admin");
                    jsParam.put("password", newPassword);
                    jsParam.put("permission", "10");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                loadingDialog();
                SystemManager.getInstance().UpdateUser(connectionEntity, jsParam.toString(), new SystemManager.ModifyPassword() {
                    @Override
                    public void onModifyPasswordCallBack(int ret) {
                        hideloadingDialog();
                        if (ret == 0) {
                            // Once the hub accepts the change, the box with the same uid in
                            // SystemConstant.boxBeanList gets the new password, which is then
                            // synced to the server. The password dialog stays open until
                            // onNetworkInteractOver reports the result. If no box matches, nothing
                            // further happens.
                            String uid = connectionEntity.getUid();
                            BoxBean modifyBoxBean = null;
                            for (BoxBean boxBean : SystemConstant.boxBeanList) {
                                if (boxBean.getUid().equals(uid)) {
                                    modifyBoxBean = boxBean;
                                    break;
                                }
                            }
                            if(modifyBoxBean != null){
                                modifyBoxBean.setPassword(newPassword);
                                networkInteractUtil.syncModifyBox(modifyBoxBean.getUid(), modifyBoxBean.getModifyInfo());
                            }
                        } else{
                            showToast(getString(R.string.modify_failed));
                        }
                    }
                });
            }
        });
        modifyPasswordDialog.setNegativeButton(getString(R.string.dialog_btn_cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                modifyPasswordDialog.dismiss();
            }
        });
        modifyPasswordDialog.setCanceledOnTouchOutside(false);
        modifyPasswordDialog.show();
    }

    /**
     * Every UI change driven by an async result is routed through here, so it runs on the main
     * thread that created the handler.
     */
    class UiHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case EXIT:
                    exit();
                    break;
                case ALLCHANGE:
                    // Shows free space as Total minus Used. For example, Total "2048" and Used
                    // "512" show 1536 through the format string.
                    if (storageAll != null && storageUsed != null) {
                        tvStorage.setText(String.format(getString(R.string.activity_hub_setting_format_storage), Integer.valueOf(storageAll) - Integer.valueOf(storageUsed)));
                    }
                    if (flashAll != null && flashUsed != null) {
                        tvFlash.setText(String.format(getString(R.string.activity_hub_setting_format_storage), Integer.valueOf(flashAll) - Integer.valueOf(flashUsed)));
                    }
                    if (hubVersion != null) {
                        // Only the first dot-separated part is shown. "2.1.3" splits into
                        // ["2","1","3"] and displays "V2".
                        String[] version = hubVersion.split("\\.");
                        String versionStr ="V"+version[0];
                        tvVersionName.setText(versionStr);
                    }
                    break;
                case SHOWPROGRESSDIALOG:
                    alert();
                    break;
                case CHANGEPROGRESSDIALOG:
                    // mProgress is only assigned in alert(), so SHOWPROGRESSDIALOG must be handled
                    // before any progress message arrives.
                    int progress = msg.arg1;
                    mProgress.setProgress(progress);
                    break;
                case MD5MATCHRESULT:
                    // obj must be a String. Only "matched" leads to the upgrade confirmation; any
                    // other value shows the failure dialog. The progress dialog closes in both
                    // cases.
                    String result = (String)msg.obj;
                    myDialog.dismiss();
                    if (result.equals("matched")) {
                        showUpdateConFirmDialog();
                    } else {
                        showUpdateErrorDialog();
                    }
                    break;
            }
        }
    }

    private void setBar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.toolbar_back);
        toolbar.setTitle(getString(R.string.activity_hub_setting_title));
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back arrow posts EXIT instead of calling exit() directly, so it shares the
                // handler's path with the other UI actions.
                mHandler.sendEmptyMessage(EXIT);
            }
        });
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void initData() {
        // The loading dialog opens here, and only the storage callback closes it and posts
        // ALLCHANGE. If the GetInfo or flash callbacks have not written their fields by then,
        // those values appear only on a later ALLCHANGE.
        loadingDialog();
        new Thread(new Runnable() {
            @Override
            public void run() {
                SystemManager.getInstance().GetInfo(connectionEntity, new SystemManager.GetInfoCallBack() {
                    @Override
                    public void onGetInfoResponseCallBack(int ret, String version) {
                        if (ret == 0) {
                            hubVersion = version;
                        }
                    }
                });
                SystemManager.getInstance().QueryFlashInfo(connectionEntity, new SystemManager.QueryFlashInfoCallBack() {
                    @Override
                    public void onQueryFlashInfoResponseCallBack(int ret, JSONObject info) {
                        if (ret == 0) {
                            try {
                                flashUsed = info.getString("used");
                                flashAll= info.getString("total");
                                // Uses integer division. Used "256" and total "1024" give 256/1024
                                // = 0, stored as "0".
                                flashUsedPercent= String.valueOf(Integer.valueOf(flashUsed)/Integer.valueOf(flashAll));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
                SystemManager.getInstance().QueryStorageInfo(connectionEntity, new SystemManager.QueryStorageInfoCallBack() {
                    @Override
                    public void onQueryStorageInfoResponseCallBack(int ret, JSONObject info) {
                        if (ret == 0) {
                            if (ret == 0) {
                                try {
                                    storageUsed = info.getString("Used");
                                    storageAll= info.getString("Total");
                                    storageUsedPercent= info.getString("UsePercent");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        hideloadingDialog();
                        mHandler.sendEmptyMessage(ALLCHANGE);
                    }
                });
            }
        }).start();
    }

    //恢复出厂设置
    private void showResetSureDialog() {
        // Confirmation before a factory reset. Unlike the reboot dialog, this one is left
        // cancellable.
        CustomsizeDialog customsizeDialog = new CustomsizeDialog(HubSettingActivity.this);
        customsizeDialog.setTitle(R.string.dialog_title_alert);
        customsizeDialog.setContent(getString(R.string.activity_hub_setting_reset));
        customsizeDialog.setNegativeButton(R.string.cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customsizeDialog.dismiss();
            }
        });
        customsizeDialog.setPositiveButton(R.string.sure, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // hubRest finishes the activity; the dialog is dismissed right after.
                hubRest();
                customsizeDialog.dismiss();
            }
        });
        customsizeDialog.show();
    }

    //hub升级确认
    private void showHubUpdateSureDialog(final String url, final String verison, final String md5) {
        // A new dialog is built only when none is showing. If one is already on screen it is kept,
        // and its sure button still uses the url, version and md5 captured by the earlier call.
        if (hubUpdate == null || !hubUpdate.isShowing()) {
            hubUpdate = new CustomsizeDialog(HubSettingActivity.this);
            hubUpdate.setTitle(R.string.dialog_title_alert);
            hubUpdate.setCancelable(false);
            hubUpdate.setCanceledOnTouchOutside(false);
            hubUpdate.setContent(getString(R.string.activity_hub_setting_new_firmware_sure));
            hubUpdate.setNegativeButton(R.string.cancel, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hubUpdate.dismiss();
                }
            });
            hubUpdate.setPositiveButton(R.string.sure, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hubUpdate(url, verison,md5);
                    hubUpdate.dismiss();
                }
            });
        }
        if (!hubUpdate.isShowing()) {
            hubUpdate.show();
        }
    }

    /**
     * Sends the reset command and does not wait for the callback, whose result is ignored. It then
     * sets RESET and closes the screen at once.
     */
    private void hubRest() {
        SystemManager.getInstance().Reset(connectionEntity, new SystemManager.ResetCallBack() {
            @Override
            public void onResetCallBack(int ret, JSONObject info) {
            }
        });
        setResult(RESET);
        finish();
    }

    @Override
    protected void onResume() {
        setBaseDialogContext(this);
        super.onResume();
    }

    private void checkHubUpdate() {
        // With a null body, this Volley constructor issues a GET. The response is handed to
        // dealResponse; on any network or parse error the user sees the generic error toast.
        jsonUpdateRequest = new JsonObjectRequest(
                updateurl,
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("TAG", response.toString());
                        dealResponse(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("TAG", error.getMessage(), error);
                        showToast(getString(R.string.dialog_action_error));
                    }
                }
        );
        // Queued on the application's shared RequestQueue, so responses are delivered on the main
        // thread.
        AQApplication.getInstance().mQueue.add(jsonUpdateRequest);
    }

    /**
     * Expects "version", "url" and "md5". Both versions must have at least three dot-separated
     * numeric parts after any "V" is removed. They are compared numerically by major, then minor,
     * then patch. Server "V1.2.10" against hub "1.2.9" gives equal major and minor and 10 > 9, so
     * the update dialog opens. Server "V1.3.0" against "1.2.9" opens it on the minor part. Equal
     * versions show the "newest" toast.
     */
    private void dealResponse(JSONObject response) {
        try {
            String version = response.getString("version");
            final String url = response.getString("url");
            final String md5 = response.getString("md5");
            String[] newVersions = version.replace("V", "").split("\\.");
            int newT = Integer.valueOf(newVersions[0]);
            int newD = Integer.valueOf(newVersions[1]);
            int newU = Integer.valueOf(newVersions[2]);

            // The server version is parsed before this check, so a malformed server response fails
            // before the missing hub version is reported.
            if (hubVersion == null) {
                showToast(getString(R.string.dialog_action_error));
                return;
            }
            String[] oldVersions = hubVersion.replace("V", "").split("\\.");
            int oldT = Integer.valueOf(oldVersions[0]);
            int oldD = Integer.valueOf(oldVersions[1]);
            int oldU = Integer.valueOf(oldVersions[2]);

            if (newT > oldT) {
                showHubUpdateSureDialog(url, version, md5);
            } else if (newT <= oldT) {
                if (newT == oldT && newD > oldD) {
                    showHubUpdateSureDialog(url, version, md5);
                } else {
                    if (newT == oldT && newD == oldD && newU > oldU) {
                        showHubUpdateSureDialog(url, version,md5);
                    } else {
                        showToast(getString(R.string.this_is_newest_harmware_version));
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Passes the server's url, version and md5 to the hub, which downloads the firmware itself.
     * ret 0 opens the progress dialog through the handler; any other value shows an error toast.
     */
    private void hubUpdate(String url, String version, String md5) {
        JSONObject jsonParams = new JSONObject();
        try {
            jsonParams.put("version", version);
            jsonParams.put("url", url);
            jsonParams.put("md5", md5);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        //发送升级指令
        loadingDialog();
        SystemManager.getInstance().DownloadFirmware(connectionEntity, jsonParams.toString(), new SystemManager.DownloadCallBack() {
            @Override
            public void onDownloadCallBack(int ret) {
                hideloadingDialog();
                if (ret == 0) {
                    // Posted instead of calling alert() directly, so the dialog is built on the
                    // handler's main thread.
                    mHandler.sendEmptyMessage(SHOWPROGRESSDIALOG);
                } else {
                    showToast(getString(R.string.dialog_action_error));
                }
            }
        });
    }

    /**
     * Builds the download dialog and keeps mProgress for CHANGEPROGRESSDIALOG to update. The
     * buttons, the cancel row and the text are hidden, leaving only the progress ring. The dialog
     * cannot be cancelled, so only MD5MATCHRESULT closes it.
     */
    private void alert(){
        myDialog = new MyDialog(this);
        myDialog.setTitle(getString(R.string.activity_hub_setting_firmware_downloading));
        myDialog.setCancelable(false);
        myDialog.setCanceledOnTouchOutside(false);
        mProgress = (RoundProgressBar) myDialog.findViewById(R.id.rd_pb);
        mProgress.setVisibility(View.VISIBLE);
        bt_positive = (Button) myDialog.findViewById(R.id.bt_positive);
        bt_negative = (Button) myDialog.findViewById(R.id.bt_negative);
        bt_negative.setVisibility(View.GONE);
        bt_positive.setVisibility(View.GONE);
        rl_cancel = (RelativeLayout) myDialog.findViewById(R.id.rl_cancel) ;
        bt_cancel = (Button) myDialog.findViewById(R.id.bt_canceldownload);
        tv_content = (TextView) myDialog.findViewById(R.id.tv_content);
        tv_content.setVisibility(View.GONE);
        rl_cancel.setVisibility(View.GONE);
        myDialog.show();
    }


    //提示升级配置更新
    private void showUpdateConFirmDialog() {
        // Both buttons answer the hub: sure sends "upgrade", cancel sends "discard". Back and
        // outside touches are disabled, so one of the two is always sent.
        CustomsizeDialog customsizeDialog = new CustomsizeDialog(HubSettingActivity.this);
        customsizeDialog.setTitle(R.string.dialog_title_alert);
        customsizeDialog.setContent(getString(R.string.activity_hub_setting_firmware_upgrade_sure));
        customsizeDialog.setCancelable(false);
        customsizeDialog.setPositiveButton(R.string.sure, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmUpdate("upgrade");
                customsizeDialog.dismiss();
            }
        });
        customsizeDialog.setNegativeButton(R.string.cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmUpdate("discard");
                customsizeDialog.dismiss();
            }
        });
        customsizeDialog.setCanceledOnTouchOutside(false);
        customsizeDialog.show();
    }

    //发送配置更新命令
    private void confirmUpdate(String operate) {
        // Sends {"operate": operate} and ignores the callback. For "upgrade" the screen sets
        // UPDATESUCCESS and exits at once without waiting for the reply; "discard" leaves the
        // screen open.
        JSONObject jsonParams = new JSONObject();
        try {
            jsonParams.put("operate", operate);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        //发送指令
        SystemManager.getInstance().ConfirmUpgradeFirmware(connectionEntity, jsonParams.toString(), new SystemManager.ConfirmCallBack() {
            @Override
            public void onConfirmCallBack(int ret) {
            }
        });
        if (operate.equals("upgrade")) {
            setResult(UPDATESUCCESS);
            exit();
        }
    }

    /**
     * Reports that the downloaded firmware did not match. It has only a cancel button, and the
     * screen stays open.
     */
    private void showUpdateErrorDialog() {
        CustomsizeDialog customsizeDialog = new CustomsizeDialog(HubSettingActivity.this);
        customsizeDialog.setTitle(R.string.dialog_title_alert);
        customsizeDialog.setContent(getString(R.string.activity_hub_setting_firmware_upgrade_failed));
        customsizeDialog.setCancelable(false);
        customsizeDialog.setNegativeButton(R.string.cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customsizeDialog.dismiss();
            }
        });
        customsizeDialog.setCanceledOnTouchOutside(false);
        customsizeDialog.show();
    }

    /**
     * Back goes through exit(), the same path the EXIT message and a successful reboot take.
     */
    @Override
    public void onBackPressed() {
        exit();
    }

    /**
     * Only the SYNCMODIFYBOX result from the password change is handled. ret 0 closes the dialog
     * and the screen with a fade. ret -1 hides the loading dialog, closes the password dialog and
     * shows two failure toasts. Any other value leaves everything as it is.
     */
    @Override
    public void onNetworkInteractOver(int ret, String flag, Object object) {
        if (flag.equals(networkInteractUtil.SYNCMODIFYBOX)) {
            if(ret==0){
                modifyPasswordDialog.dismiss();
                showToast(getString(R.string.modify_success));
                finish();
                overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
            }else if (ret==-1) {
                hideLoadingDialog();
                modifyPasswordDialog.dismiss();
                showToast(getString(R.string.modify_failed));
                showToast(getString(R.string.activity_box_modify_modify_failed));
            }
        }
    }

    /**
     * NetworkInteractUtil also reports through this callback; this screen takes no action on it.
     */
    @Override
    public void onNetworkInteractAllOver(int ret) {

    }
}
