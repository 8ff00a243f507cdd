package com.mibevo.neomobile.util.analytics;

import com.mibevo.neomobile.util.Logger;
import com.mibevo.neomobile.util.analytics.events.CallEvent;
import com.mibevo.neomobile.util.analytics.events.ScreenName;

import javax.inject.Inject;
import javax.inject.Singleton;

/** Records which screens are shown and where calls start from, in the app's log. */
@Singleton
public class AnalyticsTracker {

    private static final String TAG = "AnalyticsTracker";

    @Inject
    public AnalyticsTracker() {
    }

    public void track(ScreenName.AnalyticsEvent event) {
        trackScreen(event);
    }

    public void trackScreen(ScreenName.AnalyticsEvent event) {
        Logger.info(TAG, "screen " + event);
    }

    public void trackCallOrigin(CallEvent.CallOrigin origin) {
        Logger.info(TAG, "call from " + origin);
    }
}
