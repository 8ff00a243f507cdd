package com.mibevo.neomobile.model;

import com.mibevo.MibevoClient.Directory;

import java.io.Serializable;

/** A meeting room of the portal, as the room screens show it. */
public class Room implements Serializable {

    public final String id;
    public final String name;
    /** The line shown under the room's name: its owner. */
    public String details;

    public Room(Directory.Entry room) {
        id = room.id;
        name = room.name;
    }
}
