package com.mibevo.neomobile.conference_ui.in_call;

import android.arch.lifecycle.Observer;

/** Hands sharing asked on or off to the host. */
final class AvatarObserver implements Observer {

    private final ConferenceFragment fragment;

    AvatarObserver(ConferenceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onChanged(Object value) {
        if ((Boolean) value) {
            fragment.host.onAvatarShown();
        } else {
            fragment.host.onAvatarHidden();
        }
    }
}
