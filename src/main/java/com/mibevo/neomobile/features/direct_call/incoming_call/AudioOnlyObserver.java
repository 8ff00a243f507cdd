/*
 * Treats every emitted value the same, whether true, false or null, and asks the fragment to lock
 * the camera for audio only.
 */
package com.mibevo.neomobile.features.direct_call.incoming_call;

import android.arch.lifecycle.Observer;

/** Audio only: the camera stays off. */
final class AudioOnlyObserver implements Observer<Boolean> {

    private final IncomingCallFragment fragment;

    AudioOnlyObserver(IncomingCallFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onChanged(Boolean value) {
        fragment.disableCameraForAudioOnly();
    }
}
