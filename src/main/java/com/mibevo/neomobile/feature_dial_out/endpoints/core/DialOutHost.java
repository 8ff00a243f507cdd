/*
 * The default methods map connection start and idle to hiding and showing the toolbar; a host
 * overrides them only when it needs more.
 */
package com.mibevo.neomobile.feature_dial_out.endpoints.core;

/** The activity that hosts the call-starting screens (dial-out, endpoint and contact details). */
public interface DialOutHost {

    /** The activity is finishing, so its screens go for good. */
    boolean isClosing();

    /** A call is being placed: the host's toolbar goes until it connects or stops. */
    void hideToolbar();

    void showToolbar();

    default void onConnectionStarted() {
        hideToolbar();
    }

    default void onConnectionIdle() {
        showToolbar();
    }
}
