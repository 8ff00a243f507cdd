/*
 * Ignores the caller data carried by the stop event; any emission, null included, closes the
 * incoming call screen through the fragment.
 */
package com.mibevo.neomobile.features.direct_call.incoming_call;

import android.arch.lifecycle.Observer;

/** Closes the screen when the call stops ringing. */
final class StopCallObserver implements Observer<CallerData> {

    private final IncomingCallFragment fragment;

    StopCallObserver(IncomingCallFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onChanged(CallerData value) {
        fragment.stopIncomingCallScreen();
    }
}
