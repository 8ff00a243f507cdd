/*
 * Copies each message string from the view model into the fragment's message text view.
 */
package com.mibevo.neomobile.login.guest.enter_disabled;

import android.arch.lifecycle.Observer;

/** Shows where the guest stands. */
final class MessageObserver implements Observer<String> {

    private final GuestEnterDisabledFragment fragment;

    MessageObserver(GuestEnterDisabledFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onChanged(String text) {
        // Each change replaces the previous text outright.
        fragment.guestEnterDisabledMsg.setText(text);
    }
}
