/*
 * Second step of password recovery, where the user enters a new password and a verification code,
 * with a 60-second countdown on the resend button. The user name comes in through setUserName, and
 * the expected code through setVerification_code or from a resend reply parsed in
 * onNetworkInteractOver. Network results are passed to mHandler, which switches to the login
 * fragment after a successful reset, shows error text, and runs the countdown one tick per second
 * until the resend button is enabled again.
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
import cn.quavonix.aq.util.EditTextCheckUtil;
import cn.quavonix.aq.util.INetworkInteractUtil;
import cn.quavonix.aq.util.NetworkInteractUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class CountFindPasswordFragment extends BaseFragment implements INetworkInteractUtil {
    /**
     * Message code for one countdown tick; each tick schedules the next one a second later.
     */
    private static final int CHANGE_LOADINGDOT_WHAT = 100001;
    private NetworkInteractUtil networkInteractUtil;
    private EditText etPassword;
    private EditText etVerify;
    private Button btNext;
    private final int ERROR = 2;
    /**
     * PASSWORDNONE and PASSWORDNUMLESS are matched against the result of
     * EditTextCheckUtil.checkPassword.
     */
    private final int PASSWORDNONE = -11;
    private final int PASSWORDNUMLESS = -12;
    /**
     * Used both as the server's success code and as the message code that opens the login screen.
     */
    private final int RESETSUCCESS = 0;
    private View view;
    private String code;
    private Button btResend;
    private String userName;
    private Toolbar toolbar;
    /**
     * Expected code, compared locally against the user's input before resetPassword is sent.
     */
    private int verification_code;
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {

                // Restarts the countdown at 60 with the button disabled; the first tick runs at
                // once, so the label shows 59s straight away.
                case R.id.bt_resend:
                    if (userName != null) {
                        networkInteractUtil.findPasswordVerify(userName);
                        btResend.setEnabled(false);
                        countdown = 60;
                        mHandler.sendEmptyMessage(CHANGE_LOADINGDOT_WHAT);
                    } else {
                        showToast(getString(R.string.username_can_not_empty));
                    }
                    break;

                // Checks run in order and each failure shows a toast and breaks, so resetPassword
                // is sent only when every check passes.
                case R.id.bt_next:
                    String password = etPassword.getText().toString().trim();
                    int ret = EditTextCheckUtil.checkPassword(password);
                    String verifyCodeStr = etVerify.getText().toString();
                    if (ret == PASSWORDNONE) {
                        showToast(getString(R.string.password_can_not_empty));
                        break;
                    }
                    if (ret == PASSWORDNUMLESS) {
                        showToast(getString(R.string.password_length_can_not_below_six));
                        break;
                    }
                    if (TextUtils.isEmpty(verifyCodeStr)) {
                        showToast(getString(R.string.verifycode_can_not_empty));
                        break;
                    }
                    try {
                        // Non-numeric input throws NumberFormatException, which is caught below
                        // and reported as a wrong code. The code field is not trimmed, so
                        // surrounding spaces also fail here.
                        int verifyCode = Integer.valueOf(verifyCodeStr);
                        if (verifyCode != verification_code) {
                            showToast(getString(R.string.verifycode_wrong));
                            break;
                        }
                    } catch (Exception e) {
                        showToast(getString(R.string.verifycode_wrong));
                        break;
                    }
                    networkInteractUtil.resetPassword(userName, password, verifyCodeStr);
                    break;

                default:
                    break;
            }
        }

    };
    /**
     * Seconds left before resend is allowed again; reset to 60 on each resend.
     */
    private int countdown = 60;
    private View.OnClickListener onNavigationClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            getActivity().onBackPressed();
        }
    };
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // A reply that arrives after the user has left this screen is dropped.
            if (getActivity() == null) {
                return;
            }
            switch (msg.what) {
                case RESETSUCCESS:
                    swichCountLoginFragment();
                    break;
                case CHANGE_LOADINGDOT_WHAT:
                    // Decrements, then either shows the seconds and schedules the next tick or
                    // restores the label. For example, 2 becomes 1, shows "1s" and schedules
                    // another tick; on that tick 1 becomes 0, the send label returns and the
                    // button is enabled.
                    countdown--;
                    if(countdown > 0){
                        mHandler.sendEmptyMessageDelayed(CHANGE_LOADINGDOT_WHAT, 1000);
                        btResend.setText(String.valueOf(countdown)+"s");
                    }else{
                        btResend.setText(R.string.send_verifycode);
                        btResend.setEnabled(true);
                    }
                    break;
                case ERROR:
                    // obj is the object from the network reply and must be a String.
                    String message = (String) msg.obj;
                    showToast(message);
                    break;
                default:
                    break;
            }
        }
    };

    private void assignViews(View view) {
        etPassword = (EditText) view.findViewById(R.id.et_newpwd);
        etVerify = (EditText) view.findViewById(R.id.et_verify);
        btNext = (Button) view.findViewById(R.id.bt_next);
        btResend = (Button) view.findViewById(R.id.bt_resend);
        // The button starts disabled because the countdown begins as soon as the views are
        // assigned.
        btResend.setEnabled(false);
        btResend.setOnClickListener(mOnClickListener);

        //开始倒计时
        mHandler.sendEmptyMessage(CHANGE_LOADINGDOT_WHAT);
    }


    private void setListener() {
        btNext.setOnClickListener(mOnClickListener);
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }


    public int getCountdown() {
        return countdown;
    }

    public void setCountdown(int countdown) {
        this.countdown = countdown;
    }
    public int getVerification_code() {
        return verification_code;
    }

    public void setVerification_code(int verification_code) {
        this.verification_code = verification_code;
    }

    /**
     * Replaces the content with a new instance of this fragment and adds it to the back stack, so
     * Back returns to the previous screen.
     */
    private void switchToFindPasswordFragment() {
        CountFindPasswordFragment fragment = new CountFindPasswordFragment();
        FragmentManager fm = getFragmentManager();
        FragmentTransaction tx = fm.beginTransaction();
        tx.replace(R.id.ll_content, fragment, "findpd");
        tx.addToBackStack(null);
        tx.commit();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_findpassword, container, false);
        // Uses the host activity's toolbar, so the activity layout must contain R.id.toolbar.
        setBar();
        // This fragment receives the request results through its INetworkInteractUtil callbacks.
        networkInteractUtil = new NetworkInteractUtil(this);
        assignViews(view);
        setListener();
        return view;
    }

    @Override
    public void onDestroyView() {
        // Drops pending ticks so that no tick touches btResend after its view is gone.
        mHandler.removeMessages(CHANGE_LOADINGDOT_WHAT);
        super.onDestroyView();
    }

    private void setBar() {
        toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.toolbar_back);
        toolbar.setTitle(getString(R.string.title_findpd));
        toolbar.setNavigationOnClickListener(onNavigationClickListener);

    }

    public void swichCountLoginFragment() {
        FragmentManager fm = getFragmentManager();
        // Reuses the fragment already registered under "countlogin" if there is one; the
        // transaction is not added to the back stack.
        CountLoginFragment fragment = (CountLoginFragment)fm.findFragmentByTag("countlogin");
        if(fragment == null) {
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
        // The flag tells which request replied: the password reset or the code resend.
        if (flag.equals("RESETPASSWORD")) {
            switch (ret) {
                case RESETSUCCESS:
                    // Goes through mHandler so the fragment transaction runs on the handler's
                    // thread and is skipped once the fragment is detached.
                    mHandler.sendEmptyMessage(RESETSUCCESS);
                    break;
                default:
                    Message msg = mHandler.obtainMessage();
                    msg.what = ERROR;
                    msg.obj = object;
                    mHandler.sendMessage(msg);
                    break;
            }
        } else if (flag.equals("FINDPASSWORDVERIFY")) {
            switch (ret) {
                case 0:
                    try {
                        // A successful resend reply is parsed as JSON and its verification_code
                        // replaces the expected code; if parsing fails, the error is logged and
                        // the old code stays.
                        JSONObject jsonObject = new JSONObject((String) object);
                        verification_code = jsonObject.getInt("verification_code");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    Message msg = mHandler.obtainMessage();
                    msg.what = ERROR;
                    msg.obj = object;
                    mHandler.sendMessage(msg);
                    break;
            }
        }
    }

}
