/*
 * Keeps chat messages per room id in memory and announces each change with that room's id.
 * getMessages creates a room's list on first use and hands out the live list, so later setMessages
 * and addMessage calls change a list that callers already hold. Subscribers filter the shared
 * change stream by room id and read the list again on each emission.
 */
package com.mibevo.neomobile.data.repository;

import com.mibevo.neomobile.model.ChatMessage;
import com.mibevo.neomobile.model.Room;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

/** The chat messages of the rooms the app meets in, kept while the app runs. */
public class ChatRepository {

    private final RoomRepository roomRepository;
    private final Map<String, List<ChatMessage>> messages = new HashMap<>();
    /**
     * A subject with no replay: a subscriber hears only changes made after it subscribes, so
     * earlier messages have to be read through getMessages.
     */
    private final PublishSubject<String> changes = PublishSubject.create();

    public ChatRepository(RoomRepository roomRepository) {
        this.roomRepository = roomRepository;
    }

    public Room getRoom(String roomId) {
        return roomRepository.getRoom(roomId);
    }

    /** The room's messages; the list grows as messages come. */
    public synchronized List<ChatMessage> getMessages(String roomId) {
        // The check and the insert happen under the lock, so two first calls for the same room
        // cannot each create their own list.
        List<ChatMessage> list = messages.get(roomId);
        if (list == null) {
            list = new ArrayList<>();
            messages.put(roomId, list);
        }
        return list;
    }

    /** The room's history, as the meeting gave it on joining, takes the place of what was kept. */
    public void setMessages(String roomId, List<ChatMessage> history) {
        List<ChatMessage> list = getMessages(roomId);
        // The list is cleared and refilled in place, so anyone already holding it sees the history
        // without asking again.
        list.clear();
        list.addAll(history);
        changes.onNext(roomId);
    }

    public void addMessage(String roomId, ChatMessage message) {
        getMessages(roomId).add(message);
        changes.onNext(roomId);
    }

    /** Emits the room's id each time a message comes to it. */
    public Observable<String> observeMessages(String roomId) {
        // An emission carries only the room id, not the message, so subscribers read getMessages
        // again to see what changed.
        return changes.filter(roomId::equals);
    }
}
