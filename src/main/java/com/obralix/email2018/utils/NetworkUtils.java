/*
 * Reports whether the active network is connected. With no connectivity service or no active
 * network the answer is false, and the no-argument form uses the application instance as context.
 */
package com.obralix.email2018.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.obralix.email2018.BaseApplication;

public class NetworkUtils {
    public static boolean isNetworkAvailable() {
        return isNetworkAvailable(BaseApplication.getInstance());
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
