/*
 * Keeps rooms by id and participant lists by room id in two maps under one lock. Every method is
 * synchronized on the repository, so a caller on any thread sees an update whole.
 */
package com.mibevo.neomobile.data.repository;

import com.mibevo.neomobile.model.Participant;
import com.mibevo.neomobile.model.Room;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

/** The rooms the app is meeting in, with who is in each, as the call service last heard. */
@Singleton
public class RoomRepository {

    private final Map<String, Room> rooms = new HashMap<>();
    private final Map<String, List<Participant>> participants = new HashMap<>();

    @Inject
    public RoomRepository() {
    }

    public synchronized Room getRoom(String roomId) {
        // Null for an id that was never put.
        return rooms.get(roomId);
    }

    public synchronized void putRoom(Room room) {
        rooms.put(room.id, room);
    }

    /** The participants of a room's call, this user last; empty when the app is not in it. */
    public synchronized List<Participant> getParticipants(String roomId) {
        List<Participant> list = participants.get(roomId);
        // Returns a fresh copy either way, so callers may change it freely. An unknown room gives
        // an empty list, never null.
        return list == null ? new ArrayList<>() : new ArrayList<>(list);
    }

    public synchronized void setParticipants(String roomId, List<Participant> list) {
        // Stores a copy, so later changes to the caller's list don't reach the stored one.
        participants.put(roomId, new ArrayList<>(list));
    }
}
