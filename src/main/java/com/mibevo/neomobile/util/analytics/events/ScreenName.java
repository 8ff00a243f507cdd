/*
 * Two sets of names AnalyticsTracker logs: ScreenName values through track(ScreenName), and
 * AnalyticsEvent values through its event and screen methods.
 */
package com.mibevo.neomobile.util.analytics.events;

/** The screens the analytics record. */
public enum ScreenName {
    CONFERENCE, RECONNECT;

    /** Screens and events recorded by the event form. */
    public enum AnalyticsEvent {
        SETTINGS, PROFILE_DETAILS, PREFERENCES, PUBLIC_CHAT, SEARCH, CONTACT_LIST, CONTACT_DETAILS, ROOM_DETAILS, GUEST_JOIN,
        DIALOUT, ENDPOINT_DETAILS
    }
}
