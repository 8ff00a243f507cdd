/*
 * Keeps the help button in step with the view model's join state.
 */
package com.mibevo.neomobile.login.guest.enter_disabled;

import android.arch.lifecycle.Observer;

/** Offers help while the guest is neither joining nor leaving. */
final class JoinStateObserver implements Observer<GuestEnterDisabledViewModel.JoinState> {

    private final GuestEnterDisabledFragment fragment;

    JoinStateObserver(GuestEnterDisabledFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onChanged(GuestEnterDisabledViewModel.JoinState state) {
        // Only IDLE enables help and every other JoinState value disables it, so a newly added
        // state starts out disabled.
        fragment.btnHelp.setEnabled(state == GuestEnterDisabledViewModel.JoinState.IDLE);
    }
}
