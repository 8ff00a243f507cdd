/*
 * Turns a true cycle-camera value into a host request to switch cameras.
 */
package com.mibevo.neomobile.conference_ui.in_call;

import android.arch.lifecycle.Observer;

/** Asks the host to switch the camera. */
final class CycleCameraObserver implements Observer<Boolean> {

    private final ConferenceFragment fragment;

    CycleCameraObserver(ConferenceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onChanged(Boolean value) {
        // Only true acts; false and null are ignored, so the value can be reset without side
        // effects.
        if (Boolean.TRUE.equals(value)) {
            fragment.host.onCycleCameraRequested();
        }
    }
}
