/*
 * Toggles the microphone by reading the view model's micMuted field and calling the opposite
 * handler.
 */
package com.mibevo.neomobile.login.guest.enter_regular;

import android.view.View;

/** Turns the microphone off or on. */
final class MicClickListener implements View.OnClickListener {

    private final GuestEnterRegularFragment fragment;

    MicClickListener(GuestEnterRegularFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        // The state is read at each click, so repeated taps alternate between unmuting and muting.
        if (fragment.viewModel.micMuted) {
            fragment.viewModel.onMicUnMuted();
        } else {
            fragment.viewModel.onMicMuted();
        }
    }
}
