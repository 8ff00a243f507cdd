/*
 * Mirrors an enabled flag from the view model onto the Join button.
 */
package com.mibevo.neomobile.login.guest.enter_regular;

import android.arch.lifecycle.Observer;

/** Turns Join on or off. */
final class JoinButtonEnabledObserver implements Observer<Boolean> {

    private final GuestEnterRegularFragment fragment;

    JoinButtonEnabledObserver(GuestEnterRegularFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onChanged(Boolean value) {
        // EditorActionHandler checks this same state, so it also decides whether Done joins.
        fragment.joinButton.setEnabled(value);
    }
}
