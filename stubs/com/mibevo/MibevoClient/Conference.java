package com.mibevo.MibevoClient;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the conferencing SDK's room call: one {@link Endpoint}'s place in a room's meeting
 * on the in-process {@link Portal}, with its microphone, camera and voice-and-content-only state.
 * The camera and microphone are devices that keep their state and capture nothing. The members of
 * a room hear when someone joins, leaves or changes media, and each chat message sent in it; the
 * room keeps its chat history and the DTMF tones its members send. A test may make a second
 * Endpoint join as the far side.
 */
public class Conference {

    public enum JoinResult {
        MIBEVO_JOINRESULT_OK,
        MIBEVO_JOINRESULT_PinRequired,
        MIBEVO_JOINRESULT_WrongPin,
        MIBEVO_JOINRESULT_RoomLocked,
        MIBEVO_JOINRESULT_NoSuchRoom,
        MIBEVO_JOINRESULT_NotSignedIn
    }

    /** Told of changes in the meeting; called on the thread of the client that made them. */
    public interface Listener {
        /** Someone else joined or left the room, or someone (this client too) changed their media. */
        void onParticipantsChanged();

        /** A chat message was sent in the room, by this client too. */
        default void onChatMessage(ChatMessage message) {
        }

        /** The server ended this user's session during the meeting. */
        void onSignedOut(Endpoint.User.UserLogoutReason reason);
    }

    /** One remote member of the room, as the others see it. */
    public static final class Participant {
        public final String userId;
        public final String name;
        public final boolean microphoneMuted;
        public final boolean cameraMuted;
        public final boolean voiceContentOnly;

        Participant(Conference member) {
            userId = member.userId;
            name = member.name;
            microphoneMuted = member.microphoneMuted;
            cameraMuted = member.cameraMuted;
            voiceContentOnly = member.voiceContentOnly;
        }
    }

    /** One message of a room's chat. */
    public static final class ChatMessage {
        public final String userId;
        public final String name;
        public final String text;

        ChatMessage(String userId, String name, String text) {
            this.userId = userId;
            this.name = name;
            this.text = text;
        }
    }

    /** The device's cameras, in the order cycleCamera goes through them. */
    private static final String[] CAMERAS = {"front", "back"};

    private final Endpoint endpoint;
    private final Portal portal = Portal.getInstance();
    private Listener listener;
    private String roomId;
    private String pin;
    private boolean inRoom;
    private String userId;
    private String name;
    private boolean microphoneMuted;
    private boolean cameraMuted;
    private boolean voiceContentOnly;
    private int camera;
    private String pinned;
    private final StringBuilder receivedTones = new StringBuilder();

    public Conference(Endpoint endpoint) {
        this.endpoint = endpoint;
    }

    /** A far end that {@link DialOut} called into a room: a member with no client of its own. */
    Conference(String roomId, String address) {
        endpoint = null;
        userId = address;
        name = address;
        this.roomId = roomId;
        inRoom = true;
        portal.meetings.computeIfAbsent(roomId, id -> new ArrayList<>()).add(this);
    }

    /** Whether a dialled address is in a meeting now. */
    static boolean isInCall(String address) {
        for (List<Conference> members : Portal.getInstance().meetings.values()) {
            for (Conference member : members) {
                if (member.endpoint == null && member.userId.equalsIgnoreCase(address)) {
                    return true;
                }
            }
        }
        return false;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /** Joins a room's meeting; a room with a PIN needs it, a locked room admits its owner only. */
    public JoinResult join(String roomId, String pin) {
        JoinResult result;
        synchronized (portal) {
            JSONObject room = portal.rooms.get(roomId);
            String roomPin = room == null ? "" : room.optString("pin");
            userId = endpoint.getUserId();
            if (userId == null) {
                result = JoinResult.MIBEVO_JOINRESULT_NotSignedIn;
            } else if (room == null) {
                result = JoinResult.MIBEVO_JOINRESULT_NoSuchRoom;
            } else if (room.optBoolean("locked") && !userId.equals(room.optString("owner"))) {
                result = JoinResult.MIBEVO_JOINRESULT_RoomLocked;
            } else if (!roomPin.isEmpty() && (pin == null || pin.isEmpty())) {
                result = JoinResult.MIBEVO_JOINRESULT_PinRequired;
            } else if (!roomPin.isEmpty() && !roomPin.equals(pin)) {
                result = JoinResult.MIBEVO_JOINRESULT_WrongPin;
            } else {
                leaveRoom();
                name = endpoint.getDisplayName();
                this.roomId = roomId;
                this.pin = pin;
                inRoom = true;
                portal.meetings.computeIfAbsent(roomId, id -> new ArrayList<>()).add(this);
                result = JoinResult.MIBEVO_JOINRESULT_OK;
            }
        }
        if (result == JoinResult.MIBEVO_JOINRESULT_OK) {
            notifyOthers(roomId);
        }
        return result;
    }

    /** Leaves the meeting. */
    public void leave() {
        String left = leaveRoom();
        roomId = null;
        pin = null;
        notifyOthers(left);
    }

    /** The connection to the server drops: the others see this member go; the room is kept for reconnect. */
    public void disconnect() {
        notifyOthers(leaveRoom());
    }

    /** Joins again the room that disconnect left. */
    public JoinResult reconnect() {
        return roomId == null ? JoinResult.MIBEVO_JOINRESULT_NoSuchRoom : join(roomId, pin);
    }

    /** The name of the room joined last, or null. */
    public String getRoomName() {
        synchronized (portal) {
            JSONObject room = roomId == null ? null : portal.rooms.get(roomId);
            return room == null ? null : room.optString("name");
        }
    }

    public boolean isInRoom() {
        return inRoom;
    }

    /** The other members of the room this client is in. */
    public List<Participant> getRemoteParticipants() {
        List<Participant> list = new ArrayList<>();
        synchronized (portal) {
            for (Conference member : members(inRoom ? roomId : null)) {
                if (member != this) {
                    list.add(new Participant(member));
                }
            }
        }
        return list;
    }

    public void setMicrophoneMuted(boolean muted) {
        microphoneMuted = muted;
        notifyMembers(inRoom ? roomId : null, true);
    }

    public boolean isMicrophoneMuted() {
        return microphoneMuted;
    }

    public void setCameraMuted(boolean muted) {
        cameraMuted = muted;
        notifyMembers(inRoom ? roomId : null, true);
    }

    public boolean isCameraMuted() {
        return cameraMuted;
    }

    /** Voice and content only: no video is sent or received. */
    public void setVoiceContentOnly(boolean enabled) {
        voiceContentOnly = enabled;
        notifyMembers(inRoom ? roomId : null, true);
    }

    public boolean isVoiceContentOnly() {
        return voiceContentOnly;
    }

    /** Switches to the device's next camera. */
    public void cycleCamera() {
        camera = (camera + 1) % CAMERAS.length;
    }

    public String getCamera() {
        return CAMERAS[camera];
    }

    /** Shows a member's video in the main place (null: the layout chooses); a rendering choice of this client. */
    public void pinParticipant(String userId) {
        pinned = userId;
    }

    public String getPinnedParticipant() {
        return pinned;
    }

    /** Sends a message to the room's chat: the room keeps it and every member, this one too, hears it. */
    public void sendChatMessage(String text) {
        ChatMessage message;
        List<Conference> members;
        synchronized (portal) {
            if (!inRoom) {
                return;
            }
            message = new ChatMessage(userId, name, text);
            portal.chats.computeIfAbsent(roomId, id -> new ArrayList<>()).add(message);
            members = new ArrayList<>(members(roomId));
        }
        for (Conference member : members) {
            if (member.listener != null) {
                member.listener.onChatMessage(message);
            }
        }
    }

    /** The chat messages of the room this client is in, oldest first. */
    public List<ChatMessage> getChatHistory() {
        synchronized (portal) {
            List<ChatMessage> history = inRoom ? portal.chats.get(roomId) : null;
            return history == null ? new ArrayList<>() : new ArrayList<>(history);
        }
    }

    /** The DTMF tones the other members of the room sent while this client was in it. */
    public String getReceivedTones() {
        return receivedTones.toString();
    }

    /** A DTMF tone from the endpoint's client into the room it is in; the room's other members receive it. */
    static void sendTone(Endpoint endpoint, char tone) {
        Portal portal = Portal.getInstance();
        synchronized (portal) {
            for (List<Conference> members : portal.meetings.values()) {
                if (members.stream().anyMatch(member -> member.endpoint == endpoint)) {
                    for (Conference member : members) {
                        if (member.endpoint != endpoint) {
                            member.receivedTones.append(tone);
                        }
                    }
                }
            }
        }
    }

    /**
     * The server's side: ends every session of a user (an administrator's action, or another
     * sign-in that takes its place); the user's clients in meetings hear it and leave them.
     */
    public static void signOutUser(String userId, Endpoint.User.UserLogoutReason reason) {
        Portal portal = Portal.getInstance();
        List<Conference> signedOut = new ArrayList<>();
        synchronized (portal) {
            portal.signOutUser(userId);
            for (List<Conference> members : portal.meetings.values()) {
                for (Conference member : members) {
                    if (userId.equals(member.userId)) {
                        signedOut.add(member);
                    }
                }
            }
        }
        for (Conference member : signedOut) {
            member.leave();
            if (member.listener != null) {
                member.listener.onSignedOut(reason);
            }
        }
    }

    private String leaveRoom() {
        String left = inRoom ? roomId : null;
        synchronized (portal) {
            List<Conference> members = members(left);
            members.remove(this);
            // dialled far ends hang up when no client is left
            if (members.stream().allMatch(member -> member.endpoint == null)) {
                members.clear();
            }
        }
        inRoom = false;
        return left;
    }

    private List<Conference> members(String room) {
        List<Conference> members = room == null ? null : portal.meetings.get(room);
        return members == null ? new ArrayList<>() : members;
    }

    private void notifyOthers(String room) {
        notifyMembers(room, false);
    }

    private void notifyMembers(String room, boolean self) {
        List<Conference> others;
        synchronized (portal) {
            others = new ArrayList<>(members(room));
        }
        for (Conference member : others) {
            if ((self || member != this) && member.listener != null) {
                member.listener.onParticipantsChanged();
            }
        }
    }
}
