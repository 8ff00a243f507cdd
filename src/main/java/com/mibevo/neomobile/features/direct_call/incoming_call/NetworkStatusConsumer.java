/*
 * Passes each connectivity value unchanged into the view model's connectedState; LiveData.setValue
 * must be called on the main thread, so the stream must deliver there.
 */
package com.mibevo.neomobile.features.direct_call.incoming_call;

import io.reactivex.functions.Consumer;

/** Shows the device network state on the screen. */
final class NetworkStatusConsumer implements Consumer<Boolean> {

    private final IncomingCallViewModel viewModel;

    NetworkStatusConsumer(IncomingCallViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @Override
    public void accept(Boolean connected) {
        viewModel.connectedState.setValue(connected);
    }
}
