/*
 * Copies each change of the switch straight into the view model's cameraOff flag, so checked means
 * the camera stays off, whether the user or code toggled it.
 */
package com.mibevo.neomobile.features.direct_call.incoming_call;

import android.widget.CompoundButton;

/** The camera switch sets whether the answered call starts with the camera off. */
final class CameraCheckedListener implements CompoundButton.OnCheckedChangeListener {

    private final IncomingCallFragment fragment;

    CameraCheckedListener(IncomingCallFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean checked) {
        fragment.viewModel.cameraOff = checked;
    }
}
