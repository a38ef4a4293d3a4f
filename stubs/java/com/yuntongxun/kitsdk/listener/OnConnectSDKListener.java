// Stand-in for the IM kit's com.yuntongxun.kitsdk.listener.OnConnectSDKListener (login callbacks);
// not the maker's code.
package com.yuntongxun.kitsdk.listener;

import com.yuntongxun.ecsdk.ECDevice;
import com.yuntongxun.ecsdk.ECError;

public interface OnConnectSDKListener {
    void onDisconnect(ECError error);

    void onConnect();

    void onConnectState(ECDevice.ECConnectState state, ECError error);
}
