/*
 * Listens to auto-answer requests from the call's stream and, on true, starts the call through the
 * view model's start event.
 */
package com.mibevo.neomobile.features.direct_call.incoming_call;

import io.reactivex.functions.Consumer;

/** Auto-answer asked for while ringing: the call starts. */
final class AutoAnswerConsumer implements Consumer<Boolean> {

    private final IncomingCallViewModel viewModel;

    AutoAnswerConsumer(IncomingCallViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @Override
    public void accept(Boolean autoAnswer) {
        if (autoAnswer) {
            // The pending timed auto-answer is cancelled first, so the call is not started a
            // second time when that timer fires.
            viewModel.mainHandler.removeCallbacks(viewModel.autoAnswerRunnable);
            viewModel.startCallEvent.setValue(true);
        }
    }
}
