package com.mibevo.neomobile.conference_ui.in_call;

import android.arch.lifecycle.Observer;

/** Hands a microphone mute or unmute asked for on the jump bar to the host. */
final class ShareObserver implements Observer {

    private final ConferenceFragment fragment;

    ShareObserver(ConferenceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onChanged(Object value) {
        fragment.host.onShareChanged((Boolean) value);
    }
}
