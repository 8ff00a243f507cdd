/*
 * Holds only CallOrigin, the call sources AnalyticsTracker logs.
 */
package com.mibevo.neomobile.util.analytics.events;

public final class CallEvent {

    private CallEvent() {
    }

    public enum CallOrigin {
        DIRECT_OUTGOING, ROOM, GUEST, DIALOUT, LEGACY_ENDPOINT
    }
}
