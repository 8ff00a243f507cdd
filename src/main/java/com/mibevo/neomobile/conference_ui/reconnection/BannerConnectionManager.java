/*
 * Subscribes a ReconnectionView to the network monitor's connection changes and, on each change,
 * reports it and shows or hides the offline banner; stop ends the subscription.
 */
package com.mibevo.neomobile.conference_ui.reconnection;

import com.mibevo.neomobile.features.network.NetworkMonitor;

import io.reactivex.disposables.Disposable;

/** Shows the offline banner of a view while the network is away. */
final class BannerConnectionManager {

    private final NetworkMonitor networkMonitor;
    private Disposable subscription;

    BannerConnectionManager(NetworkMonitor networkMonitor) {
        this.networkMonitor = networkMonitor;
    }

    void start(ReconnectionView view) {
        // Dropping any earlier subscription first means only the latest view gets updates, however
        // often start is called.
        stop();
        subscription = networkMonitor.connectionChanges().subscribe(connected -> {
            // onConnectivityChanged runs before the banner call, so the view already has the new
            // state when the banner changes.
            view.onConnectivityChanged(connected);
            if (connected) {
                view.hideConnectionBanner();
            } else {
                view.showConnectionBanner();
            }
        });
    }

    void stop() {
        if (subscription != null) {
            subscription.dispose();
            // Clearing the field makes a second stop do nothing.
            subscription = null;
        }
    }
}
