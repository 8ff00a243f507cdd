package com.mibevo.neomobile.conference_ui.in_call;

import android.arch.lifecycle.Observer;

/** Asks the host to apply the microphone state again. */
final class AnnotationObserver implements Observer {

    private final ConferenceFragment fragment;

    AnnotationObserver(ConferenceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onChanged(Object value) {
        if (Boolean.TRUE.equals(value)) {
            fragment.host.onAnnotationRequested();
        }
    }
}
