/*
 * The value is Void, so only the emission matters; each one, whatever it carries, makes the
 * fragment lock the camera for audio only.
 */
package com.mibevo.neomobile.features.direct_call.incoming_call;

import android.arch.lifecycle.Observer;

/** The audio-only hint is up: the camera stays off. */
final class InfoBubbleShownObserver implements Observer<Void> {

    private final IncomingCallFragment fragment;

    InfoBubbleShownObserver(IncomingCallFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onChanged(Void value) {
        fragment.disableCameraForAudioOnly();
    }
}
