/*
 * Writes each call end reason and each in-call panel close origin as an info line under one tag,
 * so they reach the support logs through Logger's kept lines.
 */
package com.mibevo.neomobile.utils.analytics;

import com.mibevo.neomobile.util.Logger;
import com.mibevo.neomobile.utils.analytics.events.CallEnd;
import com.mibevo.neomobile.utils.analytics.events.PanelClose;

import javax.inject.Inject;

/** Records how calls end and how in-call panels close, in the app's log. */
public class CallEventTracker {

    private static final String TAG = "CallEventTracker";

    @Inject
    public CallEventTracker() {
    }

    public void trackCallEnd(CallEnd.Reason reason) {
        Logger.info(TAG, "call end " + reason);
    }

    public void trackPanelClose(PanelClose.Origin origin) {
        Logger.info(TAG, "panel close " + origin);
    }
}
