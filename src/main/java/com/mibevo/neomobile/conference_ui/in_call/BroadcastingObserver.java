package com.mibevo.neomobile.conference_ui.in_call;

import android.arch.lifecycle.Observer;

/** Hands voice-and-content-only asked on or off to the host. */
final class BroadcastingObserver implements Observer {

    private final ConferenceFragment fragment;

    BroadcastingObserver(ConferenceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onChanged(Object value) {
        fragment.host.onBroadcastingChanged((Boolean) value);
    }
}
