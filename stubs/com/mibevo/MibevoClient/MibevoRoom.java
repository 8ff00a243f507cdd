package com.mibevo.MibevoClient;

import android.net.Uri;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;
import java.util.UUID;

/**
 * Stand-in for the SDK's room: one room of the in-process {@link Portal} as a signed-in client
 * ({@link Endpoint}) sees it now, with its owner's changes (lock, PIN, delete), its link, the
 * client's favourite mark, and the creation of rooms. Only the owner sees the PIN itself.
 */
public class MibevoRoom {

    public final String id;
    public final String name;
    public final boolean owned;
    public final boolean personal;
    public final boolean locked;
    public final boolean hasPin;
    /** The PIN for the owner; empty for anyone else. */
    public final String pin;
    public final boolean favorite;
    private final String key;
    private final Portal portal = Portal.getInstance();

    private MibevoRoom(JSONObject room, JSONObject self) {
        id = room.optString("id");
        name = room.optString("name");
        owned = self.optString("id").equals(room.optString("owner"));
        personal = room.optBoolean("personal");
        locked = room.optBoolean("locked");
        hasPin = !room.optString("pin").isEmpty();
        pin = owned ? room.optString("pin") : "";
        favorite = Portal.strings(self.optJSONArray("favorites")).contains(id);
        key = room.optString("key");
    }

    /** The room as it is now; throws when it is gone or the client is not signed in. */
    public static MibevoRoom get(Endpoint endpoint, String id) {
        Portal portal = Portal.getInstance();
        synchronized (portal) {
            JSONObject self = endpoint.self();
            JSONObject room = portal.rooms.get(id);
            if (self == null || room == null) {
                throw new IllegalStateException("No room " + id);
            }
            return new MibevoRoom(room, self);
        }
    }

    /** The owner locks or unlocks the room; false for anyone else. */
    public boolean setLocked(boolean lock) {
        return change("locked", lock);
    }

    /** The owner sets the PIN, or removes it with an empty one; false for anyone else. */
    public boolean setPin(String newPin) {
        return change("pin", newPin);
    }

    /** The owner deletes a room that is not a personal room. */
    public boolean delete() {
        synchronized (portal) {
            return owned && !personal && portal.rooms.remove(id) != null;
        }
    }

    /** The address that lets others, guests too, join the room: it names the room's key. */
    public String getLink() {
        return new Uri.Builder().scheme("https").authority(portal.getAddress()).appendPath("join").appendPath(key)
                .appendQueryParameter("roomName", name).build().toString();
    }

    private boolean change(String key, Object value) {
        synchronized (portal) {
            JSONObject room = portal.rooms.get(id);
            if (!owned || room == null) {
                return false;
            }
            try {
                room.put(key, value);
            } catch (JSONException e) {
                return false;
            }
            return true;
        }
    }

    /**
     * Creates a room owned by the signed-in user: names are unique (ignoring case), the user must be
     * allowed to create rooms, and may own the portal's room limit besides the personal room.
     */
    public static Endpoint.User.UserRoomCreateResult create(Endpoint endpoint, String name) {
        Portal portal = Portal.getInstance();
        synchronized (portal) {
            JSONObject self = endpoint.self();
            String trimmed = name == null ? "" : name.trim();
            if (self == null || !self.optBoolean("createRooms", true)) {
                return Endpoint.User.UserRoomCreateResult.MIBEVO_USERROOMCREATERESULT_Unauthorized;
            }
            if (trimmed.isEmpty()) {
                return Endpoint.User.UserRoomCreateResult.MIBEVO_USERROOMCREATERESULT_NotFound;
            }
            int owned = 0;
            for (JSONObject room : portal.rooms.values()) {
                if (room.optString("name").trim().toLowerCase(Locale.ROOT).equals(trimmed.toLowerCase(Locale.ROOT))) {
                    return Endpoint.User.UserRoomCreateResult.MIBEVO_USERROOMCREATERESULT_DuplicateName;
                }
                if (self.optString("id").equals(room.optString("owner")) && !room.optBoolean("personal")) {
                    owned++;
                }
            }
            if (owned >= portal.roomLimit) {
                return Endpoint.User.UserRoomCreateResult.MIBEVO_USERROOMCREATERESULT_LimitReached;
            }
            int n = portal.rooms.size();
            String id;
            do {
                id = "r" + ++n;
            } while (portal.rooms.containsKey(id));
            try {
                portal.rooms.put(id, new JSONObject().put("id", id).put("name", trimmed)
                        .put("owner", self.optString("id")).put("personal", false).put("locked", false).put("pin", "")
                        .put("key", UUID.randomUUID().toString().substring(0, 8)));
            } catch (JSONException e) {
                return Endpoint.User.UserRoomCreateResult.MIBEVO_USERROOMCREATERESULT_MiscRemoteError;
            }
            return Endpoint.User.UserRoomCreateResult.MIBEVO_USERROOMCREATERESULT_OK;
        }
    }
}
