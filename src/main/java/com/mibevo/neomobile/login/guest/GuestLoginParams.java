/*
 * An immutable value that a guest view model hands to the activity's openConference: the mute
 * flags, the room's lock flag, the room's id and key, and the guest's name.
 */
package com.mibevo.neomobile.login.guest;

/** What a guest joins the call with, once signed in and the room's properties came back. */
public class GuestLoginParams {

    public final boolean micMuted;
    public final boolean cameraMuted;
    public final boolean roomLocked;
    public final String roomId;
    public final String roomKey;
    public final String guestName;

    public GuestLoginParams(boolean micMuted, boolean cameraMuted, boolean roomLocked, String roomId, String roomKey,
                            String guestName) {
        this.micMuted = micMuted;
        this.cameraMuted = cameraMuted;
        this.roomLocked = roomLocked;
        this.roomId = roomId;
        this.roomKey = roomKey;
        this.guestName = guestName;
    }
}
