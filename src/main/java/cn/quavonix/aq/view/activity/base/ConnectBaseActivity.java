/*
 * Subclass of BaseActivity that registers its own receiver for the connection-lost action,
 * alongside the one the base class registers, and overrides connectLost and showConnectErrorDialog
 * with its own dialog instance. Its receiver is registered after the base setup in onCreate. It is
 * unregistered before the base teardown in onDestroy.
 */
package cn.quavonix.aq.view.activity.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

import cn.quavonix.aq.R;
import cn.quavonix.aq.customize.CustomsizeDialog;

/**
 * connect broadcast信息
 */
public class ConnectBaseActivity extends BaseActivity {

    /**
     * These fields are separate from BaseActivity's private fields of the same names, so each
     * class manages its own receiver.
     */
    private IntentFilter intentFilter;
    private MyReceiver myReceiver;

    public ConnectBaseActivity() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myReceiver = new MyReceiver();
        intentFilter = new IntentFilter();
        intentFilter.addAction("cn.quavonix.aq.CONNECT_LOST");
        intentFilter.addAction("cn.quavonix.aq.CONNECT_LOST");
        registerReceiver(myReceiver, intentFilter);
    }

    @Override
    protected void onDestroy() {
        // This unregisters this class's receiver first. super.onDestroy then unregisters the base
        // receiver and clears the application's activity reference.
        if (null != myReceiver)
            unregisterReceiver(myReceiver);

        super.onDestroy();
    }

    public class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    @Override
    public void connectLost() {
        Intent i = new Intent("cn.quavonix.aq.CONNECT_LOST");
        sendBroadcast(i);
    }

    /**
     * This is a separate instance from the base class's private error dialog, so the two never
     * share state.
     */
    private CustomsizeDialog connectErrorDialog;

    /**
     * 提示框通知用户连接错误，用户点击确定退出当前界面
     *
     * @param msg : 提示信息
     */
    @Override
    public void showConnectErrorDialog(String msg) {
        if (null == connectErrorDialog) {
            connectErrorDialog = new CustomsizeDialog(this);
            connectErrorDialog.setTitle(getString(R.string.dialog_title_alert));
            connectErrorDialog.setCancelable(false);
        }

        connectErrorDialog.setContent(msg);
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
