package com.mibevo.neomobile.conference_service;

/** What kind of call a conference is. */
public class ConferenceParams {

    public enum ConferenceType {
        REGULAR_CALL, GUEST_CALL, DIRECT_CALL, INCOMING_CALL, LEGACY_CALL, DIAL_OUT_CALL
    }
}
