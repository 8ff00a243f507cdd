package com.mibevo.neomobile.feature_dial_out.endpoints.core;

/** The activity that hosts the call-starting detail screens. */
public interface DialOutHost {

    /** The activity is finishing, so its screens go for good. */
    boolean isClosing();
}
