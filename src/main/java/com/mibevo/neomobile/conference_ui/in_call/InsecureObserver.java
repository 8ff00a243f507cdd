/*
 * Forwards every insecure-state value to the host without filtering.
 */
package com.mibevo.neomobile.conference_ui.in_call;

import android.arch.lifecycle.Observer;

/** Hands the insecure-call choice to the host. */
final class InsecureObserver implements Observer<Boolean> {

    private final ConferenceFragment fragment;

    InsecureObserver(ConferenceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onChanged(Boolean value) {
        // Both true and false are passed on, unlike the request observers that act only on true.
        fragment.host.onInsecureChanged(value);
    }
}
