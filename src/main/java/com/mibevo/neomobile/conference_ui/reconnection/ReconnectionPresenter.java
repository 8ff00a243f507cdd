/*
 * Builds a banner manager on the app's network monitor and starts it for a view on attach;
 * attaching again replaces the previous view.
 */
package com.mibevo.neomobile.conference_ui.reconnection;

import com.mibevo.neomobile.MibevoApplication;

/** Keeps the reconnection screen's offline banner in step with the network. */
final class ReconnectionPresenter {

    /**
     * Made when the presenter is constructed, so the application component must already exist by
     * then.
     */
    final BannerConnectionManager connectionManager =
            new BannerConnectionManager(MibevoApplication.getComponent().networkMonitor());

    void attach(ReconnectionView view) {
        connectionManager.start(view);
    }
}
