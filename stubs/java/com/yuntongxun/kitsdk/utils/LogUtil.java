// Stand-in for the IM kit's com.yuntongxun.kitsdk.utils.LogUtil, writing to android.util.Log;
// not the maker's code.
package com.yuntongxun.kitsdk.utils;

import android.util.Log;

public class LogUtil {

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static String getLogUtilsTag(Class<?> cls) {
        return "ECKit." + cls.getSimpleName();
    }
}
