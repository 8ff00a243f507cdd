package com.mibevo.neomobile.features.direct_call.outgoing_call.controller;

import com.mibevo.neomobile.features.direct_call.outgoing_call.OutgoingCallParams;
import com.mibevo.neomobile.util.Logger;

import javax.inject.Inject;
import javax.inject.Singleton;

/** Holds the outgoing direct call that the outgoing call screen places. */
@Singleton
public class OutgoingCallController {

    private OutgoingCallParams callParams;

    @Inject
    public OutgoingCallController() {
    }

    public void setCallParams(OutgoingCallParams callParams) {
        this.callParams = callParams;
    }

    public OutgoingCallParams getCallParams() {
        return callParams;
    }

    public void startCall() {
        Logger.info("OutgoingCallController", "startCall to " + callParams.contact.id);
    }
}
