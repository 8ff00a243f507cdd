package com.mibevo.MibevoClient;

import android.graphics.Bitmap;
import android.graphics.Rect;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for the conferencing SDK's room call: one {@link Endpoint}'s place in a room's meeting
 * on the in-process {@link Portal}, with its microphone, camera and voice-and-content-only state.
 * The camera and microphone are devices that keep their state and capture nothing. The members of
 * a room hear when someone joins, leaves or changes media, and each chat message sent in it; the
 * room keeps its chat history and the DTMF tones its members send. A test may make a second
 * Endpoint join as the far side.
 * The room also keeps its recording, broadcasting and security flags and one share at a time (a
 * screen, or a whiteboard that no share replaces); a member may be speaking, may ask another for a
 * snapshot of their camera (taken once granted) and may control a far camera that allows it.
 * Screen capture and the far camera are devices: they keep their state and draw nothing.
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

        /** The room's flags, its share or its speakers changed. */
        default void onRoomChanged() {
        }

        /** A member answered this client's snapshot request. */
        default void onSnapshotAnswer(String userId, boolean granted) {
        }
    }

    /** One remote member of the room, as the others see it. */
    public static final class Participant {
        public final String userId;
        public final String name;
        public final boolean microphoneMuted;
        public final boolean cameraMuted;
        public final boolean voiceContentOnly;
        /** What the member shares: null, SHARE_SCREEN or SHARE_WHITEBOARD. */
        public final String share;
        public final boolean speaking;

        Participant(Conference member) {
            userId = member.userId;
            name = member.name;
            microphoneMuted = member.microphoneMuted;
            cameraMuted = member.cameraMuted;
            voiceContentOnly = member.voiceContentOnly;
            share = member.share;
            speaking = member.speaking;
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

    public static final String SHARE_SCREEN = "screen";
    public static final String SHARE_WHITEBOARD = "whiteboard";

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
    private String share;
    /** The part of the screen the capture device sends; null while it captures nothing. */
    private Rect shareArea;
    private boolean speaking;
    private boolean cameraControllable = true;
    private String cameraController;
    private final List<String> snapshotRequests = new ArrayList<>();
    private final Set<String> snapshotGrants = new HashSet<>();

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

    /** Sets a flag of the room ("recording", "broadcasting", "insecure"), as a member or the server may. */
    public void setRoomFlag(String flag, boolean on) {
        synchronized (portal) {
            if (!inRoom) {
                return;
            }
            try {
                portal.rooms.get(roomId).put(flag, on);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        notifyRoomChanged();
    }

    public boolean getRoomFlag(String flag) {
        synchronized (portal) {
            JSONObject room = inRoom ? portal.rooms.get(roomId) : null;
            return room != null && room.optBoolean(flag);
        }
    }

    /**
     * Shares into the room (what: SHARE_SCREEN or SHARE_WHITEBOARD; area: the part of the screen
     * captured, or null), ending another member's share; false while a whiteboard is shared.
     */
    public boolean startShare(String what, Rect area) {
        synchronized (portal) {
            for (Conference member : members(inRoom ? roomId : null)) {
                if (member != this && SHARE_WHITEBOARD.equals(member.share)) {
                    return false;
                }
            }
            for (Conference member : members(inRoom ? roomId : null)) {
                member.share = null;
                member.shareArea = null;
            }
            share = inRoom ? what : null;
            shareArea = inRoom ? area : null;
        }
        notifyRoomChanged();
        return share != null;
    }

    public void stopShare() {
        share = null;
        shareArea = null;
        notifyRoomChanged();
    }

    /** What this client shares, or null. */
    public String getShare() {
        return share;
    }

    public void setSpeaking(boolean speaking) {
        this.speaking = speaking;
        notifyRoomChanged();
    }

    /** The other member heard loudest now: one speaking with the microphone on, or null. */
    public Participant getLoudestSpeaker() {
        for (Participant participant : getRemoteParticipants()) {
            if (participant.speaking && !participant.microphoneMuted) {
                return participant;
            }
        }
        return null;
    }

    /** Asks another member of the room for a snapshot of their camera; false when they aren't in it. */
    public boolean requestSnapshot(String userId) {
        Conference member = member(userId);
        if (member == null) {
            return false;
        }
        member.snapshotRequests.add(this.userId);
        return true;
    }

    /** The users whose snapshot requests this member has not answered. */
    public List<String> getSnapshotRequests() {
        return new ArrayList<>(snapshotRequests);
    }

    /** Answers a user's snapshot request; they hear the answer. */
    public void answerSnapshotRequest(String fromUserId, boolean granted) {
        Conference requester = snapshotRequests.remove(fromUserId) ? member(fromUserId) : null;
        if (granted) {
            snapshotGrants.add(fromUserId);
        }
        if (requester != null && requester.listener != null) {
            requester.listener.onSnapshotAnswer(userId, granted);
        }
    }

    /** A frame of another member's camera, once they granted it and while it sends; else null. */
    public Bitmap takeSnapshot(String userId) {
        Conference member = member(userId);
        if (member == null || member.cameraMuted || !member.snapshotGrants.contains(this.userId)) {
            return null;
        }
        return Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
    }

    public void setCameraControllable(boolean controllable) {
        cameraControllable = controllable;
    }

    /** Whether another member's camera sends and lets this client control it. */
    public boolean canControlCamera(String userId) {
        Conference member = member(userId);
        return member != null && !member.cameraMuted && member.cameraControllable;
    }

    /** Takes control of another member's camera, where it allows it. */
    public boolean controlCamera(String userId) {
        if (!canControlCamera(userId)) {
            return false;
        }
        member(userId).cameraController = this.userId;
        return true;
    }

    /** The user controlling this member's camera, or null. */
    public String getCameraController() {
        return cameraController;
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
        share = null;
        shareArea = null;
        speaking = false;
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

    private Conference member(String userId) {
        synchronized (portal) {
            for (Conference member : members(inRoom ? roomId : null)) {
                if (member != this && member.userId.equals(userId)) {
                    return member;
                }
            }
            return null;
        }
    }

    private void notifyRoomChanged() {
        List<Conference> members;
        synchronized (portal) {
            members = new ArrayList<>(members(inRoom ? roomId : null));
        }
        for (Conference member : members) {
            if (member.listener != null) {
                member.listener.onRoomChanged();
            }
        }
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
