/*
 * Holds app-wide state on the Application object: a static reference to itself, the last resumed
 * activity and one Volley request queue created in onCreate. It also reads the app's version code,
 * hands out a per-install MQTT client id kept in preferences, and maps a channel function type to
 * its icon.
 */
package cn.quavonix.aq.application;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import cn.quavonix.aq.R;
import cn.quavonix.aq.util.DeviceConstant;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import java.util.UUID;

public class AQApplication extends Application {

    /**
     * Set in onCreate; getInstance returns null before the Application has been created.
     */
    private static AQApplication instance;

    /**
     * The activity resumed last (set by BaseActivity.onResume).
     */
    public Activity mActivity;

    /**
     * The one HTTP queue of the app.
     */
    public RequestQueue mQueue;

    public static AQApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        mQueue = Volley.newRequestQueue(this);
    }

    public int getVersionCode() {
        int versionCode = 0;
        try {
            versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * The MQTT client id of this install: made once and kept in its own preferences file, which
     * logout (SharedUtil.clearGatewayInfo clears "AQProject") does not touch.
     */
    public String getMqttClientId() {
        SharedPreferences sp = getSharedPreferences("AQClient", Context.MODE_PRIVATE);
        String clientId = sp.getString("mqttClientId", null);
        if (clientId == null) {
            // A UUID string has 32 hex digits and four hyphens. Dropping the hyphens and keeping
            // the first 16 digits gives "AQ" plus 16 hex characters, 18 in all.
            clientId = "AQ" + UUID.randomUUID().toString().replace("-", "").substring(0, 16);
            // commit writes synchronously, so the id is stored before it is returned and later
            // calls read the same value.
            sp.edit().putString("mqttClientId", clientId).commit();
        }
        return clientId;
    }

    /**
     * Any function type not listed in the switch falls back to channel_other.
     */
    public static int getChannelDrawableRes(Context context, int functype) {
        switch (functype) {
            case DeviceConstant.FUNCTYPE_SWITCH:
                return R.drawable.channel_switch;
            case DeviceConstant.FUNCTYPE_TEMPERATURE:
                return R.drawable.channel_temperature;
            case DeviceConstant.FUNCTYPE_PH:
                return R.drawable.channel_ph;
            case DeviceConstant.FUNCTYPE_WATERLEVER:
                return R.drawable.channel_water_lever;
            case DeviceConstant.FUNCTYPE_FEEDER:
                return R.drawable.channel_feeder;
            default:
                return R.drawable.channel_other;
        }
    }
}
