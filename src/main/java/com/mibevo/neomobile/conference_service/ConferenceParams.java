/*
 * Holds the settings a call starts with: the room, its password, whether it is audio only, its
 * type, and the starting states of the microphone and camera. The constructor turns each muted
 * flag into 1 and each unmuted flag into 0, so micMuted true with cameraMuted false gives
 * microphoneState 1 and a camera state of 0.
 */
package com.mibevo.neomobile.conference_service;

import com.mibevo.neomobile.fragment.DetailsFragment;
import com.mibevo.neomobile.guest.GuestUriPayload;

/** What a call is to join, and with which microphone and camera states. */
public class ConferenceParams {

    /**
     * The type decides what MainActivity reopens after a call; only DIRECT_CALL, LEGACY_CALL and
     * REGULAR_CALL have an origin there.
     */
    public enum ConferenceType {
        REGULAR_CALL, GUEST_CALL, DIRECT_CALL, INCOMING_CALL, LEGACY_CALL, DIAL_OUT_CALL
    }

    /** 1 when the microphone starts muted, else 0. */
    public final int microphoneState;
    private final int cameraState;
    public final String roomId;
    public final String password;
    public final boolean audioOnly;
    public final ConferenceType conferenceType;

    public ConferenceParams(boolean micMuted, String roomId, String password, boolean isGuest, String roomKey,
                            boolean cameraMuted, boolean audioOnly, String roomOwner, ConferenceType conferenceType,
                            String guestPortal, String extData, String extDataType, String displayName,
                            boolean termsDisabled, String contactId, String legacyEndpointId,
                            DetailsFragment.EntranceReason entranceReason, GuestUriPayload guestUriPayload,
                            boolean beautyEnabled, boolean rejoinEnabled, boolean chatEnabled) {
        this.microphoneState = micMuted ? 1 : 0;
        this.cameraState = cameraMuted ? 1 : 0;
        this.roomId = roomId;
        this.password = password;
        this.audioOnly = audioOnly;
        this.conferenceType = conferenceType;
    }

    /** 1 when the camera starts muted, else 0. */
    public int getCameraState() {
        return cameraState;
    }
}
