/*
 * stop disconnects a call that is in the meeting, marks it RECONNECTING, notes the start time and
 * posts retry on the main looper. Each retry reconnects only when the network monitor reports a
 * connection. On success the state returns to IN_CONFERENCE and the service refreshes; otherwise
 * retry reposts itself until the timeout has passed, and then the service finishes the call.
 * cancel removes a pending retry, and finishCall and sign-out rely on it.
 */
package com.mibevo.neomobile.conference_service;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.mibevo.MibevoClient.Conference;
import com.mibevo.neomobile.features.network.NetworkMonitor;
import com.mibevo.neomobile.util.Logger;

/**
 * The call's connection to the meeting. Stopped when the internet goes, it reconnects the call once
 * the network is back, trying every RETRY_INTERVAL_MS, and gives the call up after
 * RECONNECT_TIMEOUT_MS.
 */
public class ConnectionManager {

    private static final String TAG = "ConnectionManager";
    static final long RETRY_INTERVAL_MS = 2000;
    static final long RECONNECT_TIMEOUT_MS = 30000;

    private final ConferenceService service;
    private final NetworkMonitor networkMonitor;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * The same Runnable is posted and removed, so removeCallbacks in cancel finds it.
     */
    private final Runnable retry = this::retry;
    private long reconnectStarted;

    ConnectionManager(ConferenceService service, NetworkMonitor networkMonitor) {
        this.service = service;
        this.networkMonitor = networkMonitor;
    }

    /** Drops the call's connection; a call in the meeting starts reconnecting. */
    public void stop() {
        ConferenceState state = service.session.state;
        Logger.info(TAG, "stop, state " + state);
        // Skipping calls made outside the meeting or while already reconnecting keeps a single
        // retry chain and the first start time.
        if (!state.isInConference() || state.isReconnecting()) {
            return;
        }
        service.conference.disconnect();
        state.setState(ConferenceState.RECONNECTING);
        // Uptime, unlike wall-clock time, is not changed by clock adjustments.
        reconnectStarted = SystemClock.uptimeMillis();
        handler.postDelayed(retry, RETRY_INTERVAL_MS);
        service.onReconnecting();
    }

    /** Shows an error of the connection on the call screen. */
    public void showError(int titleId, int messageId) {
        if (service.view != null) {
            service.view.onShowErrorDialog(titleId, messageId);
        }
    }

    /** Stops reconnecting. */
    void cancel() {
        // Only removes the pending retry; the state is left as it is.
        handler.removeCallbacks(retry);
    }

    private void retry() {
        boolean connected = networkMonitor.isConnected();
        Logger.info(TAG, "retry, network connected " + connected);
        if (connected) {
            Conference.JoinResult result = service.conference.reconnect();
            Logger.info(TAG, "retry, reconnect " + result);
            if (result == Conference.JoinResult.MIBEVO_JOINRESULT_OK) {
                // The state goes back to IN_CONFERENCE before onReconnected, so the
                // updateStateHint it leads to, which needs a call that is not reconnecting, runs.
                service.session.state.setState(ConferenceState.IN_CONFERENCE);
                service.onReconnected();
                return;
            }
        }
        // For example, if stop ran at 0 s, retries come at about 2 s, 4 s and so on; a retry that
        // fails at 30 s or later ends the call, so there are about 15 attempts.
        if (SystemClock.uptimeMillis() - reconnectStarted >= RECONNECT_TIMEOUT_MS) {
            service.onReconnectFailed();
        } else {
            handler.postDelayed(retry, RETRY_INTERVAL_MS);
        }
    }
}
