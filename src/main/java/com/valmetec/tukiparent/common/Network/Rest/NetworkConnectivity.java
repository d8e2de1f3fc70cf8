package com.valmetec.tukiparent.common.Network.Rest;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.valmetec.tukiparent.TukiParentApplication;

/**
 * Tells whether the device has a network. It takes no Context, so it asks the application's
 * ConnectivityManager; it is called from the managers and from OkHttp's network thread.
 */
public class NetworkConnectivity {

    public static boolean isConnected() {
        ConnectivityManager connectivityManager = (ConnectivityManager) TukiParentApplication.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        }
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }
}
