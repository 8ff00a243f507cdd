/*
 * Turns a true end-call value into a host request to end the call.
 */
package com.mibevo.neomobile.conference_ui.in_call;

import android.arch.lifecycle.Observer;

/** Asks the host to end the call. */
final class EndCallObserver implements Observer<Boolean> {

    private final ConferenceFragment fragment;

    EndCallObserver(ConferenceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onChanged(Boolean value) {
        // Only true acts; false and null are ignored, so resetting the value does not end
        // anything.
        if (Boolean.TRUE.equals(value)) {
            fragment.host.onEndCallRequested();
        }
    }
}
