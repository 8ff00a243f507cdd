/*
 * Forwards every value of the camera request state to the host, true and false alike.
 */
package com.mibevo.neomobile.conference_ui.in_call;

import android.arch.lifecycle.Observer;

/** Hands a camera mute or unmute asked for on the jump bar to the host. */
final class CameraMuteObserver implements Observer<Boolean> {

    private final ConferenceFragment fragment;

    CameraMuteObserver(ConferenceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onChanged(Boolean value) {
        // No filter here: false is passed on too, as an unmute.
        fragment.host.onCameraMuteChanged(value);
    }
}
