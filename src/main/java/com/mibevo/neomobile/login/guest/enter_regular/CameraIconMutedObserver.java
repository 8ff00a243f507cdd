/*
 * Mirrors the view model's camera-muted flag onto the camera toggle's checked state.
 */
package com.mibevo.neomobile.login.guest.enter_regular;

import android.arch.lifecycle.Observer;

/** Checks the camera toggle while the camera is on. */
final class CameraIconMutedObserver implements Observer<Boolean> {

    private final GuestEnterRegularFragment fragment;

    CameraIconMutedObserver(GuestEnterRegularFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onChanged(Boolean value) {
        // Inverted: muted true leaves the toggle unchecked, and muted false checks it.
        fragment.cameraCheckView.setChecked(!value);
    }
}
