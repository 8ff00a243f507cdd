/*
 * The manual answer drops the pending timed auto-answer before firing the start event, so the
 * start observer answers only once and not again when the timer would fire.
 */
package com.mibevo.neomobile.features.direct_call.incoming_call;

import android.view.View;

/** Answer: the call starts now. */
final class StartConferenceClickListener implements View.OnClickListener {

    private final IncomingCallFragment fragment;

    StartConferenceClickListener(IncomingCallFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        IncomingCallViewModel viewModel = fragment.viewModel;
        viewModel.mainHandler.removeCallbacks(viewModel.autoAnswerRunnable);
        viewModel.startCallEvent.setValue(true);
    }
}
