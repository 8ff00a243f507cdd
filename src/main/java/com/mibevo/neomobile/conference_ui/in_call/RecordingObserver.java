/*
 * Forwards every recording request value to the host without filtering.
 */
package com.mibevo.neomobile.conference_ui.in_call;

import android.arch.lifecycle.Observer;

/** Hands recording asked on or off to the host. */
final class RecordingObserver implements Observer<Boolean> {

    private final ConferenceFragment fragment;

    RecordingObserver(ConferenceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onChanged(Boolean value) {
        // true and false both reach the host, asking recording on or off.
        fragment.host.onRecordingChanged(value);
    }
}
