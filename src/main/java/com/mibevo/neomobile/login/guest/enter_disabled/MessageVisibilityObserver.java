/*
 * Turns a flag from the view model into the message view's visibility.
 */
package com.mibevo.neomobile.login.guest.enter_disabled;

import android.arch.lifecycle.Observer;
import android.view.View;

/** Shows or hides the message. */
final class MessageVisibilityObserver implements Observer<Boolean> {

    private final GuestEnterDisabledFragment fragment;

    MessageVisibilityObserver(GuestEnterDisabledFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onChanged(Boolean visible) {
        // False gives GONE, not INVISIBLE, so the layout closes up around the hidden message.
        fragment.guestEnterDisabledMsg.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
