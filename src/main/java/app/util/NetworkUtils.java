/*
 * Reports whether the device has an active network that is connected or connecting. It returns
 * false for a null Activity, a missing ConnectivityManager or no active network.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {
    public static boolean isNetworkAvailable(Activity activity) {
        boolean isAvailable = false;
        if (activity != null) {
            ConnectivityManager connectivityManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager != null) {
                NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                isAvailable = networkInfo != null && networkInfo.isConnectedOrConnecting();
            }
        }
        return isAvailable;
    }
}
