package com.mibevo.neomobile.conference_ui.in_call;

import android.arch.lifecycle.Observer;

/** Hands a camera mute or unmute asked for on the jump bar to the host. */
final class MuteObserver implements Observer {

    private final ConferenceFragment fragment;

    MuteObserver(ConferenceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onChanged(Object value) {
        fragment.host.onMuteChanged((Boolean) value);
    }
}
