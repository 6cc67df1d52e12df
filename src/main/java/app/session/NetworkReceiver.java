/*
 * Turns each connectivity broadcast into a NetworkType by asking ConnectivityManager for the
 * currently active network, ignoring the intent's extras, and hands the result to
 * SystemEvents.sendNetworkType.
 */
package app.session;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import pro.userx.server.model.request.NetworkType;

/**
 * Reports the active network type on every connectivity change.
 */
public class NetworkReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            final ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            final NetworkInfo info = cm.getActiveNetworkInfo();

            final NetworkType type;
            // No active network and an active network that is not connected both count as NONE.
            if (info == null || !info.isConnected()) {
                type = NetworkType.NONE;
            } else if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                type = NetworkType.WIFI;
            } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                type = NetworkType.MOBILE;
            } else {
                // Connected types other than Wi-Fi and mobile, for example TYPE_ETHERNET, report
                // OTHER.
                type = NetworkType.OTHER;
            }
            SystemEvents.sendNetworkType(type);
        } catch (Throwable th) {
            UserXLog.debugException("NetworkReceiver", th);
        }
    }
}
