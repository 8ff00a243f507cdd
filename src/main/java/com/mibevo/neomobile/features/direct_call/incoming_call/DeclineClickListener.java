/*
 * Order matters: the timed auto-answer is cancelled before declining, so it cannot answer a call
 * that was just declined. The stop event then carries the caller data to observers.
 */
package com.mibevo.neomobile.features.direct_call.incoming_call;

import android.view.View;

/** Decline: no auto-answer, the caller is told, and the screen stops. */
final class DeclineClickListener implements View.OnClickListener {

    private final IncomingCallFragment fragment;

    DeclineClickListener(IncomingCallFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        IncomingCallViewModel viewModel = fragment.viewModel;
        viewModel.mainHandler.removeCallbacks(viewModel.autoAnswerRunnable);
        viewModel.callInfo.call.decline();
        viewModel.stopCallEvent.setValue(viewModel.callerData.getValue());
    }
}
