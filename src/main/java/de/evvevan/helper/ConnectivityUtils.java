/*
 * Reports whether the device currently has a connected network, reaching the system service
 * through App so callers need no Context.
 */
package de.evvevan.helper;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import de.evvevan.App;

public class ConnectivityUtils {

    public static boolean isNetworkAvailable() {
        // Needs App.onCreate to have run; before that getInstance returns null and this line
        // throws.
        ConnectivityManager connectivityManager = (ConnectivityManager) App.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // When there is no active network the result is null, which counts as offline.
        return networkInfo != null && networkInfo.isConnected();
    }
}
