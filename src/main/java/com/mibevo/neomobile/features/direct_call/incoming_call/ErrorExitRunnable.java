/*
 * When run, it publishes the current caller data as the stop event, the same exit that the decline
 * and lost-connection paths take.
 */
package com.mibevo.neomobile.features.direct_call.incoming_call;

/** The network stayed down: the screen stops. */
final class ErrorExitRunnable implements Runnable {

    private final IncomingCallViewModel viewModel;

    ErrorExitRunnable(IncomingCallViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @Override
    public void run() {
        viewModel.stopCallEvent.setValue(viewModel.callerData.getValue());
    }
}
