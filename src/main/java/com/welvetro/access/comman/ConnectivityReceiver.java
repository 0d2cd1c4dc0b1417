/*
 * Reports network changes to a single static listener, and offers a static check for a validated
 * connection. An action equal, ignoring case, to "ACTION_NO_INTERNET" is reported as disconnected
 * without asking the system. Any other action is reported as connected when the active network is
 * connected or connecting. isConnected is stricter, because it also requires the active network to
 * be validated.
 */
package com.welvetro.access.comman;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;

public class ConnectivityReceiver extends BroadcastReceiver {

    /**
     * Only one listener is held at a time, and the last assignment wins. While it is null, every
     * broadcast is dropped.
     */
    public static ConnectivityReceiverListener connectivityReceiverListener;

    public ConnectivityReceiver() {
        super();
    }

    @Override
    public void onReceive(Context context, Intent arg1) {
        if (arg1.getAction().equalsIgnoreCase("ACTION_NO_INTERNET")) {
            if (connectivityReceiverListener != null) {
                connectivityReceiverListener.onNetworkConnectionChanged(false,arg1.getAction());
            }
        }else {
            ConnectivityManager cm = (ConnectivityManager)
                    context.getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            // A network that is still connecting counts as connected here, unlike in isConnected.
            boolean isConnected = activeNetwork != null && activeNetwork.isConnectedOrConnecting();
            if (connectivityReceiverListener != null) {
                connectivityReceiverListener.onNetworkConnectionChanged(isConnected, arg1.getAction());
            }
        }
    }

    //isNetworkConnected
    public static boolean isConnected() {
        // Uses the application context, so callers need no Context. Returns false when there is no
        // active network, no capabilities or an exception.
        ConnectivityManager connectivityManager
                = (ConnectivityManager) MyApplication.getInstance().getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo nf = connectivityManager.getActiveNetworkInfo();
        if (nf == null) return false;
        try {
            if ((nf.isConnected() || nf.isConnectedOrConnecting())) {
                NetworkCapabilities nc = connectivityManager.getNetworkCapabilities(connectivityManager.getActiveNetwork());
                if (nc != null) {
                    // VALIDATED means the system has confirmed the network actually reaches the
                    // internet, not just that a link is up.
                    return ( nc.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
                     );
                }
            }
        } catch (Exception e) {
            Logger.e(e);
        }
        return false;
    }

    /**
     * The receiver only ever calls the two-argument form, passing the broadcast action.
     */
    public interface ConnectivityReceiverListener {
        void onNetworkConnectionChanged(boolean isConnected);

        void onNetworkConnectionChanged(boolean isConnected, String action);
    }

}
