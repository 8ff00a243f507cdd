/*
 * Hides the soft keyboard through the system input method service when the view model signals.
 */
package com.mibevo.neomobile.login.guest.enter_regular;

import android.arch.lifecycle.Observer;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;

/** Puts the keyboard away. */
final class DismissObserver implements Observer<Void> {

    private final GuestEnterRegularFragment fragment;

    DismissObserver(GuestEnterRegularFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onChanged(Void value) {
        InputMethodManager keyboard = (InputMethodManager) fragment.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // The name input's window token picks the window, and flag 0 hides the keyboard however it
        // was opened.
        keyboard.hideSoftInputFromWindow(fragment.guestNameInput.getWindowToken(), 0);
    }
}
