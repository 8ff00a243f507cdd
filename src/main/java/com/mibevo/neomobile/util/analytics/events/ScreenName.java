package com.mibevo.neomobile.util.analytics.events;

public final class ScreenName {

    private ScreenName() {
    }

    public enum AnalyticsEvent {
        SEARCH, CONTACT_LIST, CONTACT_DETAILS
    }
}
