package com.mibevo.neomobile.conference_ui.in_call;

import android.arch.lifecycle.Observer;

/** Asks the host to apply the camera state again. */
final class ContactsObserver implements Observer {

    private final ConferenceFragment fragment;

    ContactsObserver(ConferenceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onChanged(Object value) {
        if (Boolean.TRUE.equals(value)) {
            fragment.host.onInviteRequested();
        }
    }
}
