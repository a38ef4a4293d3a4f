/*
 * Connectivity checks and a Wi-Fi prompt, offered through a lazily created singleton that holds no
 * state. Both checks read the active network from ConnectivityManager. setNetworkMethod shows a
 * two-button dialog whose OK button opens the system Wi-Fi settings.
 */
package cn.quavonix.aq.util;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.view.View;

import cn.quavonix.aq.R;
import cn.quavonix.aq.customize.CustomsizeDialog;

public class NetworkTool {

    private NetworkTool() {
    }

    public static NetworkTool getInstance() {
        return NetworkToolInstance.networkTool;
    }

    /**
     * Holder idiom: the single instance is created on the first getInstance call.
     */
    private static class NetworkToolInstance {
        private static NetworkTool networkTool = new NetworkTool();
    }

    /**
     * True when any network is connected.
     */
    public boolean isOpenNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // This is null when no network is active, as in airplane mode, which then yields false.
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * True when the connected network is Wi-Fi.
     */
    public boolean isWifiConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // A connected mobile-data network gives false, since only TYPE_WIFI passes.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * Asks the user to connect to Wi-Fi, and opens the Wi-Fi settings on OK.
     */
    public void setNetworkMethod(final Context context) {
        final CustomsizeDialog dialog = new CustomsizeDialog(context);
        dialog.setTitle(context.getString(R.string.dialog_title_alert));
        dialog.setContent(context.getString(R.string.wifi_not_connected));
        dialog.setPositiveButton(context.getString(R.string.sure), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing before leaving for settings keeps the dialog from being shown again
                // when the user returns.
                dialog.dismiss();
                context.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
            }
        });
        dialog.setNegativeButton(context.getString(R.string.cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel only closes the dialog and opens nothing.
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
