/*
 * Wraps the endpoint's sign-in check together with the single ConferenceState that the service and
 * ConnectionManager share; setState and setError pass straight through to that state.
 */
package com.mibevo.neomobile.conference_service;

import com.mibevo.MibevoClient.Endpoint;

/** The signed-in session the call service works in, and the call's state. */
public class ConferenceSession {

    private final Endpoint endpoint;
    final ConferenceState state = new ConferenceState();

    ConferenceSession(Endpoint endpoint) {
        this.endpoint = endpoint;
    }

    public boolean isLoggedIn() {
        return endpoint.isLoggedIn();
    }

    public void setState(int state) {
        this.state.setState(state);
    }

    /** The session ended with an error: the call shows it as a sign-out. */
    public void setError(ServiceError error) {
        state.setLogoutError(error);
    }
}
