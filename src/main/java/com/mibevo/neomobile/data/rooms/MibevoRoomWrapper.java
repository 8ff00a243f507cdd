/*
 * Immutable pair of the requested room name and its create result, built by RoomsManager for each
 * finished request and sent on its results stream.
 */
package com.mibevo.neomobile.data.rooms;

import com.mibevo.MibevoClient.Endpoint;

/** The portal's answer to a request to create a room of the given name. */
public class MibevoRoomWrapper {

    public final String name;
    public final Endpoint.User.UserRoomCreateResult createResult;

    public MibevoRoomWrapper(String name, Endpoint.User.UserRoomCreateResult createResult) {
        this.name = name;
        this.createResult = createResult;
    }

    @Override
    public String toString() {
        return name + " " + createResult;
    }
}
