// Stand-in for the IM SDK's com.yuntongxun.ecsdk.ECInitParams (the login options the app sets);
// not the maker's code.
package com.yuntongxun.ecsdk;

public class ECInitParams {

    public enum LoginMode {
        FORCE_LOGIN
    }

    public enum LoginAuthType {
        NORMAL_AUTH
    }
}
