package com.mibevo.neomobile.util.call;

import com.mibevo.neomobile.util.Logger;

import javax.inject.Inject;
import javax.inject.Singleton;

/** The app's calls: told when the user asks for an outgoing call. */
@Singleton
public class CallManager {

    @Inject
    public CallManager() {
    }

    public void onOutgoingCallRequested() {
        Logger.info("CallManager", "onOutgoingCallRequested");
    }
}
