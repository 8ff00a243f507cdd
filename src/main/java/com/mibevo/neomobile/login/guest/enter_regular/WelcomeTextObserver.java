/*
 * Puts each welcome string the observer receives into the fragment's welcomeText view; the cast
 * requires that field to hold a TextView whenever a value arrives.
 */
package com.mibevo.neomobile.login.guest.enter_regular;

import android.arch.lifecycle.Observer;
import android.widget.TextView;

/** Shows the welcome text. */
final class WelcomeTextObserver implements Observer<String> {

    private final GuestEnterRegularFragment fragment;

    WelcomeTextObserver(GuestEnterRegularFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onChanged(String value) {
        ((TextView) fragment.welcomeText).setText(value);
    }
}
