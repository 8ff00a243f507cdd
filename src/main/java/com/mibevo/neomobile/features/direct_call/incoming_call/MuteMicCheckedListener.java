/*
 * Writes each switch change to the view model's micMuted flag; the microphone-disabled observer
 * writes the same flag, so the last writer wins.
 */
package com.mibevo.neomobile.features.direct_call.incoming_call;

import android.widget.CompoundButton;

/** The microphone switch sets whether the answered call starts muted. */
final class MuteMicCheckedListener implements CompoundButton.OnCheckedChangeListener {

    private final IncomingCallFragment fragment;

    MuteMicCheckedListener(IncomingCallFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean checked) {
        fragment.viewModel.micMuted = checked;
    }
}
