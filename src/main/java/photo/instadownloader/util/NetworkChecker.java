/*
 * Eagerly created singleton that reports whether the active network is both available and
 * connected, using the application context from AppMain.
 */
package photo.instadownloader.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import photo.instadownloader.ui.AppMain;

public class NetworkChecker {

    private static NetworkChecker instance = new NetworkChecker();
    private ConnectivityManager connectivityManager;
    private boolean connected = false;

    public static NetworkChecker getInstance() {
        return instance;
    }

    /**
     * The state is checked again on every call. If the check throws, the result from the previous
     * call is returned, or false if there was none.
     */
    public boolean isNetworkAvailable() {
        try {
            connectivityManager = (ConnectivityManager) AppMain.getAppContext()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            // getActiveNetworkInfo returns null when there is no active network, which counts as
            // disconnected.
            if (networkInfo != null && networkInfo.isAvailable()
                    && networkInfo.isConnected()) {
                connected = true;
            } else {
                connected = false;
            }
        } catch (Exception e) {
            System.out.println("CheckConnectivity Exception: " + e.getMessage());
            Log.v("connectivity", e.toString());
        }
        return connected;
    }
}
