/*
 * Turns a true resume-microphone value into a host request to apply the microphone state again.
 */
package com.mibevo.neomobile.conference_ui.in_call;

import android.arch.lifecycle.Observer;

/** Asks the host to apply the microphone state again. */
final class ResumeMicStateObserver implements Observer<Boolean> {

    private final ConferenceFragment fragment;

    ResumeMicStateObserver(ConferenceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onChanged(Boolean value) {
        // Only true acts; false and null are ignored, so the value can be cleared after use.
        if (Boolean.TRUE.equals(value)) {
            fragment.host.onResumeMicStateRequested();
        }
    }
}
