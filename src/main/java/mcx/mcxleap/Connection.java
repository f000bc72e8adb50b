/*
 * Turns each connectivity broadcast into a single online or offline call to a registered listener,
 * and answers on demand whether the device has a connected active network.
 */
package mcx.mcxleap;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Connectivity receiver: tells the listener MyApplication holds whether the device is online, while
 * the listener's screen is shown.
 */
public class Connection extends BroadcastReceiver {

    /**
     * Static, so every receiver instance shares this one listener; while it is null, broadcasts
     * are ignored.
     */
    public static ConnectionReceverListener connectionReceverListener;

    @Override
    public void onReceive(Context context, Intent intent) {
        // A listener that is not a LifecycleOwner is always told; one that is gets told only in
        // STARTED or RESUMED, so a stopped screen misses the update.
        if (connectionReceverListener != null && (!(connectionReceverListener instanceof LifecycleOwner)
                || ((LifecycleOwner) connectionReceverListener).getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED))) {
            connectionReceverListener.onNetworkChangeListener(isConnected());
        }
    }

    public static boolean isConnected() {
        ConnectivityManager cm = (ConnectivityManager) MyApplication.getInstance()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // With no network the active info is null, so the result is false.
        return activeNetwork != null && activeNetwork.isConnected();
    }

    public interface ConnectionReceverListener {
        void onNetworkChangeListener(boolean isConnected);
    }
}
