/*
 * Forwards every voice-and-content-only request value to the host.
 */
package com.mibevo.neomobile.conference_ui.in_call;

import android.arch.lifecycle.Observer;

/** Hands voice-and-content-only asked on or off to the host. */
final class VoiceContentOnlyObserver implements Observer<Boolean> {

    private final ConferenceFragment fragment;

    VoiceContentOnlyObserver(ConferenceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onChanged(Boolean value) {
        // No filter: true and false both reach the host, asking the mode on or off.
        fragment.host.onVoiceContentOnlyChanged(value);
    }
}
