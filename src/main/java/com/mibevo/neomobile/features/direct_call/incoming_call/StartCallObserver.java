/*
 * Runs for any start event value: it answers the server call first and then asks the fragment to
 * open the call, so the meeting starts on an answered call.
 */
package com.mibevo.neomobile.features.direct_call.incoming_call;

import android.arch.lifecycle.Observer;

/** Answers the call and starts its meeting. */
final class StartCallObserver implements Observer<Boolean> {

    private final IncomingCallFragment fragment;

    StartCallObserver(IncomingCallFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onChanged(Boolean value) {
        fragment.viewModel.callInfo.call.answer();
        fragment.startTheCall();
    }
}
