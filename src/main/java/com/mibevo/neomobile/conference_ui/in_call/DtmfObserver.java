/*
 * Turns a true DTMF value into a host request to show the keypad.
 */
package com.mibevo.neomobile.conference_ui.in_call;

import android.arch.lifecycle.Observer;

/** Asks the host for the keypad. */
final class DtmfObserver implements Observer<Boolean> {

    private final ConferenceFragment fragment;

    DtmfObserver(ConferenceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onChanged(Boolean value) {
        // Only true acts; false and null are ignored, so the value can be reset quietly.
        if (Boolean.TRUE.equals(value)) {
            fragment.host.onDtmfRequested();
        }
    }
}
