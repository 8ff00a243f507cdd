/*
 * Sets the error bubble's text from a string resource id sent by the view model.
 */
package com.mibevo.neomobile.login.guest.enter_regular;

import android.arch.lifecycle.Observer;

/** Puts the error into the bubble. */
final class ErrorMessageObserver implements Observer<Integer> {

    private final GuestEnterRegularFragment fragment;

    ErrorMessageObserver(GuestEnterRegularFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onChanged(Integer value) {
        // Each new id replaces the previous error text.
        fragment.errorBubble.setText(value);
    }
}
