/*
 * A singleton that keeps one outgoing call at a time: the params set before the screen, the Call
 * returned by the endpoint, and callState, which the screen observes. It passes itself as the
 * call's listener, so every state change the client reports is republished into callState.
 * setCallParams must come before startCall, and startCall must come before cancelCall or
 * getRoomId.
 */
package com.mibevo.neomobile.features.direct_call.outgoing_call.controller;

import android.arch.lifecycle.MutableLiveData;

import com.mibevo.MibevoClient.Call;
import com.mibevo.MibevoClient.Endpoint;
import com.mibevo.neomobile.features.direct_call.outgoing_call.OutgoingCallParams;
import com.mibevo.neomobile.util.Logger;

import javax.inject.Inject;
import javax.inject.Singleton;

/** Places the outgoing direct call that the outgoing call screen shows, and follows it. */
@Singleton
public class OutgoingCallController implements Call.Listener {

    private static final String TAG = "OutgoingCallController";

    private final Endpoint endpoint;
    private OutgoingCallParams callParams;
    private Call call;
    /** RINGING while the callee is rung, then how the call ended. */
    public final MutableLiveData<Call.State> callState = new MutableLiveData<>();

    @Inject
    public OutgoingCallController(Endpoint endpoint) {
        this.endpoint = endpoint;
    }

    public void setCallParams(OutgoingCallParams callParams) {
        this.callParams = callParams;
    }

    public OutgoingCallParams getCallParams() {
        return callParams;
    }

    /** The room of the call's meeting. */
    public String getRoomId() {
        return call.roomId;
    }

    /** Rings the contact; a callee that can't be reached counts as a decline. */
    public void startCall() {
        Logger.info(TAG, "startCall to " + callParams.contact.id);
        // RINGING is set before dialing, so a state the endpoint reports during call() overwrites
        // it rather than being overwritten by it.
        callState.setValue(Call.State.RINGING);
        call = endpoint.call(callParams.contact.id, this);
        if (call == null) {
            callState.setValue(Call.State.DECLINED);
        }
    }

    public void cancelCall() {
        Logger.info(TAG, "cancelCall");
        call.cancel();
    }

    @Override
    public void onStateChanged(Call call) {
        Logger.info(TAG, "onStateChanged " + call.getState());
        // LiveData.setValue must be called on the main thread, so the client's state callbacks
        // have to arrive on it.
        callState.setValue(call.getState());
    }
}
