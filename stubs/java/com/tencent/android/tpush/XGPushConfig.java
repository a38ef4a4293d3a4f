// Stand-in for the push SDK's XGPushConfig (the phone push service cannot be had here); not the
// maker's code. It hands out one device token per install, made once and kept in preferences.
package com.tencent.android.tpush;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class XGPushConfig {

    public static String getToken(Context context) {
        SharedPreferences sp = context.getSharedPreferences("XGPushConfig", Context.MODE_PRIVATE);
        String token = sp.getString("token", null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString("token", token).commit();
        }
        return token;
    }
}
