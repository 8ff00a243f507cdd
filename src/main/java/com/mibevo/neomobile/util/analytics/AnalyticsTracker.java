/*
 * Writes each tracked screen, event, call origin or failure as one info line under one tag, so the
 * entries reach the support logs through Logger's buffer. The track overloads choose by argument
 * type. An AnalyticsEvent passed to track is logged as a screen, not an event. A CallOrigin goes
 * through trackCallOrigin.
 */
package com.mibevo.neomobile.util.analytics;

import com.mibevo.neomobile.util.Logger;
import com.mibevo.neomobile.util.analytics.events.CallEvent;
import com.mibevo.neomobile.util.analytics.events.ScreenName;
import com.mibevo.neomobile.util.analytics.events.failure.FailureEvent;

import javax.inject.Inject;

/** Records which screens the user opens, where calls start from and what fails, in the app's log. */
public class AnalyticsTracker {

    private static final String TAG = "AnalyticsTracker";

    @Inject
    public AnalyticsTracker() {
    }

    public void track(ScreenName.AnalyticsEvent event) {
        trackScreen(event);
    }

    public void trackEvent(ScreenName.AnalyticsEvent event) {
        Logger.info(TAG, "event " + event);
    }

    public void trackScreen(ScreenName.AnalyticsEvent screen) {
        Logger.info(TAG, "screen " + screen);
    }

    public void trackCallOrigin(CallEvent.CallOrigin origin) {
        Logger.info(TAG, "call from " + origin);
    }

    public void track(ScreenName screen) {
        Logger.info(TAG, "screen " + screen);
    }

    public void track(CallEvent.CallOrigin origin) {
        trackCallOrigin(origin);
    }

    public void track(FailureEvent event) {
        Logger.info(TAG, "failure " + event);
    }
}
