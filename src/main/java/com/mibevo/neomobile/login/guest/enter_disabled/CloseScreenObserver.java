/*
 * Answers the rejoin view model's close event by asking the hosting activity's callback to close
 * the guest screens; the Void value carries nothing.
 */
package com.mibevo.neomobile.login.guest.enter_disabled;

import android.arch.lifecycle.Observer;

/** Closes the screen. */
final class CloseScreenObserver implements Observer<Void> {

    private final GuestEnterDisabledFragment fragment;

    CloseScreenObserver(GuestEnterDisabledFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onChanged(Void value) {
        fragment.callback.closeGuestScreen();
    }
}
