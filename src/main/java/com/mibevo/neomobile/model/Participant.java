/*
 * A call participant whose identity is its id: equals and hashCode use only id, so sets and maps
 * treat two instances with the same id as one even when name or mute flags differ.
 */
package com.mibevo.neomobile.model;

import android.view.View;

import java.io.Serializable;

/** A member of the call; equal by id. The call service updates its media state as it changes. */
public class Participant implements Serializable {

    public final String id;
    public final String name;
    public boolean microphoneMuted;
    public boolean cameraMuted;
    /** The participant's video tile, when one shows. */
    private transient View tile;

    public Participant(String id, String name, boolean microphoneMuted, boolean cameraMuted) {
        this.id = id;
        this.name = name;
        this.microphoneMuted = microphoneMuted;
        this.cameraMuted = cameraMuted;
    }

    public void setTile(View tile) {
        this.tile = tile;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Participant && id.equals(((Participant) other).id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    @Override
    public String toString() {
        return name;
    }
}
