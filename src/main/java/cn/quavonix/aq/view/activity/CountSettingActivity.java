/*
 * Shows the account settings screen: the user's avatar and nickname, a shortcut to edit the
 * nickname, a change-password dialog, an optional assignment entry and a log-out button. onCreate
 * builds the toolbar, binds the views, attaches one shared click listener and creates the network
 * helper, in that order. Clicks that leave the screen or open the nickname editor are posted as
 * messages to mHandler, which runs them on the main thread after the click returns. Log-out and
 * password changes read and reset login state kept in SystemConstant and SharedUtil, which other
 * screens share.
 */
package cn.quavonix.aq.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.quavonix.aq.R;
import cn.quavonix.aq.customize.ModifyPasswordDialog;
import cn.quavonix.aq.util.INetworkInteractUtil;
import cn.quavonix.aq.util.NetworkInteractUtil;
import cn.quavonix.aq.util.SharedUtil;
import cn.quavonix.aq.util.SystemConstant;
import cn.quavonix.aq.view.activity.base.BaseActivity;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

import org.json.JSONException;
import org.json.JSONObject;

public class CountSettingActivity extends BaseActivity implements INetworkInteractUtil {
    /**
     * Message codes handled by mHandler; EXIT and MODIFYNICKNAME must stay distinct because
     * handleMessage switches on msg.what.
     */
    private final int EXIT = 0;
    private final int MODIFYNICKNAME = 2;
    private Toolbar toolbar;
    private ImageView ivModifyNickName;
    private RelativeLayout rlModifyPassword;
    private ImageView headIcon;
    private RelativeLayout rlSecuritySetting;
    private RelativeLayout rlAssign;
    private Button btLogOut;
    private TextView nickName;

    /**
     * Created with this activity as its listener, but the password change passes its own anonymous
     * listener, so the empty callbacks at the end of the class never handle that result.
     */
    private NetworkInteractUtil networkInteractUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_count_setting);
        setBar();
        assignViews();
        setListener();
        networkInteractUtil = new NetworkInteractUtil(this);
    }

    /**
     * Must run after setContentView, since every lookup here resolves against the inflated
     * activity_count_setting layout.
     */
    private void assignViews() {

        ivModifyNickName = (ImageView) findViewById(R.id.iv_modify_nick_name);
        rlModifyPassword = (RelativeLayout) findViewById(R.id.rl_modify_password);
        headIcon = (ImageView) findViewById(R.id.head_icon);
        rlSecuritySetting = (RelativeLayout) findViewById(R.id.rl_security_setting);
        rlAssign = (RelativeLayout) findViewById(R.id.rl_assign);
        btLogOut = (Button) findViewById(R.id.bt_log_out);
        nickName = (TextView) findViewById(R.id.nick_name);

        headIcon.setImageResource(R.drawable.head_icon);

        // The assignment row and its divider are shown only when MODE is 2 and hidden when it is
        // 1. For any other value neither branch runs, so both keep the visibility set in the
        // layout.
        if (SystemConstant.MODE == 2) {
            rlAssign.setVisibility(View.VISIBLE);
            findViewById(R.id.divide_line).setVisibility(View.VISIBLE);
        } else if (SystemConstant.MODE == 1) {
            rlAssign.setVisibility(View.GONE);
            findViewById(R.id.divide_line).setVisibility(View.GONE);
        }
    }

    /**
     * All five views share one listener that dispatches on the view id. A view whose id has no
     * case, such as the security-setting row, falls to default and does nothing.
     */
    private void setListener() {
        ivModifyNickName.setOnClickListener(mBtnOnClickListener);
        rlModifyPassword.setOnClickListener(mBtnOnClickListener);
        rlSecuritySetting.setOnClickListener(mBtnOnClickListener);
        rlAssign.setOnClickListener(mBtnOnClickListener);
        btLogOut.setOnClickListener(mBtnOnClickListener);
    }

    /**
     * Resets both the in-memory session fields and the persisted login and gateway info, so a
     * later start does not find the old credentials. boxBeanList is emptied rather than set to
     * null, so code holding that list still sees a valid, empty list.
     */
    private void clearUserData(){
        SystemConstant.loginStatus = 0;
        SystemConstant.employees = null;
        SystemConstant.server_uid = null;
        SystemConstant.session_token = null;
        SystemConstant.username = null;
        SharedUtil.getInstance().clearLoginInfo();
        SharedUtil.getInstance().clearGatewayInfo();
        SystemConstant.boxBeanList.clear();
    }

    private void setBar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.toolbar_back);
        toolbar.setTitle(getString(R.string.activity_count_setting));
        setSupportActionBar(toolbar);
        // Back navigation from the toolbar goes through the same EXIT message as log-out, and
        // onBackPressed calls exit() directly, so all three ways out share one exit path.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mHandler.sendEmptyMessage(EXIT);
            }
        });
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, which is
     * the main thread. Posted messages therefore run after the current click handler has finished.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case EXIT:
                    exit();
                    break;
                case MODIFYNICKNAME:
                    switchToModifyNickNameActivity();
                    break;
                default:
                    break;
            }
        }
    };

    private View.OnClickListener mBtnOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_modify_nick_name:
                    mHandler.sendEmptyMessage(MODIFYNICKNAME);
                    break;
                case R.id.rl_modify_password:
                    showModifyPasswordDialog();
                    break;
                case R.id.rl_assign:
                    Intent intent = new Intent(CountSettingActivity.this, AssignActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                    break;
                // The result is set before EXIT is posted, so RESULT_OK is already recorded when
                // exit() runs and the calling screen can tell the user logged out.
                case R.id.bt_log_out:
                    clearUserData();
                    CountSettingActivity.this.setResult(RESULT_OK);
                    mHandler.sendEmptyMessage(EXIT);
                    break;
                default:
                    break;
            }
        }
    };

    private void switchToModifyNickNameActivity() {
        Intent intent = new Intent(this, ModifyNickNameActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    /**
     * The nickname is read again on every resume, so a change made in ModifyNickNameActivity
     * appears when the user returns here.
     */
    @Override
    protected void onResume() {
        setBaseDialogContext(this);
        nickName.setText(SystemConstant.nickname);
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        exit();
    }

    /**
     * Builds the dialog fresh on each call and looks up its three inputs from the dialog's own
     * view tree. The listeners below capture these final references, so each click reads the
     * current field contents.
     */
    public void showModifyPasswordDialog() {
        final ModifyPasswordDialog modifyPasswordDialog = new ModifyPasswordDialog(this);

        final EditText etOldPassword = (EditText) modifyPasswordDialog.findViewById(R.id.et_old_password);
        final EditText etNewPassword = (EditText) modifyPasswordDialog.findViewById(R.id.et_new_password);
        final EditText etNewPasswordSure = (EditText) modifyPasswordDialog.findViewById(R.id.et_new_password_sure);

        modifyPasswordDialog.setTitle(R.string.dialog_title_alert);
        modifyPasswordDialog.setPositiveButton(getString(R.string.sure), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Inputs are trimmed first, so "  abc " is handled as "abc" and a field holding
                // only spaces counts as empty.
                final String oldPassword = etOldPassword.getText().toString().trim();
                final String newPassword = etNewPassword.getText().toString().trim();
                final String newPasswordSure = etNewPasswordSure.getText().toString().trim();
                // Checks run in order and only the first failure is reported: old empty, then new
                // empty, then confirm empty, then a mismatch. Both new-password fields shake on a
                // mismatch because either one may be the wrong one.
                if (TextUtils.isEmpty(oldPassword)){
                    showToast(getString(R.string.activity_countsetting_old_password_can_not_empty));
                    YoYo.with(Techniques.Shake).playOn(etOldPassword);
                } else if (TextUtils.isEmpty(newPassword)){
                    showToast(getString(R.string.activity_countsetting_input_new_password));
                    YoYo.with(Techniques.Shake).playOn(etNewPassword);
                } else if (TextUtils.isEmpty(newPasswordSure)){
                    showToast(getString(R.string.activity_countsetting_sure_new_password));
                    YoYo.with(Techniques.Shake).playOn(etNewPasswordSure);
                }else if (!newPassword.equals(newPasswordSure)){
                    showToast(getString(R.string.activity_countsetting_twice_password_not_same));
                    YoYo.with(Techniques.Shake).playOn(etNewPassword);
                    YoYo.with(Techniques.Shake).playOn(etNewPasswordSure);
                } else {
                    try {
                        // The typed old password is compared with the one stored at login. A
                        // mismatch clears the field and returns before any request is sent. If the
                        // stored JSON has no "password" key, getString throws, the stack trace is
                        // printed, and the code still goes on to send the request.
                        JSONObject account = SharedUtil.getInstance().readLoginInfo();
                        String oldPasswordSure = account.getString("password");
                        if (!oldPasswordSure.equals(oldPassword)){
                            showToast(getString(R.string.activity_countsetting_old_password_wrong));
                            etOldPassword.setText("");
                            YoYo.with(Techniques.Shake).playOn(etOldPassword);
                            return;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    JSONObject jsParam = new JSONObject();
                    try {
                        jsParam.put("password", oldPassword);
                        jsParam.put("new_password", newPassword);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The result arrives through this anonymous listener, not the activity's own
                    // callbacks. A flag other than "MODIFYPASSWORD" is ignored.
                    networkInteractUtil.syncModifyPassword(jsParam, new INetworkInteractUtil() {
                        @Override
                        public void onNetworkInteractAllOver(int ret) {

                        }

                        @Override
                        public void onNetworkInteractOver(int ret, String flag, Object object) {
                            if (flag.equals("MODIFYPASSWORD")) {
                                // On ret 0 the stored password is updated to the new value, so the
                                // next old-password check in this dialog compares against it, and
                                // the dialog closes. On ret -1 the dialog stays open with its
                                // fields intact so the user can retry. Any other ret value changes
                                // nothing.
                                if (ret == 0) {
                                    showToast(getString(R.string.modify_success));
                                    SharedUtil.getInstance().updateLoginPassword(newPassword);
                                    modifyPasswordDialog.dismiss();
                                } else if (ret == -1) {
                                    showToast(getString(R.string.modify_failed));
                                }
                            }
                        }
                    });
                }
            }
        });
        modifyPasswordDialog.setNegativeButton(getString(R.string.cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                modifyPasswordDialog.dismiss();
            }
        });
        // Touches outside the dialog do not close it, so the only ways out are the cancel button
        // or a successful change.
        modifyPasswordDialog.setCanceledOnTouchOutside(false);
        modifyPasswordDialog.show();
    }

    /**
     * Required by INetworkInteractUtil and left empty, because the only request started here
     * reports through its own listener.
     */
    @Override
    public void onNetworkInteractOver(int ret, String flag, Object object) {

    }

    @Override
    public void onNetworkInteractAllOver(int ret) {

    }
}
