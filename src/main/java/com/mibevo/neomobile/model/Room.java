/*
 * A directory room with a fixed id and name and a settable details line; the second constructor
 * copies id and name from a directory entry.
 */
package com.mibevo.neomobile.model;

import com.mibevo.MibevoClient.Directory;

import java.io.Serializable;

/** A room of the portal's directory. */
public class Room implements Serializable {

    public final String id;
    public final String name;
    /** The line shown under the room's name in search results: its owner. */
    public String details;

    public Room(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public Room(Directory.Entry room) {
        this(room.id, room.name);
    }

    public String getId() {
        return id;
    }
}
