/*
 * Mirrors an enabled flag from the view model onto the sign-in-before-join button.
 */
package com.mibevo.neomobile.login.guest.enter_regular;

import android.arch.lifecycle.Observer;

/** Turns signing in before joining on or off. */
final class LoginEnabledObserver implements Observer<Boolean> {

    private final GuestEnterRegularFragment fragment;

    LoginEnabledObserver(GuestEnterRegularFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onChanged(Boolean value) {
        // A disabled button ignores taps, so false blocks this path entirely.
        fragment.signInBeforeJoinButton.setEnabled(value);
    }
}
