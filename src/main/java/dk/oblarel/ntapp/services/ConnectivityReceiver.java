package dk.oblarel.ntapp.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import timber.log.Timber;

/**
 * The Class ConnectivityReceiver handles the connectivity broadcast message from the change in network status. <br>
 * <br>
 * Checking the network connectivity using connectivity manager requires the permission 'ACCESS_NETWORK_STATE' in the
 * manifest
 */

public class ConnectivityReceiver extends BroadcastReceiver {
    public final static String NETWORK_CONNECTIVITY_UPDATE = "NETWORK_CONNECTIVITY_UPDATE";
    public static final String NETWORK_IS_CONNECTED = "NETWORK_CONNECTIVITY_STATUS";

    /**
     * This is a tri-state cache: -1 means not yet set, 0 means disconnected and 1 means connected.
     * Starting at -1 makes the first setIsConnected call always count as a change.
     */
    private static int mIsConnected = -1;

    /**
     * Checks whether the active network is connected and available.
     */
    public static boolean isConnected(Context context) {

        boolean connected = false;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // This only reads the state; the cached flag is left to setIsConnected, so that onReceive
        // compares against the state before the change. With no manager or no active network it
        // returns false.
        if (cm != null && cm.getActiveNetworkInfo() != null) {
            try {
                connected = cm.getActiveNetworkInfo().isConnected() && cm.getActiveNetworkInfo().isAvailable();
            } catch (Exception e) {
                connected = false;
            }
        }

        return connected;
    }

    public static void setIsConnected(Boolean newIsConnected) {
        setIsConnected(newIsConnected, null);
    }

    /**
     * Sets the flag for if the current connection is up and working
     *
     * @param newIsConnected The new value for the flag.
     */
    public static void setIsConnected(Boolean newIsConnected, Context context) {
        // newIsConnected must not be null, because it is unboxed here.
        int newIsConnectedInt = newIsConnected ? 1 : 0;
        boolean changed = mIsConnected != newIsConnectedInt;

        if (changed) {

            Timber.d("Internet: " + (newIsConnected ? "Connected" : "Disconnected"));

            // Update the flag
            ConnectivityReceiver.mIsConnected = newIsConnectedInt;

            // Let's see if we need broadcast the update
            if (context != null) {
                // A broadcast is sent only on a real change and only when a context is given. The
                // one-argument overload updates the flag silently.
                broadcastChanges(context);
            }
        }
    }

    /**
     * Gets the flag for if the current connection is up and working
     */
    public static Boolean isConnected() {
        // The unknown state (-1) reports false.
        return mIsConnected > 0;
    }

    /**
     * Sends a broadcast with the new internet connectivity state
     *
     * @param context The context
     */
    private static void broadcastChanges(Context context) {
        try {
            Timber.d("Internet Broadcasting: " + (mIsConnected > 0 ? "Connected" : "Disconnected"));
            Intent notificationIntent = new Intent(NETWORK_CONNECTIVITY_UPDATE);
            notificationIntent.putExtra(NETWORK_IS_CONNECTED, mIsConnected > 0);
            LocalBroadcastManager.getInstance(context).sendBroadcast(notificationIntent);
        } catch (Exception e) {
            // Failures are recorded rather than thrown, so the flag stays updated even if the
            // broadcast fails.
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Called when the receiver gets a broadcast. It checks the current network state
     * and broadcasts any change.
     *
     * @param context The context of the receiver
     * @param intent  The intent associated
     */
    @Override
    public void onReceive(final Context context, final Intent intent) {
        setIsConnected(isConnected(context), context);
    }
}
