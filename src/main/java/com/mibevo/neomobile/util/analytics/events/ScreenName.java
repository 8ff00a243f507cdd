package com.mibevo.neomobile.util.analytics.events;

/** The screens the analytics record. */
public final class ScreenName {

    private ScreenName() {
    }

    public enum AnalyticsEvent {
        SETTINGS, PROFILE_DETAILS, PREFERENCES, SEARCH, CONTACT_LIST, CONTACT_DETAILS
    }
}
