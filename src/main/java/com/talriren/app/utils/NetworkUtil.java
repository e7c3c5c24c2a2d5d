package com.talriren.app.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.Toast;

/**
 * Connectivity check. The offline message is a Toast and is only shown on the main thread, since
 * the push service calls this from a worker thread.
 */
public class NetworkUtil {

    public static boolean isNetworkAvailable(Context context, boolean showMessage) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        boolean connected = info != null && info.isConnected();
        if (!connected && showMessage && Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(context, "No internet connection", Toast.LENGTH_SHORT).show();
        }
        return connected;
    }
}
