package com.mibevo.MibevoClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for the SDK's directory service of one client ({@link Endpoint}): finds the portal's
 * users, rooms and legacy endpoints by name, looks a user up by id, and reads and changes the
 * signed-in user's favourites (people, rooms, endpoints), all on the in-process {@link Portal}.
 */
public class Directory {

    /** A user with a live session. */
    public static final int PRESENCE_AVAILABLE = 0;
    /** A user with no live session. */
    public static final int PRESENCE_OFFLINE = 5;

    public enum Kind { USER, ROOM, ENDPOINT }

    /** A copy of one directory record, as the signed-in user sees it. */
    public static final class Entry {
        public final Kind kind;
        public final String id;
        public final String name;
        public final String email;
        public final String personalEmail;
        public final String avatarUrl;
        public final List<String> phones;
        public final int presence;
        public final boolean favorite;
        /** A room's owner's name; an endpoint's address and extension. */
        public final String owner;
        public final String address;
        public final String extension;

        Entry(Kind kind, JSONObject item, int presence, boolean favorite, String owner) {
            this.kind = kind;
            id = item.optString("id");
            name = item.optString("name");
            email = item.optString("email");
            personalEmail = item.optString("personalEmail");
            avatarUrl = item.optString("avatar");
            phones = Portal.strings(item.optJSONArray("phones"));
            address = item.optString("address");
            extension = item.optString("extension");
            this.presence = presence;
            this.favorite = favorite;
            this.owner = owner;
        }
    }

    private final Endpoint endpoint;
    private final Portal portal = Portal.getInstance();

    public Directory(Endpoint endpoint) {
        this.endpoint = endpoint;
    }

    public List<Entry> searchUsers(String query, int limit) {
        return search(portal.users, Kind.USER, query, limit);
    }

    public List<Entry> searchRooms(String query, int limit) {
        return search(portal.rooms, Kind.ROOM, query, limit);
    }

    public List<Entry> searchEndpoints(String query, int limit) {
        return search(portal.endpoints, Kind.ENDPOINT, query, limit);
    }

    /** A user by id, or null. */
    public Entry getUser(String id) {
        synchronized (portal) {
            JSONObject self = self();
            JSONObject user = portal.users.get(id);
            return user == null ? null : entry(Kind.USER, user, self);
        }
    }

    /** The signed-in user's favourite users and legacy endpoints, in the order they were added. */
    public List<Entry> getFavorites() {
        synchronized (portal) {
            JSONObject self = self();
            List<Entry> favorites = new ArrayList<>();
            for (String id : Portal.strings(self.optJSONArray("favorites"))) {
                if (portal.users.containsKey(id)) {
                    favorites.add(entry(Kind.USER, portal.users.get(id), self));
                } else if (portal.endpoints.containsKey(id)) {
                    favorites.add(entry(Kind.ENDPOINT, portal.endpoints.get(id), self));
                }
            }
            return favorites;
        }
    }

    public void addFavorite(String id) {
        synchronized (portal) {
            JSONObject self = self();
            if (!isFavorite(self, id) && (portal.users.containsKey(id) || portal.endpoints.containsKey(id)
                    || portal.rooms.containsKey(id))) {
                self.optJSONArray("favorites").put(id);
            }
        }
    }

    public void removeFavorite(String id) {
        synchronized (portal) {
            JSONArray favorites = self().optJSONArray("favorites");
            for (int i = favorites.length() - 1; i >= 0; i--) {
                if (id.equals(favorites.optString(i))) {
                    favorites.remove(i);
                }
            }
        }
    }

    private List<Entry> search(Map<String, JSONObject> items, Kind kind, String query, int limit) {
        synchronized (portal) {
            JSONObject self = self();
            String needle = query.trim().toLowerCase(Locale.ROOT);
            List<Entry> found = new ArrayList<>();
            for (JSONObject item : items.values()) {
                if (found.size() < limit && item.optString("name").toLowerCase(Locale.ROOT).contains(needle)) {
                    found.add(entry(kind, item, self));
                }
            }
            return found;
        }
    }

    private Entry entry(Kind kind, JSONObject item, JSONObject self) {
        int presence = kind == Kind.USER && portal.isOnline(item.optString("id")) ? PRESENCE_AVAILABLE : PRESENCE_OFFLINE;
        JSONObject owner = kind == Kind.ROOM ? portal.users.get(item.optString("owner")) : null;
        return new Entry(kind, item, presence, isFavorite(self, item.optString("id")),
                owner == null ? "" : owner.optString("name"));
    }

    private JSONObject self() {
        JSONObject self = endpoint.self();
        if (self == null) {
            throw new IllegalStateException("Not signed in");
        }
        if (self.optJSONArray("favorites") == null) {
            try {
                self.put("favorites", new JSONArray());
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        return self;
    }

    private static boolean isFavorite(JSONObject self, String id) {
        return Portal.strings(self.optJSONArray("favorites")).contains(id);
    }
}
