/*
 * Toggles the camera by reading the view model's cameraMuted field and calling the opposite
 * handler.
 */
package com.mibevo.neomobile.login.guest.enter_regular;

import android.view.View;

/** Turns the camera off or on. */
final class CameraClickListener implements View.OnClickListener {

    private final GuestEnterRegularFragment fragment;

    CameraClickListener(GuestEnterRegularFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        // The state is read at each click, so repeated taps alternate between the two calls.
        if (fragment.viewModel.cameraMuted) {
            fragment.viewModel.onCameraUnMuted();
        } else {
            fragment.viewModel.onCameraMuted();
        }
    }
}
