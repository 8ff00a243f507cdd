package com.mibevo.neomobile.util.analytics.events;

/** The screens the analytics record. */
public enum ScreenName {
    CONFERENCE, RECONNECT;

    /** Screens recorded by the screen-event form. */
    public enum AnalyticsEvent {
        PUBLIC_CHAT
    }
}
