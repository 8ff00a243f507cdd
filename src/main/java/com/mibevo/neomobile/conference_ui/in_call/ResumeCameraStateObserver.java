/*
 * Turns a true resume-camera value into a host request to apply the camera state again.
 */
package com.mibevo.neomobile.conference_ui.in_call;

import android.arch.lifecycle.Observer;

/** Asks the host to apply the camera state again. */
final class ResumeCameraStateObserver implements Observer<Boolean> {

    private final ConferenceFragment fragment;

    ResumeCameraStateObserver(ConferenceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onChanged(Boolean value) {
        // Only true acts; false and null are ignored, so the value can be cleared after use.
        if (Boolean.TRUE.equals(value)) {
            fragment.host.onResumeCameraStateRequested();
        }
    }
}
