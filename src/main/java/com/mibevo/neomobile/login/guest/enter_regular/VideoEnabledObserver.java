/*
 * Maps an enabled flag from the view model onto the camera toggle.
 */
package com.mibevo.neomobile.login.guest.enter_regular;

import android.arch.lifecycle.Observer;

/** Turns the camera toggle on or off: off when the camera could not be opened. */
final class VideoEnabledObserver implements Observer<Boolean> {

    private final GuestEnterRegularFragment fragment;

    VideoEnabledObserver(GuestEnterRegularFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onChanged(Boolean value) {
        // Disabling leaves the checked state alone; CameraIconMutedObserver sets that separately.
        fragment.cameraCheckView.setEnabled(value);
    }
}
