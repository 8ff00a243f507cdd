/*
 * An immutable value of the three strings a guest join needs; the constructor stores them as
 * given, without checks.
 */
package com.mibevo.neomobile.model;

/** What a guest asks to join: the portal, the room's key, and the name to join under. */
public class GuestJoinRequest {

    public final String portal;
    public final String roomKey;
    public final String guestName;

    public GuestJoinRequest(String portal, String roomKey, String guestName) {
        this.portal = portal;
        this.roomKey = roomKey;
        this.guestName = guestName;
    }
}
