package com.mibevo.neomobile.util.analytics.events;

public final class CallEvent {

    private CallEvent() {
    }

    public enum CallOrigin {
        DIRECT_OUTGOING, GUEST
    }
}
