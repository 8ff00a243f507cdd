package com.mibevo.neomobile.data.contacts;

import com.mibevo.MibevoClient.Endpoint;
import com.mibevo.neomobile.domain.events.InternetStatus;
import com.mibevo.neomobile.features.network.NetworkMonitor;

import javax.inject.Inject;
import javax.inject.Singleton;

import io.reactivex.Observable;

/** The signed-in user's contacts and status, from the portal. */
@Singleton
public class ContactRepository {

    private final Endpoint endpoint;
    private final NetworkMonitor networkMonitor;

    @Inject
    public ContactRepository(Endpoint endpoint, NetworkMonitor networkMonitor) {
        this.endpoint = endpoint;
        this.networkMonitor = networkMonitor;
    }

    /** The connection status, now and as it changes. */
    public Observable<InternetStatus> getStatusUpdates() {
        return networkMonitor.connectionChanges()
                .map(connected -> connected ? InternetStatus.STATUS_OK : InternetStatus.ERROR);
    }

    /** Which meeting rooms the portal offers. */
    public ScheduledRoomState getScheduledRoomState() {
        return new ScheduledRoomState(endpoint.isPersonalRoomEnabled(), endpoint.isScheduledRoomEnabled());
    }

    public static class ScheduledRoomState {
        public final boolean personalRoomEnabled;
        public final boolean scheduledRoomEnabled;

        public ScheduledRoomState(boolean personalRoomEnabled, boolean scheduledRoomEnabled) {
            this.personalRoomEnabled = personalRoomEnabled;
            this.scheduledRoomEnabled = scheduledRoomEnabled;
        }
    }
}
