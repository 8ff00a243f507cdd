/*
 * Resolves a string resource id from the view model onto the camera toggle.
 */
package com.mibevo.neomobile.login.guest.enter_regular;

import android.arch.lifecycle.Observer;

/** Tells the camera toggle's state to accessibility. */
final class CameraContentDescObserver implements Observer<Integer> {

    private final GuestEnterRegularFragment fragment;

    CameraContentDescObserver(GuestEnterRegularFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onChanged(Integer value) {
        // getString needs a valid string resource id and a fragment that is attached.
        fragment.cameraCheckView.setContentDescription(fragment.getString(value));
    }
}
