/*
 * Holds at most one subscription to the network monitor's connection changes. Each emitted value
 * is passed to the attached SearchStateListener until detach disposes the subscription.
 */
package com.mibevo.neomobile.features.search;

import com.mibevo.neomobile.data.di.NetworkMonitorProvider;

import io.reactivex.disposables.Disposable;

/** Tells the attached search screen the connection state, now and as it changes. */
final class SearchController {

    private Disposable connectivity;

    void attach(SearchStateListener listener) {
        // Drops any earlier subscription, so calling attach twice does not deliver each change
        // twice.
        detach();
        connectivity = NetworkMonitorProvider.get().connectionChanges().subscribe(listener::onConnectivityChanged);
    }

    void detach() {
        // Safe to call repeatedly, or before any attach; the field is null then.
        if (connectivity != null) {
            connectivity.dispose();
            connectivity = null;
        }
    }
}
