/*
 * Mirrors the view model's microphone-muted flag onto the microphone toggle's checked state.
 */
package com.mibevo.neomobile.login.guest.enter_regular;

import android.arch.lifecycle.Observer;

/** Checks the microphone toggle while the microphone is on. */
final class MicIconMutedObserver implements Observer<Boolean> {

    private final GuestEnterRegularFragment fragment;

    MicIconMutedObserver(GuestEnterRegularFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onChanged(Boolean value) {
        // Inverted: muted true leaves the toggle unchecked, and muted false checks it.
        fragment.micCheckView.setChecked(!value);
    }
}
