package com.mibevo.MibevoClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the meeting server (portal), in-process. Its directory (users, rooms, legacy
 * endpoints) is read from the JSON file that the system property {@code mibevo.directory} names
 * (default stubs/directory.json); a user's avatar there is a picture file named relative to that
 * file. Its state changes only through calls from its clients.
 */
public final class Portal {

    private static Portal instance;

    private final String address;
    final Map<String, JSONObject> users = new LinkedHashMap<>();
    final Map<String, JSONObject> rooms = new LinkedHashMap<>();
    final Map<String, JSONObject> endpoints = new LinkedHashMap<>();
    private final Map<String, String> sessions = new LinkedHashMap<>();
    /** The clients that listen for calls to their user (see {@link Endpoint#call}). */
    final List<Endpoint> clients = new ArrayList<>();
    /** Guests signed in by a room's key, by their id; not in the directory. */
    private final Map<String, JSONObject> guests = new LinkedHashMap<>();
    /** Who is in each room's meeting now, by room id (see {@link Conference}). */
    final Map<String, List<Conference>> meetings = new LinkedHashMap<>();
    /** Each room's chat messages, oldest first, by room id. */
    final Map<String, List<Conference.ChatMessage>> chats = new LinkedHashMap<>();
    private final JSONObject features;
    private final JSONObject terms;
    /** How many rooms, besides the personal one, a user may own. */
    final int roomLimit;

    private Portal(JSONObject directory, Path folder) throws JSONException {
        address = directory.getString("portal");
        features = directory.optJSONObject("features");
        terms = directory.optJSONObject("terms");
        roomLimit = directory.optInt("roomLimit", Integer.MAX_VALUE);
        index(directory.getJSONArray("users"), users);
        for (JSONObject user : users.values()) {
            if (user.has("avatar")) {
                user.put("avatar", folder.resolve(user.getString("avatar")).toString());
            }
        }
        index(directory.getJSONArray("rooms"), rooms);
        index(directory.getJSONArray("endpoints"), endpoints);
    }

    private static void index(JSONArray array, Map<String, JSONObject> into) throws JSONException {
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.getJSONObject(i);
            into.put(item.getString("id"), item);
        }
    }

    /** The portal of the directory file; read once, on first use. */
    public static synchronized Portal getInstance() {
        if (instance == null) {
            String path = System.getProperty("mibevo.directory", "stubs/directory.json");
            try {
                String json = new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
                instance = new Portal(new JSONObject(json), Paths.get(path).toAbsolutePath().getParent());
            } catch (IOException | JSONException e) {
                throw new IllegalStateException("Portal directory " + path + " unreadable", e);
            }
        }
        return instance;
    }

    /** Drops all state; the next getInstance reads the directory file again. */
    public static synchronized void reset() {
        instance = null;
    }

    public String getAddress() {
        return address;
    }

    /** Whether a portal answers at this address. */
    public static boolean answersAt(String portalAddress) {
        return portalAddress != null && getInstance().address.equalsIgnoreCase(portalAddress.trim());
    }

    /** Checks the name and password; returns a session token, or null. */
    synchronized String signIn(String login, String password) {
        JSONObject user = userByLogin(login);
        if (user == null || !user.optString("password").equals(password)) {
            return null;
        }
        String token = UUID.randomUUID().toString();
        sessions.put(token, user.optString("id"));
        return token;
    }

    /** Signs a guest in under a name; returns a session token. */
    synchronized String signInGuest(String name) {
        String id = "guest-" + UUID.randomUUID();
        try {
            guests.put(id, new JSONObject().put("id", id).put("name", name));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        String token = UUID.randomUUID().toString();
        sessions.put(token, id);
        return token;
    }

    synchronized boolean isGuest(String userId) {
        return userId != null && guests.containsKey(userId);
    }

    /** The server's side: an administrator turns a room off or on; guests are then refused. */
    public synchronized void setRoomDisabled(String roomId, boolean disabled) {
        try {
            rooms.get(roomId).put("disabled", disabled);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The room whose guest link carries this key, or null. */
    synchronized JSONObject roomByKey(String key) {
        for (JSONObject room : rooms.values()) {
            if (room.optString("key").equals(key)) {
                return room;
            }
        }
        return null;
    }

    synchronized boolean hasUser(String login) {
        return userByLogin(login) != null;
    }

    /** The user id of a live session, or null. */
    synchronized String userOf(String token) {
        return token == null ? null : sessions.get(token);
    }

    synchronized void signOut(String token) {
        sessions.remove(token);
    }

    /** Whether the user has a live session. */
    synchronized boolean isOnline(String userId) {
        return sessions.containsValue(userId);
    }

    /** Ends every session of a user, as the server does when it signs someone out. */
    synchronized void signOutUser(String userId) {
        sessions.values().removeIf(userId::equals);
    }

    /** Whether the portal offers a feature, by its name in the directory's "features". */
    boolean hasFeature(String name) {
        return features != null && features.optBoolean(name);
    }

    /** The portal's terms of service (version, url), or null when it asks for none. */
    JSONObject terms() {
        return terms;
    }

    synchronized JSONObject user(String id) {
        return users.containsKey(id) ? users.get(id) : guests.get(id);
    }

    private JSONObject userByLogin(String login) {
        for (JSONObject user : users.values()) {
            if (user.optString("login").equalsIgnoreCase(login == null ? "" : login.trim())) {
                return user;
            }
        }
        return null;
    }

    static List<String> strings(JSONArray array) {
        List<String> list = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(array.optString(i));
        }
        return list;
    }
}
