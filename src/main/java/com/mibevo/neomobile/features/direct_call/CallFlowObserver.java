/*
 * Listens to the direct call's running flag and acts only on an explicit false by asking the
 * activity to stop; true and null are ignored.
 */
package com.mibevo.neomobile.features.direct_call;

import android.arch.lifecycle.Observer;

/** Closes the direct call screen when the call's flow is over. */
final class CallFlowObserver implements Observer<Boolean> {

    private final DirectCallActivity activity;

    CallFlowObserver(DirectCallActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onChanged(Boolean running) {
        if (Boolean.FALSE.equals(running)) {
            activity.onStopDirectCallScreen();
        }
    }
}
