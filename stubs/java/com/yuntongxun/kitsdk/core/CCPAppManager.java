// Stand-in for the IM kit's com.yuntongxun.kitsdk.core.CCPAppManager (holds the application context);
// not the maker's code. The kit's screens hand it their application context when they start.
package com.yuntongxun.kitsdk.core;

import android.content.Context;

public class CCPAppManager {
    private static Context context;

    public static Context getContext() {
        return context;
    }

    public static void setContext(Context appContext) {
        context = appContext;
    }
}
