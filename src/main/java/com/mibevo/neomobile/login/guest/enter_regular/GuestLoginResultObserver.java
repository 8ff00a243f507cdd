/*
 * Hands login parameters from the view model to the fragment's callback, together with the switch
 * state.
 */
package com.mibevo.neomobile.login.guest.enter_regular;

import android.arch.lifecycle.Observer;

import com.mibevo.neomobile.login.guest.GuestLoginParams;

/** Opens the call screen for the guest signed in, with the voice and content only choice. */
final class GuestLoginResultObserver implements Observer<GuestLoginParams> {

    private final GuestEnterRegularFragment fragment;

    GuestLoginResultObserver(GuestEnterRegularFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onChanged(GuestLoginParams value) {
        // The switch is read when the result arrives, so the call screen gets its latest position.
        fragment.callback.openConference(value, fragment.voiceContentOnlySwitch.isChecked());
    }
}
