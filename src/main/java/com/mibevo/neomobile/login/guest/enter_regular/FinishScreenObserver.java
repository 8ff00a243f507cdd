/*
 * Forwards a close event from the view model to the fragment's callback.
 */
package com.mibevo.neomobile.login.guest.enter_regular;

import android.arch.lifecycle.Observer;

/** Closes the guest screen. */
final class FinishScreenObserver implements Observer<Void> {

    private final GuestEnterRegularFragment fragment;

    FinishScreenObserver(GuestEnterRegularFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onChanged(Void value) {
        // The Void payload is ignored; the arrival of the event alone triggers the close.
        fragment.callback.closeGuestScreen();
    }
}
