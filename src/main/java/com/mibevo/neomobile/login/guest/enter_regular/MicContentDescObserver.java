/*
 * Resolves a string resource id from the view model onto the microphone toggle.
 */
package com.mibevo.neomobile.login.guest.enter_regular;

import android.arch.lifecycle.Observer;

/** Tells the microphone toggle's state to accessibility. */
final class MicContentDescObserver implements Observer<Integer> {

    private final GuestEnterRegularFragment fragment;

    MicContentDescObserver(GuestEnterRegularFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onChanged(Integer value) {
        // getString needs a valid string resource id and a fragment that is attached.
        fragment.micCheckView.setContentDescription(fragment.getString(value));
    }
}
