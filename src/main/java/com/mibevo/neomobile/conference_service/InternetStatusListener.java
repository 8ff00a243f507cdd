/*
 * Reacts to internet status values pushed into an RxJava consumer. On ERROR it stops the
 * conference service's connection manager, and when no session is logged in it also puts that
 * session into an error state with a connection-lost message. It reads and drives the service's
 * package-visible connectionManager, session and analytics fields directly.
 */
package com.mibevo.neomobile.conference_service;

import com.ribbon.smartoffice.collaboration.R;
import com.mibevo.neomobile.domain.events.InternetStatus;
import com.mibevo.neomobile.util.Logger;
import com.mibevo.neomobile.util.analytics.events.failure.FailureEvent;

final class InternetStatusListener implements io.reactivex.functions.Consumer {

    private final ConferenceService conferenceService;

    InternetStatusListener(ConferenceService conferenceService) {
        this.conferenceService = conferenceService;
    }

    @Override
    public void accept(Object internetStatusObj) {
        // The raw Object is cast, so any value that is not an InternetStatus throws
        // ClassCastException here.
        final InternetStatus internetStatus = (InternetStatus)internetStatusObj;

        // Only ERROR acts: STATUS_OK just logs, and any other constant falls out of the switch
        // with no effect.
        switch (internetStatus) {
            case STATUS_OK:
                Logger.log("ConferenceService", "accept, internet status changed to STATUS_OK");
                break;
            case ERROR:
                Logger.log("ConferenceService", "accept, internet status changed to ERROR");
                conferenceService.connectionManager.stop();
                // The connection manager stops on every ERROR, but the failure is tracked and
                // shown only when the session is not logged in; a logged-in session keeps its
                // state.
                if (!conferenceService.session.isLoggedIn()) {
                    conferenceService.analytics.track(FailureEvent.GENERIC_FAIL);
                    conferenceService.session.setState(ConferenceState.ERROR);
                    conferenceService.session.setError(new ServiceError(
                            R.string.ERRORS__login_connectionLost,
                            R.string.ERRORS__login_connectionLost));
                    conferenceService.connectionManager.showError(
                            R.string.ERRORS__login_connectionLost,
                            R.string.ERRORS__login_connectionLost);
                }
                break;
        }
    }
}
