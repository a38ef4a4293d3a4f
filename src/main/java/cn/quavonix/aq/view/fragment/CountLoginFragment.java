/*
 * Shows the account login screen inside a host activity that supplies the toolbar and the
 * R.id.ll_content container. onCreateView inflates the form, wires the clicks and the toolbar back
 * arrow, and builds the network helper. onResume refills the username from the saved login info.
 * Pressing login checks the trimmed fields, shows a loading dialog and starts the request. The
 * result comes back through onNetworkInteractOver, which only posts messages to mHandler; the
 * handler hides the dialog and then either shakes the fields and shows an error toast or finishes
 * the activity.
 */
package cn.quavonix.aq.view.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.quavonix.aq.R;
import cn.quavonix.aq.util.INetworkInteractUtil;
import cn.quavonix.aq.util.NetworkInteractUtil;
import cn.quavonix.aq.util.SharedUtil;
import cn.quavonix.aq.util.SystemConstant;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

import org.json.JSONException;
import org.json.JSONObject;

public class CountLoginFragment extends BaseFragment implements
        INetworkInteractUtil {
    private ImageView ivBanner;
    private EditText etUsername;
    private EditText etPassword;
    private Button btLogin;
    private TextView tvFindpassword;
    private TextView tvRegister;
    private View view;
    private Toolbar toolbar;

    /**
     * Result code the host activity gets when the user leaves through the toolbar back arrow.
     */
    private final int CANCEL = -1;

    /**
     * The back arrow closes the whole host activity with the CANCEL result and a fade, instead of
     * popping a fragment.
     */
    private View.OnClickListener onNavigationClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            getActivity().setResult(CANCEL);
            getActivity().finish();
            // overridePendingTransition applies to the finish just requested, so it has to come
            // after finish().
            getActivity().overridePendingTransition(R.anim.abc_fade_in,
                    R.anim.abc_fade_out);

        }
    };

    /**
     * Caches the form views from the inflated layout; must run before setListener, which uses
     * btLogin, tvFindpassword and tvRegister.
     */
    private void assignViews(View view) {
        ivBanner = (ImageView) view.findViewById(R.id.iv_banner);
        etUsername = (EditText) view.findViewById(R.id.et_username);
        etPassword = (EditText) view.findViewById(R.id.et_password);
        btLogin = (Button) view.findViewById(R.id.bt_login);
        tvFindpassword = (TextView) view.findViewById(R.id.tv_findpassword);
        tvRegister = (TextView) view.findViewById(R.id.tv_register);
    }

    private void setListener() {
        btLogin.setOnClickListener(mOnClickListener);
        tvFindpassword.setOnClickListener(mOnClickListener);
        tvRegister.setOnClickListener(mOnClickListener);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Kept in a field because mHandler later finds the input fields through it to shake them.
        view = inflater.inflate(R.layout.fragment_countlogin, container, false);
        assignViews(view);
        setListener();
        setBar();
        // The helper gets this fragment as its INetworkInteractUtil callback target; login()
        // depends on it, and it is built here before any click can reach login().
        interactUtil = new NetworkInteractUtil(this);
        return view;
    }

    private void assignData() {
        // Fills in the username from the stored login info; if the stored JSON has no "username",
        // the JSONException is caught and printed and the field keeps its current text.
        JSONObject data = SharedUtil.getInstance().readLoginInfo();
        try {
            String username = data.getString("username");
            etUsername.setText(username);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void setBar() {
        // The toolbar belongs to the host activity, not to this fragment's layout, so the host
        // must contain R.id.toolbar; this fragment also installs it as the support action bar.
        toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.toolbar_back);
        toolbar.setTitle(getString(R.string.title_login));
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(onNavigationClickListener);
    }

    @Override
    public void onResume() {
        // Runs on every resume, so a username saved by the register screen shows up when this form
        // comes back.
        assignData();
        super.onResume();
    }

    private void switchToVerifyFragment(int flag) {
        // The flag tells CountVerifyFragment which flow to run: 2 from the find-password link, 1
        // from the register link. The back stack entry lets Back return to this form.
        CountVerifyFragment fragment = new CountVerifyFragment();
        fragment.setFlag(flag);
        FragmentManager fm = getFragmentManager();
        FragmentTransaction tx = fm.beginTransaction();
        tx.replace(R.id.ll_content, fragment, "registerverify");
        tx.addToBackStack(null);
        tx.commit();
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Dispatches by view id; any other id is ignored.
            switch (v.getId()) {
                case R.id.tv_findpassword:
                    switchToVerifyFragment(2);
                    break;
                case R.id.bt_login:
                    login();
                    break;
                case R.id.tv_register:
                    switchToVerifyFragment(1);
                    break;
                default:
                    break;

            }
        }
    };

    private void switchToFindPasswordFragment() {
        // Swaps in CountFindPasswordFragment under the tag "findpd", with a back stack entry like
        // the verify flow.
        CountFindPasswordFragment fragment = new CountFindPasswordFragment();
        FragmentManager fm = getFragmentManager();
        FragmentTransaction tx = fm.beginTransaction();
        tx.replace(R.id.ll_content, fragment, "findpd");
        tx.addToBackStack(null);
        tx.commit();
    }

    private void login() {
        System.out.println("login");
        // Both fields are trimmed, so input of only spaces counts as empty in checkLogin.
        String username = etUsername.getText().toString().trim();
        String password = etPassword.getText().toString().trim();
        if (checkLogin(username, password)) {
            // The dialog is hidden only when mHandler handles message 0 or 1.
            showLoadingDialog(getActivity());
            interactUtil.login(username, password, true);
        }
    }

    /**
     * Returns true only when both strings are non-empty. The username is checked first, so if both
     * are empty only the username message appears.
     */
    private boolean checkLogin(String username, String password) {
        boolean ret = false;
        if (username.equals("")) {
            logv(Tag, "用户名不能为空！");
            showToast(getActivity().getString(R.string.username_can_not_empty));
        } else if (password.equals("")) {
            logv(Tag, "密码不能为空！");
            showToast(getActivity().getString(R.string.password_can_not_empty));
        } else {
            ret = true;
        }
        return ret;
    }

    @Override
    public void onNetworkInteractAllOver(int ret) {

    }

    /**
     * A Handler built with no Looper argument binds to the thread that creates the fragment, so
     * callbacks that arrive on another thread reach the views through it. what 0 means failure,
     * with obj a String message or null; what 1 means success.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 0:
                    hideLoadingDialog();
                    // Shakes both input fields with the YoYo animation library to mark the failed
                    // attempt.
                    YoYo.with(Techniques.Shake).playOn(
                            view.findViewById(R.id.et_username));
                    YoYo.with(Techniques.Shake).playOn(
                            view.findViewById(R.id.et_password));
                    // Shows the message passed from the network result if there is one, else the
                    // generic wrong-username-or-password text.
                    if (msg.obj != null) {
                        String message = (String) msg.obj;
                        showToast(message);
                    } else {
                        showToast(getActivity().getString(
                                R.string.login_error_misuser_mispwd));
                    }
                    break;
                case 1:
                    hideLoadingDialog();
                    // Success closes the whole host activity; unlike the back arrow, no result
                    // code is set.
                    getActivity().finish();
                    getActivity().overridePendingTransition(R.anim.fade_in,
                            R.anim.fade_out);
                    break;
                default:
                    break;
            }
        }

        ;
    };

    private NetworkInteractUtil interactUtil;
    private String Tag = "CountLoginFragment";

    @Override
    public void onNetworkInteractOver(int ret, String flag, Object object) {
        // Any non-zero LOGIN ret counts as failure: the global SystemConstant.loginStatus is reset
        // to 0 and the callback object is passed on as the toast text. A successful HEADICON reply
        // also finishes the activity; other flags and a failed HEADICON are ignored.
        if (flag.equals("LOGIN")) {
            if (ret != 0) {
                SystemConstant.loginStatus = 0;
                Message msg = mHandler.obtainMessage();
                msg.obj = object;
                msg.what = 0;
                mHandler.sendMessage(msg);
            } else if (ret == 0) {
                mHandler.sendEmptyMessage(1);
            }
        } else if (flag.equals("HEADICON")) {
            if (ret == 0) {
                mHandler.sendEmptyMessage(1);
            }
        }
    }
}
