/*
 * Maps the share request value to the host's start or stop share request.
 */
package com.mibevo.neomobile.conference_ui.in_call;

import android.arch.lifecycle.Observer;

/** Hands sharing asked on or off to the host. */
final class ShareRequestObserver implements Observer<Boolean> {

    private final ConferenceFragment fragment;

    ShareRequestObserver(ConferenceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onChanged(Boolean value) {
        // The value is unboxed, so null must not be set on shareState; true starts sharing and
        // false stops it.
        if (value) {
            fragment.host.onStartShareRequested();
        } else {
            fragment.host.onStopShareRequested();
        }
    }
}
