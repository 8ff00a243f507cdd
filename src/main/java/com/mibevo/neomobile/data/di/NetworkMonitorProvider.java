/*
 * Returns the network monitor from the application's component on each call, so classes built
 * without injection reach the same monitor as those that are injected.
 */
package com.mibevo.neomobile.data.di;

import com.mibevo.neomobile.MibevoApplication;
import com.mibevo.neomobile.features.network.NetworkMonitor;

/** The app's network monitor, for classes that are not injected. */
public final class NetworkMonitorProvider {

    private NetworkMonitorProvider() {
    }

    public static NetworkMonitor get() {
        return MibevoApplication.getComponent().networkMonitor();
    }
}
