/*
 * Reports network state from ConnectivityManager's active network: isConnected requires a
 * connected active network, while isWifiConnected checks only that network's type.
 */
package app.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.text.DecimalFormat;

public class NetworkUtils {
    private static DecimalFormat df = new DecimalFormat("#.##");

    public static boolean isConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (cm != null) {
            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            // Both isConnected() and a CONNECTED state are required.
            if (netInfo != null && netInfo.isConnected() && netInfo.getState() == NetworkInfo.State.CONNECTED) {
                return true;
            }
        }
        return false;
    }

    public static boolean isWifiConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info;

        if (connectivityManager != null) {
            info = connectivityManager.getActiveNetworkInfo();
        } else {
            return false;
        }

        // Connection state is not checked here, only that the active network is Wi-Fi.
        if (info != null && info.getType() == ConnectivityManager.TYPE_WIFI) {
            return true;
        }

        return false;
    }
}
