/*
 * Collects a phone number and asks the server to send a verification code, either for registration
 * or for a password reset, depending on `flag`. The number is checked locally and then sent
 * through `NetworkInteractUtil`, with this fragment as its callback. `onNetworkInteractOver` turns
 * each reply into a `Message` for `mHandler`, so the toasts and fragment switches happen in
 * `handleMessage`. On success or throttling, the stored `verification_code` and the typed number
 * go to a registration or password-reset fragment placed on the back stack. `setFlag` must be
 * called before the user taps next; with the default 0 the tap sends nothing.
 */
package cn.quavonix.aq.view.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.quavonix.aq.R;
import cn.quavonix.aq.util.EditTextCheckUtil;
import cn.quavonix.aq.util.INetworkInteractUtil;
import cn.quavonix.aq.util.NetworkInteractUtil;
import cn.quavonix.aq.view.activity.CountActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class CountVerifyFragment extends BaseFragment implements INetworkInteractUtil {
    /**
     * Codes posted to `mHandler`. Both success codes are 0, so the handler cannot tell them apart,
     * and `switchToRegisterFragment` relies on `flag` to pick the target screen.
     */
    private final int REGISTVERIFYSUCCESS = 0;
    private final int FINDPASSWORDVERIFYSUCCESS = 0;
    private final int USERNAMEALREADYUSES = -1;
    private final int REGISTVERIFYWAIT = -2;
    private final int REGISTVERIFYFAILD = -3;
    private final int USERHASNOTREGISTER = -4;
    private final int ERROR = 2;
    /**
     * `REGIST` and `FINDPASSWORD` are the accepted values of `flag`. `ERROR` has the same value,
     * 2, as `FINDPASSWORD`.
     */
    private final int REGIST = 1;
    private final int FINDPASSWORD = 2;
    private View view;
    private EditText etNum;
    private Button btNext;
    private TextView tvLocal;
    private NetworkInteractUtil networkInteractUtil;
    /**
     * Filled from the server reply when a code is sent, and handed to the next fragment; it starts
     * at 0.
     */
    private int verification_code;
    private CountActivity mActivity;
    private int flag = 0;
    private Toolbar toolbar;

    public CountVerifyFragment() {

    }

    /**
     * 1 selects registration and 2 selects password reset; any other value makes the next button
     * do nothing after validation.
     */
    public void setFlag(int flag) {
        this.flag = flag;
    }

    private View.OnClickListener onNavigationClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Goes back through the activity, so a fragment on the back stack is popped the same
            // way as with the system back key.
            getActivity().onBackPressed();
        }
    };

    private void assignViews(View view) {
        etNum = (EditText) view.findViewById(R.id.et_num);
        btNext = (Button) view.findViewById(R.id.bt_next);
        btNext.setOnClickListener(mBtnOnClickListener);
        tvLocal = (TextView) view.findViewById(R.id.tv_local);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_countregister_verify, container, false);
        // Registers this fragment as the listener for network results; `mActivity` needs the host
        // to be a `CountActivity`, or the cast throws.
        networkInteractUtil = new NetworkInteractUtil(this);
        mActivity = (CountActivity) getActivity();
        assignViews(view);
        setBar();
        return view;
    }

    private void setBar() {
        // The toolbar belongs to the activity, so each time this view is created its icon, title
        // and navigation listener are replaced.
        toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.toolbar_back);
        toolbar.setTitle(mActivity.getString(R.string.verify_telno));
        toolbar.setNavigationOnClickListener(onNavigationClickListener);
    }

    private View.OnClickListener mBtnOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.bt_next:
                    String num = etNum.getText().toString().trim();
                    // When the number fails `checkTelNo`, this listener sends no request.
                    if (EditTextCheckUtil.checkTelNo(num)) {
                        if (flag == REGIST) {
                            networkInteractUtil.registVerify(num);
                        } else if (flag == FINDPASSWORD) {
                            networkInteractUtil.findPasswordVerify(num);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    public void swichCountLoginFragment() {
        // Reuses a login fragment already registered under the tag "countlogin" if there is one,
        // otherwise creates a new one.
        FragmentManager fm = getFragmentManager();
        CountLoginFragment fragment = (CountLoginFragment) fm.findFragmentByTag("countlogin");
        if (fragment == null) {
            System.out.println("create");
            fragment = new CountLoginFragment();
        }

        FragmentTransaction tx = fm.beginTransaction();
        // No `addToBackStack`, so back does not return to this screen after the replace.
        tx.replace(R.id.ll_content, fragment, "countlogin");
        tx.commit();
    }

    @Override
    public void onNetworkInteractAllOver(int ret) {
    }

    @Override
    public void onNetworkInteractOver(int ret, String flag, Object obj) {
        // Here `flag` is the parameter naming the request, not the field; the reply code `ret` is
        // then mapped separately for each of the two requests.
        if (flag.equals("REGISTVERIFY")) {
            switch (ret) {
                case 0://注册:发送验证码成功
                    try {
                        // `obj` must be a JSON string. If parsing fails, `verification_code` keeps
                        // its previous value and success is still posted.
                        JSONObject OBJ = new JSONObject((String) obj);
                        verification_code = OBJ.getInt("verification_code");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    mHandler.sendEmptyMessage(REGISTVERIFYSUCCESS);
                    break;
                case 1://注册:验证失败
                    // `obj` carries the server's message, which the handler shows as a toast.
                    Message msgs = mHandler.obtainMessage();
                    msgs.obj = obj;
                    msgs.what = USERNAMEALREADYUSES;
                    mHandler.sendMessage(msgs);
                    break;
                case 2://注册：发送验证码过于频繁
                    mHandler.sendEmptyMessage(REGISTVERIFYWAIT);
                    break;
                default://注册：失败
                    Message msg = mHandler.obtainMessage();
                    msg.what = REGISTVERIFYFAILD;
                    msg.obj = obj;
                    mHandler.sendMessage(msg);
                    break;
            }
        } else if (flag.equals("FINDPASSWORDVERIFY")) {
            switch (ret) {
                case 0://重置：发送验证码成功
                    try {
                        JSONObject OBJ = new JSONObject((String) obj);
                        verification_code = OBJ.getInt("verification_code");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    mHandler.sendEmptyMessage(FINDPASSWORDVERIFYSUCCESS);
                    break;
                case 1://重置：没有注册
                    Message msg1 = mHandler.obtainMessage();
                    // A reset for an unregistered number is posted as `REGISTVERIFYFAILD`, so its
                    // `obj` text is shown as a toast.
                    msg1.what = REGISTVERIFYFAILD;
                    msg1.obj = obj;
                    mHandler.sendMessage(msg1);
                    break;
                case 2://重置：发送验证码过于频繁
                    // Throttling is reported with the same code for both requests.
                    mHandler.sendEmptyMessage(REGISTVERIFYWAIT);
                    break;
                default://重置：失败
                    Message obtain = mHandler.obtainMessage();
                    obtain.what = REGISTVERIFYFAILD;
                    obtain.obj = obj;
                    mHandler.sendMessage(obtain);
                    break;
            }
        }

    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // A reply that arrives after the user has left this screen is dropped.
            if (getActivity() == null) {
                return;
            }
            switch (msg.what) {
                // also covers FINDPASSWORDVERIFYSUCCESS, which has the same value
                case REGISTVERIFYSUCCESS:
                    // Shows the toast, then moves on to the code-entry screen for the current
                    // `flag`.
                    showToast(getActivity().getString(R.string.verifycode_send_success));
                    switchToRegisterFragment();
                    break;
                case USERNAMEALREADYUSES:
                    // `msg.obj` is cast to `String`; a non-string object would throw here.
                    String str = (String) msg.obj;
                    showToast(str);
                    break;
                case REGIST:
                    getActivity().onBackPressed();
                    break;
                case ERROR:
                    String s = (String) msg.obj;
                    showToast(s);
                    break;
                case REGISTVERIFYWAIT:
                    // When throttled, the code-entry screen still opens, without a toast, using
                    // whatever `verification_code` is already stored.
                    switchToRegisterFragment();
                    break;
                case REGISTVERIFYFAILD:
                    String s1 = (String) msg.obj;
                    showToast(s1);
                    break;
                case USERHASNOTREGISTER:
                    break;
            }

        }
    };

    //flag 1:注册 2:找回密码
    private void switchToRegisterFragment() {
        // An existing fragment found by tag gets the new number and code but keeps its current
        // countdown; only a new one starts at 60.
        FragmentManager fm = getFragmentManager();
        if (flag == 1) {
            CountRegisterFragment fragment = (CountRegisterFragment) fm.findFragmentByTag("register");
            if (fragment == null) {
                fragment = new CountRegisterFragment();
                fragment.setUserName(etNum.getText().toString().trim());
                fragment.setVerification_code(verification_code);
                fragment.setCountdown(60);
            } else {
                fragment.setUserName(etNum.getText().toString().trim());
                fragment.setVerification_code(verification_code);
            }
            FragmentTransaction tx = fm.beginTransaction();
            tx.replace(R.id.ll_content, fragment, "register");
            // On the back stack, so pressing back from the code-entry screen returns here.
            tx.addToBackStack(null);
            tx.commit();
        } else if (flag == 2) {
            CountFindPasswordFragment fragment = (CountFindPasswordFragment) fm.findFragmentByTag("findpd");
            if (fragment == null) {
                fragment = new CountFindPasswordFragment();
                fragment.setUserName(etNum.getText().toString().trim());
                fragment.setVerification_code(verification_code);
                fragment.setCountdown(60);
            } else {
                fragment.setUserName(etNum.getText().toString().trim());
                fragment.setVerification_code(verification_code);
            }
            FragmentTransaction tx = fm.beginTransaction();
            // The password-reset screen uses the tag "findpd" and the same reuse rule as
            // registration.
            tx.replace(R.id.ll_content, fragment, "findpd");
            tx.addToBackStack(null);
            tx.commit();
        }
    }

    @Override
    public void onResume() {

        // Adds nothing beyond the base class.
        super.onResume();
    }
}
