/*
 * Hands join parameters arriving from the view model straight to the fragment's callback.
 */
package com.mibevo.neomobile.login.guest.enter_disabled;

import android.arch.lifecycle.Observer;

import com.mibevo.neomobile.login.guest.GuestLoginParams;

/** Opens the call screen to join the meeting again. */
final class OpenConferenceObserver implements Observer<GuestLoginParams> {

    private final GuestEnterDisabledFragment fragment;

    OpenConferenceObserver(GuestEnterDisabledFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onChanged(GuestLoginParams params) {
        // Always passes false as the second argument, where the regular screen passes the state of
        // its voice and content only switch.
        fragment.callback.openConference(params, false);
    }
}
