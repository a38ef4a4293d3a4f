/*
 * Base activity that gives every screen shared helpers: lifecycle logging, tracking the current
 * resumed activity in the application singleton, replaceable toasts, two reusable loading dialogs,
 * and a connection-error dialog that closes the screen. Toasts go through a Handler: showToast and
 * showLongToast post a message, and handleMessage cancels the previous toast before it shows the
 * new one. The receiver registered in onCreate is unregistered in onDestroy. connectLost
 * broadcasts the same action that receiver listens for. isResume is true only between onResume and
 * onStop.
 */
package cn.quavonix.aq.view.activity.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import cn.quavonix.aq.R;
import cn.quavonix.aq.application.AQApplication;
import cn.quavonix.aq.customize.CustomsizeDialog;
import cn.quavonix.aq.customize.DetailLoadingDialog;

/**
 * acitivity 基类
 */
public class BaseActivity extends AppCompatActivity {

    private IntentFilter intentFilter;
    private MyReceiver myReceiver;
    private Context context;
    private DetailLoadingDialog loadingDialog;
    public final int EXIT = 0;
    private CustomsizeDialog circleDialog;
    private Toast mToast;
    private final int SHOWTOAST = 1;
    private final int SHOWLONGTOAST = 2;

    public boolean isResume = false;

    /**
     * Created without a Looper, so this handler is bound to the thread that constructs the
     * activity, the main thread. Toasts are therefore made and shown there, whichever thread posts
     * the message.
     */
    private Handler mHander = new Handler() {
        public void handleMessage(android.os.Message msg) {
            // msg.obj carries the toast text set by showToast or showLongToast.
            String message = (String) msg.obj;
            // Cancelling the toast that is still visible makes each new message replace it at once
            // rather than wait its turn.
            if (null != mToast) {
                mToast.cancel();
            }
            switch (msg.what) {
                case SHOWTOAST:

                    // The new toast is kept in mToast so the next toast message can cancel it
                    // before showing its own.
                    mToast = Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT);
                    mToast.show();

                    break;

                // Same as the short case, but with the long display duration.
                case SHOWLONGTOAST:
                    mToast = Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG);
                    mToast.show();
                    break;
            }
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The receiver must stay registered until onDestroy, which unregisters it. Registering
        // here without unregistering later would leak the receiver.
        myReceiver = new MyReceiver();
        intentFilter = new IntentFilter();
        intentFilter.addAction("cn.quavonix.aq.CONNECT_LOST");
        intentFilter.addAction("cn.quavonix.aq.CONNECT_LOST");
        registerReceiver(myReceiver, intentFilter);

    }
    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        logW(getClassName() + "onResume!");
        // Records this screen as the application's current activity. onDestroy clears it only if
        // it still points here, so a newer activity that resumed in between is not wiped.
        AQApplication.getInstance().mActivity = this;
        // isResume lets callers tell whether this screen is in the foreground. onStop and
        // onDestroy reset it.
        isResume = true;
        super.onResume();
    }

    @Override
    protected void onStop() {
        logW(getClassName() + "onStop!");
        isResume = false;
        super.onStop();
    }

    @Override
    protected void onStart() {
        logW(getClassName() + "onStart!");
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        logW(getClassName() + "onDestory!");
        isResume = false;
        // The identity check stops a finishing activity from clearing a reference that now belongs
        // to another screen.
        if (AQApplication.getInstance().mActivity == this) {
            AQApplication.getInstance().mActivity = null;
        }
        // myReceiver is null only if onCreate did not reach registration, and unregistering an
        // unregistered receiver throws.
        if (null != myReceiver)
            unregisterReceiver(myReceiver);

        super.onDestroy();
    }

    public class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

        }
    }

    /**
     * toast
     *
     * @param text
     */
    public void showToast(String text) {
        // The handler cancels the previous toast before showing this one, so rapid calls replace
        // the message instead of queueing behind it.
        Message msg = mHander.obtainMessage();
        msg.what = SHOWTOAST;
        msg.obj = text;
        mHander.sendMessage(msg);
    }

    /**
     * long toast
     *
     * @param text
     */
    public void showLongToast(String text) {
        // The long toast drops the current toast right away. The handler's own null check then has
        // nothing left to cancel.
        if (null != mToast) {
            mToast.cancel();
            mToast = null;
        }

        Message msg = mHander.obtainMessage();
        msg.what = SHOWLONGTOAST;
        msg.obj = text;
        mHander.sendMessage(msg);
    }

    /**
     * get class name
     *
     * @return
     */
    public String getClassName() {
        // The simple class name serves both as the log tag and as the prefix of the lifecycle log
        // lines.
        return getClass().getSimpleName();
    }

    /**
     * show loading dialog
     *
     * @param context
     * @param strMessage
     */
    public void showLoadingDialog(Context context, String strMessage) {
        // The dialog is built once and reused, so the context argument only matters on the first
        // call. Later calls ignore it.
        if (loadingDialog == null) {
            loadingDialog = new DetailLoadingDialog(context, R.style.dialog);
            // Touching outside does not close the loading dialog. Only hideLoadingDialog does.
            loadingDialog.setCanceledOnTouchOutside(false);
        }

        loadingDialog.setTitle(strMessage);
        loadingDialog.show();
    }

    public void showLoadingDialog(Context context, int intMessage) {
        if (loadingDialog == null) {
            loadingDialog = new DetailLoadingDialog(context, R.style.dialog);
            loadingDialog.setCanceledOnTouchOutside(false);
        }
        loadingDialog.setTitle(intMessage);
        loadingDialog.show();
    }

    /**
     * hide loading dialog
     */
    public void hideLoadingDialog() {
        if (loadingDialog != null) {
            // dismiss keeps the instance, so the next showLoadingDialog reuses it.
            loadingDialog.dismiss();
        }
    }

    /**
     * change loading dialog
     *
     * @param context
     */
    public void changeLoadingDialog(Context context, String strMessage) {
        // When this creates the dialog, it only sets the title and never shows it. The dialog
        // stays hidden until showLoadingDialog is called.
        if (loadingDialog == null) {
            loadingDialog = new DetailLoadingDialog(context, R.style.dialog);
            loadingDialog.setCanceledOnTouchOutside(false);
        }
        loadingDialog.changeTitle(strMessage);
    }

    public void changeLoadingDialog(Context context, int message) {
        if (loadingDialog == null) {
            loadingDialog = new DetailLoadingDialog(context, R.style.dialog);
            loadingDialog.setCanceledOnTouchOutside(false);
        }
        loadingDialog.changeTitle(message);
    }

    /**
     * activity pop
     */
    public void exit() {
        this.finish();
        // overridePendingTransition must run right after finish for the fade animations to replace
        // the default exit transition.
        overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
    }

    /**
     * circle dialog
     */
    public void loadingDialog() {
        // circleDialog is shared with the two-argument loadingDialog. Whichever runs first decides
        // its context.
        if (null == circleDialog) {
            circleDialog = new CustomsizeDialog(this);
            circleDialog.setCanceledOnTouchOutside(false);
        }

        // Passing null text and background resets anything left over from an earlier call that set
        // text.
        circleDialog.setLoadingText(null);
        circleDialog.setBackGround(null);

        circleDialog.show();
    }

    /**
     * circle dialog
     */
    public void loadingDialog(Context context, String text) {
        if (null == circleDialog) {
            circleDialog = new CustomsizeDialog(context);
            circleDialog.setCanceledOnTouchOutside(false);
        }

        circleDialog.setLoadingText(text);
        circleDialog.setBackGround(null);

        circleDialog.show();
    }

    /**
     * dismiss circle dialog
     */
    public void hideloadingDialog() {
        if (null != circleDialog)
            circleDialog.dismiss();
    }

    /**
     * if dialog showing
     *
     * @return
     */
    public boolean isDialogShowing() {
        // This reports only circleDialog. The title-based loading dialog is not checked.
        if (null != circleDialog) {
            return circleDialog.isShowing();
        } else {
            return false;
        }
    }

    /*
     * 捕捉菜单键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 屏蔽菜单键
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            // Returning true consumes the menu key so no options menu opens.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * logv
     *
     * @param msg
     */
    public void logV(String msg) {
        Log.v(getClassName(), msg);
    }


    /**
     * logw
     *
     * @param msg
     */
    public void logW(String msg) {
        Log.w(getClassName(), msg);
    }

    /**
     * dialog context
     *
     * @param context
     */
    public void setBaseDialogContext(Context context) {
        this.context = context;
    }

    /**
     * 发出链接丢失广播
     */
    public void connectLost() {
        // The action matches the filter registered in onCreate, so every live activity that
        // registered it receives this broadcast.
        Intent i = new Intent("cn.quavonix.aq.CONNECT_LOST");
        sendBroadcast(i);
    }

    private CustomsizeDialog connectErrorDialog;

    /**
     * 提示框通知用户连接错误，用户点击确定退出当前界面
     *
     * @param msg : 提示信息
     */
    public void showConnectErrorDialog(String msg) {
        // Built once. Not cancelable means the back key cannot close it, so only the confirm
        // button does.
        if (null == connectErrorDialog) {
            connectErrorDialog = new CustomsizeDialog(this);
            connectErrorDialog.setTitle(getString(R.string.dialog_title_alert));
            connectErrorDialog.setCancelable(false);
        }

        connectErrorDialog.setContent(msg);
        // The listener is set again on each call. Confirming dismisses the dialog and then
        // finishes the activity through exit.
        connectErrorDialog.setPositiveButton(getString(R.string.sure), new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                connectErrorDialog.dismiss();
                exit();
            }
        });
        connectErrorDialog.show();
    }

}
