/*
 * Cancelled through the view model's main handler by the answer, decline and auto-answer paths; if
 * it runs, it fires the start event.
 */
package com.mibevo.neomobile.features.direct_call.incoming_call;

/** Auto-answer: the call starts. */
final class AutoAnswerRunnable implements Runnable {

    private final IncomingCallViewModel viewModel;

    AutoAnswerRunnable(IncomingCallViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @Override
    public void run() {
        viewModel.startCallEvent.setValue(true);
    }
}
