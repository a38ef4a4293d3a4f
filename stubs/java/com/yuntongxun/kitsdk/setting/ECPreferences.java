// Stand-in for the IM kit's com.yuntongxun.kitsdk.setting.ECPreferences (the kit's settings file);
// not the maker's code.
package com.yuntongxun.kitsdk.setting;

import android.content.Context;
import android.content.SharedPreferences;

import com.yuntongxun.kitsdk.core.CCPAppManager;

public class ECPreferences {

    public static SharedPreferences getSharedPreferences() {
        return CCPAppManager.getContext().getSharedPreferences("ECPreferences", Context.MODE_PRIVATE);
    }
}
