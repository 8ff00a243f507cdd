/*
 * Forwards an event with no payload from the view model to the fragment's callback.
 */
package com.mibevo.neomobile.login.guest.enter_disabled;

import android.arch.lifecycle.Observer;

/** Opens the sign-in screen. */
final class OpenLoginObserver implements Observer<Void> {

    private final GuestEnterDisabledFragment fragment;

    OpenLoginObserver(GuestEnterDisabledFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onChanged(Void value) {
        // The Void value is ignored; only the arrival of the event matters.
        fragment.callback.openLogin();
    }
}
