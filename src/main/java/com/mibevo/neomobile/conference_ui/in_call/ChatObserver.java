/*
 * Turns a true chat request value into a call to the host.
 */
package com.mibevo.neomobile.conference_ui.in_call;

import android.arch.lifecycle.Observer;

/** Asks the host for the chat. */
final class ChatObserver implements Observer<Boolean> {

    private final ConferenceFragment fragment;

    ChatObserver(ConferenceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onChanged(Boolean value) {
        // Boolean.TRUE.equals makes null and false both do nothing, so resetting the value to
        // false is silent.
        if (Boolean.TRUE.equals(value)) {
            fragment.host.onChatRequested();
        }
    }
}
