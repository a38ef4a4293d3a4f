// Stand-in for the IM kit's com.yuntongxun.kitsdk.beans.ECAuthParameters (login parameters);
// not the maker's code.
package com.yuntongxun.kitsdk.beans;

import com.yuntongxun.ecsdk.ECInitParams;

public class ECAuthParameters {
    private String appKey;
    private String userId;
    private String appToken;
    private ECInitParams.LoginMode loginMode;
    private ECInitParams.LoginAuthType loginType;

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }

    public void setAppToken(String appToken) {
        this.appToken = appToken;
    }

    public void setLoginMode(ECInitParams.LoginMode loginMode) {
        this.loginMode = loginMode;
    }

    public void setLoginType(ECInitParams.LoginAuthType loginType) {
        this.loginType = loginType;
    }
}
