/*
 * Drives both the placeholder text and the fragment's preview from one camera-on flag.
 */
package com.mibevo.neomobile.login.guest.enter_regular;

import android.arch.lifecycle.Observer;
import android.view.View;

/** Shows the camera's preview while the camera is on, else the camera-off text. */
final class CameraIconOnObserver implements Observer<Boolean> {

    private final GuestEnterRegularFragment fragment;

    CameraIconOnObserver(GuestEnterRegularFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onChanged(Boolean value) {
        fragment.cameraPlaceholderText.setVisibility(value ? View.GONE : View.VISIBLE);
        // The placeholder is hidden before the preview is set up, and shown again when the preview
        // is removed.
        if (value) {
            fragment.setupPreview();
        } else {
            fragment.removePreview();
        }
    }
}
