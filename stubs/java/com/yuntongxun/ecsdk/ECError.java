// Stand-in for the IM SDK's com.yuntongxun.ecsdk.ECError (an error code handed to listeners);
// not the maker's code.
package com.yuntongxun.ecsdk;

public class ECError {
    public int errorCode;

    public ECError(int errorCode) {
        this.errorCode = errorCode;
    }
}
