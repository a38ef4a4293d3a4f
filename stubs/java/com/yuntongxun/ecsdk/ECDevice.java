// Stand-in for the IM SDK's com.yuntongxun.ecsdk.ECDevice (only the connection states the app reads);
// not the maker's code.
package com.yuntongxun.ecsdk;

public class ECDevice {

    public enum ECConnectState {
        CONNECT_FAILED, CONNECT_SUCCESS
    }
}
