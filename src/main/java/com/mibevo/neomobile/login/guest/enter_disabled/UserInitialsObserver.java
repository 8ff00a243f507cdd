/*
 * Writes each initials string from the view model into the fragment's initials text view.
 */
package com.mibevo.neomobile.login.guest.enter_disabled;

import android.arch.lifecycle.Observer;

/** Shows the guest's initials in the avatar. */
final class UserInitialsObserver implements Observer<String> {

    private final GuestEnterDisabledFragment fragment;

    UserInitialsObserver(GuestEnterDisabledFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onChanged(String text) {
        // The new text replaces whatever was shown before.
        fragment.tvUserInitials.setText(text);
    }
}
