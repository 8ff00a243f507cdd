/*
 * Holds only Reason, the call endings CallEventTracker logs.
 */
package com.mibevo.neomobile.utils.analytics.events;

public final class CallEnd {

    private CallEnd() {
    }

    public enum Reason {
        NETWORK_FAILURE, SELF_DECISION, SELF_DECISION_RECONNECT
    }
}
