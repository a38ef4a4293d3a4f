/*
 * Runs the final registration step: the user enters a nickname, a password and the verification
 * code sent for userName, which comes from setUserName rather than from an input field. The resend
 * button starts disabled, and a 60-second countdown driven by chained handler messages re-enables
 * it. Network replies arrive in onNetworkInteractOver, which stores the code from a REGISTVERIFY
 * reply and turns REGIST results into handler messages. mHandler shows toasts or an alert dialog,
 * and confirming a success dialog saves the username and switches to the login fragment.
 */
package cn.quavonix.aq.view.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import cn.quavonix.aq.R;
import cn.quavonix.aq.customize.CustomsizeDialog;
import cn.quavonix.aq.util.EditTextCheckUtil;
import cn.quavonix.aq.util.INetworkInteractUtil;
import cn.quavonix.aq.util.NetworkInteractUtil;
import cn.quavonix.aq.util.SharedUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class CountRegisterFragment extends BaseFragment implements
        INetworkInteractUtil {
    private EditText etPd;
    private EditText etVerifyCode;
    private Button bt_add;
    private View view;
    private Toolbar toolbar;
    private Button btResend;
    private NetworkInteractUtil networkInteractUtil;
    private String userName;
    /**
     * Set from the latest successful REGISTVERIFY reply; the typed code is compared with it
     * locally before regist is sent.
     */
    private int verification_code;
    private final int PASSWORD = 0;
    /**
     * Return codes of EditTextCheckUtil.checkPassword that block registration here; any other
     * value lets validation go on.
     */
    private final int PASSWORDNONE = -11;
    private final int PASSWORDNUMLESS = -12;
    private final int PASSWORDNOEQUAL = -13;
    private EditText etNickName;
    /**
     * what codes for mHandler. REGISTSUCCESS also matches the helper's success ret. Every value
     * handled in the one handler switch must be distinct (0, -1, -2, -3, 100001, 1, 2).
     */
    private final int REGISTSUCCESS = 0;
    private final int USERNAMEALREADYUSES = -1;
    private final int EMAILALREADYUSED = -2;
    private final int REGISTFAILD = -3;
    /**
     * Countdown tick message for the resend button.
     */
    private static final int CHANGE_LOADINGDOT_WHAT = 100001;
    private final int REGIST = 1;
    private final int ERROR = 2;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public int getVerification_code() {
        return verification_code;
    }

    public void setVerification_code(int verification_code) {
        this.verification_code = verification_code;
    }

    /**
     * 注册与重发验证码按钮单击监听器
     */
    private View.OnClickListener mBtnOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.bt_resend:
                    // Resend needs userName. It requests a new code, disables the button and
                    // restarts the countdown at 60; the first tick then shows "59s".
                    if (userName != null) {
                        networkInteractUtil.registVerify(userName);
                        btResend.setEnabled(false);
                        countdown = 60;
                        mHandler.sendEmptyMessage(CHANGE_LOADINGDOT_WHAT);
                    } else {
                        showToast(getString(R.string.username_can_not_empty));
                    }
                    break;
                case R.id.bt_add:
                    // The username is not read from the layout; it is whatever setUserName stored.
                    String usname = userName;
                    String password = etPd.getText().toString().trim();
                    String nickName = etNickName.getText().toString().trim();
                    String verifyCodeStr = etVerifyCode.getText()
                            .toString();
                    // One ERROR message is prepared up front, and each failed check attaches its
                    // text and sends it, so a click produces at most one toast.
                    Message msg = mHandler.obtainMessage();
                    msg.what = ERROR;
                    // Checks run in the order username, nickname empty, nickname length, password,
                    // code, and the first failure wins. Note that checkUsername and checkNickName
                    // returning true means reject.
                    if (EditTextCheckUtil.checkUsername(usname)) {
                        msg.obj = getString(R.string.username_can_not_empty);
                        mHandler.sendMessage(msg);
                    } else if (EditTextCheckUtil.checkNickName(nickName)) {
                        msg.obj = getActivity().getString(
                                R.string.nickname_can_not_empty);
                        mHandler.sendMessage(msg);
                    } else if (!EditTextCheckUtil.checkNickNameLength(nickName)) {
                        msg.obj = getActivity().getString(
                                R.string.nickname_length_can_not_above_ten);
                        mHandler.sendMessage(msg);
                    } else {
                        // checkPassword returns a code; only PASSWORDNONE and PASSWORDNUMLESS stop
                        // the flow here.
                        int ret = EditTextCheckUtil.checkPassword(password);
                        if (ret == PASSWORDNONE) {
                            msg.obj = getString(R.string.password_can_not_empty);
                            mHandler.sendMessage(msg);
                        } else if (ret == PASSWORDNUMLESS) {
                            msg.obj = getActivity().getString(
                                    R.string.password_length_can_not_below_six);
                            mHandler.sendMessage(msg);
                        } else if (TextUtils.isEmpty(verifyCodeStr)) {
                            msg.obj = getActivity().getString(
                                    R.string.verifycode_can_not_empty);
                            mHandler.sendMessage(msg);
                        } else {
                            try {
                                // Text such as "12a4", or a number beyond int range, throws
                                // NumberFormatException, which the catch below reports as a wrong
                                // code.
                                int verifyCode = Integer
                                        .valueOf(verifyCodeStr);
                                if (verifyCode != verification_code) {
                                    msg.obj = getActivity().getString(
                                            R.string.verifycode_wrong);
                                    mHandler.sendMessage(msg);
                                } else {
                                    // Sent only after the local comparison matches; the code goes
                                    // out as the typed string, untrimmed.
                                    networkInteractUtil.regist(usname,
                                            password, nickName,
                                            verifyCodeStr);
                                }
                            } catch (Exception e) {
                                msg.obj = getActivity().getString(
                                        R.string.verifycode_wrong);
                                mHandler.sendMessage(msg);
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private void assignViews(View view) {
        // Besides finding views, this starts the resend countdown as soon as the view is built.
        // With countdown at 60, the first tick at 0 s shows "59s". The button is re-enabled on the
        // tick where countdown reaches 0, 59 one-second delays later.
        etPd = (EditText) view.findViewById(R.id.et_pd);
        etVerifyCode = (EditText) view.findViewById(R.id.et_verify);
        btResend = (Button) view.findViewById(R.id.bt_resend);
        etNickName = (EditText) view.findViewById(R.id.et_nickname);
        btResend.setEnabled(false);
        btResend.setOnClickListener(mBtnOnClickListener);
        mHandler.sendEmptyMessage(CHANGE_LOADINGDOT_WHAT);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_countregister, container,
                false);
        networkInteractUtil = new NetworkInteractUtil(this);
        assignViews(view);
        bt_add = (Button) view.findViewById(R.id.bt_add);
        bt_add.setOnClickListener(mBtnOnClickListener);
        setBar();
        return view;
    }

    @Override
    public void onDestroyView() {
        // Removes pending countdown ticks so the chain does not keep touching btResend after its
        // view is gone.
        mHandler.removeMessages(CHANGE_LOADINGDOT_WHAT);
        super.onDestroyView();
    }

    private void setBar() {
        toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.toolbar_back);
        toolbar.setTitle(getString(R.string.title_register));
        // The back arrow hands off to the activity's back handling, which pops a back stack entry
        // if there is one.
        toolbar.setNavigationOnClickListener(onNavigationClickListener);
    }

    private View.OnClickListener onNavigationClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            getActivity().onBackPressed();
        }
    };

    public void swichCountLoginFragment() {
        // Reuses the login fragment already registered under "countlogin" if the manager still has
        // it. The replace gets no back stack entry, so Back does not return to this form.
        FragmentManager fm = getFragmentManager();
        CountLoginFragment fragment = (CountLoginFragment) fm
                .findFragmentByTag("countlogin");
        if (fragment == null) {
            System.out.println("create");
            fragment = new CountLoginFragment();
        }
        FragmentTransaction tx = fm.beginTransaction();
        tx.replace(R.id.ll_content, fragment, "countlogin");
        tx.commit();
    }

    @Override
    public void onNetworkInteractAllOver(int ret) {

    }

    @Override
    public void onNetworkInteractOver(int ret, String flag, Object object) {
        // For REGIST, ret 0 shows the success dialog and 1 the username-taken dialog. Any other
        // ret shows object as the dialog text, so object must be a String there.
        if (flag.equals("REGIST")) {
            switch (ret) {
                case REGISTSUCCESS:
                    mHandler.sendEmptyMessage(REGISTSUCCESS);
                    break;
                case 1:
                    mHandler.sendEmptyMessage(USERNAMEALREADYUSES);
                    break;
                default:
                    Message msg = mHandler.obtainMessage();
                    msg.what = REGISTFAILD;
                    msg.obj = object;
                    mHandler.sendMessage(msg);
                    break;
            }
        } else if (flag.equals("REGISTVERIFY")) {
            // A successful REGISTVERIFY only stores the code; object must be a JSON string with an
            // integer "verification_code". If parsing fails, the previous code stays and no UI
            // message is sent.
            switch (ret) {
                case REGISTSUCCESS:
                    try {
                        JSONObject verifyCodeJson = new JSONObject(
                                (String) object);
                        verification_code = verifyCodeJson
                                .getInt("verification_code");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 1:
                    mHandler.sendEmptyMessage(USERNAMEALREADYUSES);
                    break;
                default:
                    Message msg = mHandler.obtainMessage();
                    msg.what = REGISTFAILD;
                    msg.obj = object;
                    mHandler.sendMessage(msg);
                    break;
            }
        }
    }

    private int countdown = 60;

    public int getCountdown() {
        return countdown;
    }

    public void setCountdown(int countdown) {
        this.countdown = countdown;
    }

    /**
     * Runs the countdown ticks, dialogs, toasts and the switch to login on the thread that created
     * the fragment.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // A reply that arrives after the user has left this screen is dropped.
            if (getActivity() == null) {
                return;
            }
            switch (msg.what) {
                case CHANGE_LOADINGDOT_WHAT:
                    // Decrements before testing: the label shows the seconds left, and at 0 the
                    // original label comes back and the button is enabled again.
                    countdown--;
                    if (countdown > 0) {
                        // Each tick schedules the next one, so the chain stops by itself at 0 or
                        // when removeMessages clears it.
                        CountRegisterFragment.this.mHandler
                                .sendEmptyMessageDelayed(
                                        CHANGE_LOADINGDOT_WHAT, 1000);
                        btResend.setText(String.valueOf(countdown) + "s");
                    } else {
                        btResend.setText(R.string.send_verifycode);
                        btResend.setEnabled(true);
                    }
                    break;
                case REGISTSUCCESS:
                    showRegisterDialog(getActivity().getString(
                            R.string.register_success));
                    break;
                case USERNAMEALREADYUSES:
                    showRegisterDialog(getActivity().getString(
                            R.string.username_has_been_used));
                    break;
                case EMAILALREADYUSED:
                    showRegisterDialog(getActivity().getString(
                            R.string.email_has_been_used));
                    break;
                // Posted from the success dialog's confirm button.
                case REGIST:
                    swichCountLoginFragment();
                    break;
                case ERROR:
                    String message = (String) msg.obj;
                    showToast(message);
                    break;
                case REGISTFAILD:
                    String registInfo = (String) msg.obj;
                    showRegisterDialog(registInfo);
                    break;
                default:
                    break;
            }
        }

        ;

    };

    /**
     * Builds a one-button alert; registInfo is both the text shown and what decides the confirm
     * action.
     */
    private void showRegisterDialog(String registInfo) {
        final CustomsizeDialog customsizeDialog = new CustomsizeDialog(
                getActivity());
        customsizeDialog.setTitle(getActivity().getString(
                R.string.dialog_title_alert));
        customsizeDialog.setContent(registInfo);
        customsizeDialog.setPositiveButton(getActivity()
                .getString(R.string.sure), new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only when the text equals this literal does confirming save userName with an
                // empty password as login info and post REGIST to switch to login; any other text
                // just closes the dialog.
                if (registInfo.equals("注册成功")) {
                    String username = userName;
                    String password = ""; // 把password设置成""
                    SharedUtil.getInstance().writeLoginInfo(username, password); //自动填充用户名和密码
                    mHandler.sendEmptyMessage(REGIST);
                    customsizeDialog.dismiss();
                }
                customsizeDialog.dismiss();
            }
        });
        customsizeDialog.show();
    }
}
