/*
 * Maps a flag from the view model onto the name input's enabled state.
 */
package com.mibevo.neomobile.login.guest.enter_regular;

import android.arch.lifecycle.Observer;

/** Lets the name be edited again once a join attempt is over. */
final class LoadingFinishedObserver implements Observer<Boolean> {

    private final GuestEnterRegularFragment fragment;

    LoadingFinishedObserver(GuestEnterRegularFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onChanged(Boolean value) {
        // True enables editing and false locks the field, so the name cannot change during an
        // attempt.
        fragment.guestNameInput.setEnabled(value);
    }
}
