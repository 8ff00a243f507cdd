package com.mibevo.neomobile.data.contacts;

import com.mibevo.MibevoClient.Endpoint;
import com.mibevo.neomobile.domain.events.InternetStatus;
import com.mibevo.neomobile.features.network.NetworkMonitor;

import io.reactivex.Observable;

/** The signed-in user's contacts and status, from the portal. */
public class ContactRepository {

    private final Endpoint endpoint;
    private final NetworkMonitor networkMonitor;

    public ContactRepository(Endpoint endpoint, NetworkMonitor networkMonitor) {
        this.endpoint = endpoint;
        this.networkMonitor = networkMonitor;
    }

    /** The connection status, now and as it changes. */
    public Observable<InternetStatus> getStatusUpdates() {
        return networkMonitor.connectionChanges()
                .map(connected -> connected ? InternetStatus.STATUS_OK : InternetStatus.ERROR);
    }
}
