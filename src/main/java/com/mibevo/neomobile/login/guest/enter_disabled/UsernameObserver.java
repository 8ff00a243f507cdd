/*
 * Copies each name string from the view model into the fragment's username view.
 */
package com.mibevo.neomobile.login.guest.enter_disabled;

import android.arch.lifecycle.Observer;

/** Shows the guest's name. */
final class UsernameObserver implements Observer<String> {

    private final GuestEnterDisabledFragment fragment;

    UsernameObserver(GuestEnterDisabledFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onChanged(String text) {
        // Each change overwrites the previous name.
        fragment.tvUsername.setText(text);
    }
}
