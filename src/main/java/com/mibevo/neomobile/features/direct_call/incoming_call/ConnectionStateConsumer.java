/*
 * Fed from the connection or network stream. A false ends the screen by emitting the current
 * caller data as the stop event, and true is ignored.
 */
package com.mibevo.neomobile.features.direct_call.incoming_call;

import io.reactivex.functions.Consumer;

/** The caller or the network has gone: the screen stops. */
final class ConnectionStateConsumer implements Consumer<Boolean> {

    private final IncomingCallViewModel viewModel;

    ConnectionStateConsumer(IncomingCallViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @Override
    public void accept(Boolean connected) {
        if (!connected) {
            viewModel.stopCallEvent.setValue(viewModel.callerData.getValue());
        }
    }
}
