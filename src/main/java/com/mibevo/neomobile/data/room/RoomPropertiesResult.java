/*
 * Immutable holder pairing the room with its key and a success flag; room is public, while the key
 * and the flag are read through getters.
 */
package com.mibevo.neomobile.data.room;

import com.mibevo.neomobile.model.Room;

/** The portal's answer about the room of a guest link; unsuccessful when the room can't be entered. */
public class RoomPropertiesResult {

    public final Room room;
    private final String roomKey;
    private final boolean successful;

    public RoomPropertiesResult(Room room, String roomKey, boolean successful) {
        this.room = room;
        this.roomKey = roomKey;
        this.successful = successful;
    }

    public boolean isSuccessful() {
        return successful;
    }

    public String getRoomKey() {
        return roomKey;
    }

    @Override
    public String toString() {
        // Reads room.id, so it needs a non-null room.
        return "RoomPropertiesResult[" + room.id + ", successful " + successful + "]";
    }
}
