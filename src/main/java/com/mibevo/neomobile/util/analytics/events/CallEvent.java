package com.mibevo.neomobile.util.analytics.events;

/** Call events the analytics record. */
public final class CallEvent {

    private CallEvent() {
    }

    /** Where a call was started from. */
    public enum CallOrigin {
        GUEST
    }
}
