/*
 * The failure kinds AnalyticsTracker.track logs; there is only one.
 */
package com.mibevo.neomobile.util.analytics.events.failure;

public enum FailureEvent {
    GENERIC_FAIL
}
