package com.mibevo.neomobile.bus;

/** The screen of the call in progress, which answers a request for another call. */
public interface ActiveCallScreen {

    /** Another call was asked for; returns true when this screen handled the request. */
    boolean onNewRequest();
}
