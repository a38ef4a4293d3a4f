// Stand-in for the IM SDK's com.yuntongxun.ecsdk.log.LogUtil, writing to android.util.Log;
// not the maker's code.
package com.yuntongxun.ecsdk.log;

import android.util.Log;

public class LogUtil {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
