/*
 * Result row for a room, typed ROOM: display name, a details line, and the id set on the base row.
 */
package com.mibevo.neomobile.features.search.entries;

public class RoomEntry extends SearchEntry {

    public final String name;
    public final String details;

    public RoomEntry(String id, String name, String details) {
        super(Type.ROOM);
        this.id = id;
        this.name = name;
        this.details = details;
    }
}
