package com.mibevo.neomobile.model;

import java.io.Serializable;

/** A room of the portal's directory. */
public class Room implements Serializable {

    public final String id;
    public final String name;

    public Room(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }
}
