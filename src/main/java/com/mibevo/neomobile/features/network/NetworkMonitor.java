/*
 * Reads the active network from the connectivity service and keeps the last answer in a behavior
 * subject. The subject is seeded at construction and updated by a connectivity broadcast receiver
 * registered on the given context. Subscribers get the current value first and then only real
 * changes, because the receiver drops repeats.
 */
package com.mibevo.neomobile.features.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;

/** Whether the device has a connected network, now and as it changes. */
public class NetworkMonitor {

    private final ConnectivityManager connectivityManager;
    private final BehaviorSubject<Boolean> changes;

    public NetworkMonitor(Context context) {
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Seeded from the live state, so the first subscriber does not have to wait for a
        // broadcast to learn it.
        changes = BehaviorSubject.createDefault(isConnected());
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                boolean connected = isConnected();
                // Compared with the last value, so duplicate broadcasts, such as a switch between
                // two connected networks, emit nothing.
                if (changes.getValue() != connected) {
                    changes.onNext(connected);
                }
            }
        }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public boolean isConnected() {
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public boolean isInternetAvailable() {
        // Same as isConnected: a connected network is taken to mean internet access, with no
        // reachability check.
        return isConnected();
    }

    /** A network is coming up but not yet connected. */
    public boolean isBusy() {
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        // True only for a network that is connecting but not yet connected; a connected network or
        // no network gives false.
        return info != null && info.isConnectedOrConnecting() && !info.isConnected();
    }

    /** The current state, then each change. */
    public Observable<Boolean> connectionChanges() {
        return changes;
    }
}
