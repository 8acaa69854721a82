/*
 * Reports whether the device has an active network that is connected or still connecting, asking
 * the platform connectivity service through the application-wide context.
 */
package com.zalderex.track.receivers;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.zalderex.track.Application;

public class ConnectivityReceiver {

    public static boolean isConnected() {
        ConnectivityManager cm =
                (ConnectivityManager) Application.getApp().getApplicationContext().
                        getSystemService(Context.CONNECTIVITY_SERVICE);

        // Stays null if the connectivity service is unavailable, so the method returns false
        // instead of throwing.
        NetworkInfo activeNetwork = null;
        if (cm != null) {
            activeNetwork = cm.getActiveNetworkInfo();
        }
        return activeNetwork != null &&
                activeNetwork.isConnectedOrConnecting();
    }
}
