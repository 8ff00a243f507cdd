/*
 * Acts only on an explicit true; false and null leave the switch as it is, so a camera that
 * becomes available again is not unlocked here.
 */
package com.mibevo.neomobile.features.direct_call.incoming_call;

import android.arch.lifecycle.Observer;

/** No camera: the camera switch is locked. */
final class CameraDisabledObserver implements Observer<Boolean> {

    private final IncomingCallFragment fragment;

    CameraDisabledObserver(IncomingCallFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onChanged(Boolean disabled) {
        if (Boolean.TRUE.equals(disabled)) {
            fragment.disableCameraForAudioOnly();
        }
    }
}
