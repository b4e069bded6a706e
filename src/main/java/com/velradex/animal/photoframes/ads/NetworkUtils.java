package com.velradex.animal.photoframes.ads;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {

    //check whether connected to internet or not
    public static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A device without a mobile, wifi or bluetooth radio has no NetworkInfo for that type.
        NetworkInfo mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE), wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI), bluetooth = cm.getNetworkInfo(ConnectivityManager.TYPE_BLUETOOTH);
        return mobile != null && mobile.getState() == NetworkInfo.State.CONNECTED || wifi != null && wifi.getState() == NetworkInfo.State.CONNECTED || bluetooth != null && bluetooth.getState() == NetworkInfo.State.CONNECTED;
    }
}
