package com.mibevo.neomobile.util.analytics;

import com.mibevo.neomobile.util.Logger;
import com.mibevo.neomobile.util.analytics.events.ScreenName;

import javax.inject.Inject;

/** Records which screens the user opens, in the app's log. */
public class AnalyticsTracker {

    private static final String TAG = "AnalyticsTracker";

    @Inject
    public AnalyticsTracker() {
    }

    public void trackEvent(ScreenName.AnalyticsEvent event) {
        Logger.info(TAG, "event " + event);
    }

    public void trackScreen(ScreenName.AnalyticsEvent screen) {
        Logger.info(TAG, "screen " + screen);
    }
}
