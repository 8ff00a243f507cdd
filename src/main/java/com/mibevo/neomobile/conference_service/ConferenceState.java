/*
 * Holds the call's state code, the last join and logout errors, and the room's recording,
 * broadcasting and security flags. Any state but ERROR clears both errors, and either error setter
 * forces ERROR, so an error lasts until the next non-error state. The service, its session and
 * ConnectionManager change it, while the public getters serve the call screen.
 */
package com.mibevo.neomobile.conference_service;

import java.io.Serializable;

/** Where the call stands: its state code, its error, and the room's status. */
public class ConferenceState {

    /**
     * Plain int codes compared by equality; ERROR is the only code that keeps the errors.
     */
    static final int IDLE = 0;
    static final int ENTERING_ROOM = 1;
    static final int WAITING_FOR_PIN = 2;
    static final int IN_CONFERENCE = 3;
    static final int LEAVING = 4;
    static final int ERROR = 5;
    static final int RECONNECTING = 6;

    private int state = IDLE;
    private ServiceError conferenceError;
    private ServiceError logoutError;
    private boolean broadcasting;
    private boolean recording;
    /**
     * Starts true, so a room whose flags have not been read yet shows as secure.
     */
    private boolean secure = true;
    /** What a guest needs to join the same meeting again. */
    public Serializable rejoinInfo;
    public boolean feccHintDisabled;

    /**
     * For example, after setConferenceError, setState(IDLE) nulls both errors, while
     * setState(ERROR) keeps them.
     */
    void setState(int state) {
        this.state = state;
        if (state != ERROR) {
            conferenceError = null;
            logoutError = null;
        }
    }

    int getState() {
        return state;
    }

    /** In the meeting, or reconnecting to it. */
    public boolean isInConference() {
        return state == IN_CONFERENCE || state == RECONNECTING;
    }

    public boolean isReconnecting() {
        return state == RECONNECTING;
    }

    public boolean isLeaving() {
        return state == LEAVING;
    }

    public boolean isInError() {
        return state == ERROR;
    }

    public boolean isEnteringRoom() {
        return state == ENTERING_ROOM;
    }

    public boolean isWaitingForPin() {
        return state == WAITING_FOR_PIN;
    }

    public ServiceError getConferenceError() {
        return conferenceError;
    }

    /**
     * Forces ERROR without clearing the logout error, so both errors can be set at once.
     */
    void setConferenceError(ServiceError error) {
        state = ERROR;
        conferenceError = error;
    }

    public ServiceError getLogoutError() {
        return logoutError;
    }

    void setLogoutError(ServiceError error) {
        state = ERROR;
        logoutError = error;
    }

    void setRoomStatus(boolean recording, boolean broadcasting, boolean secure) {
        this.recording = recording;
        this.broadcasting = broadcasting;
        this.secure = secure;
    }

    public boolean isBroadcasting() {
        return broadcasting;
    }

    public boolean isRecording() {
        return recording;
    }

    public boolean isSecure() {
        return secure;
    }

    @Override
    public String toString() {
        return "ConferenceState{state=" + state + ", broadcasting=" + broadcasting + ", recording=" + recording
                + ", secure=" + secure + "}";
    }
}
