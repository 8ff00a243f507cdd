package com.mibevo.neomobile.features.direct_call;

/** The host of the direct call screens. */
public interface CallFlowListener {

    /** A direct call screen is done: close the host. */
    void onStopDirectCallScreen();
}
