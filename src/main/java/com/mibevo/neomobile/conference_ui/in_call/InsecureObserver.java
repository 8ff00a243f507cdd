package com.mibevo.neomobile.conference_ui.in_call;

import android.arch.lifecycle.Observer;

/** Hands the insecure-call choice to the host. */
final class InsecureObserver implements Observer {

    private final ConferenceFragment fragment;

    InsecureObserver(ConferenceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onChanged(Object value) {
        fragment.host.onInsecureChanged((Boolean) value);
    }
}
