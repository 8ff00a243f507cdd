package com.mibevo.MibevoClient;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the conferencing client SDK's endpoint: one signed-in client of the in-process
 * {@link Portal}. The app holds one; a test may make another to play the far side.
 */
public class Endpoint {

    /** The SDK's user-level result and reason codes. */
    public static class User {
        public enum UserLoginResult {
            MIBEVO_USERLOGINRESULT_OK,
            MIBEVO_USERLOGINRESULT_NoResponse,
            MIBEVO_USERLOGINRESULT_Cancelled,
            MIBEVO_USERLOGINRESULT_CertificateVerificationFailed,
            MIBEVO_USERLOGINRESULT_ConnectionFailed,
            MIBEVO_USERLOGINRESULT_ConnectionLost,
            MIBEVO_USERLOGINRESULT_ConnectionTimeout,
            MIBEVO_USERLOGINRESULT_InvalidPassword,
            MIBEVO_USERLOGINRESULT_InvalidUser,
            MIBEVO_USERLOGINRESULT_MiscError,
            MIBEVO_USERLOGINRESULT_NoValidNetworkInterface,
            MIBEVO_USERLOGINRESULT_RoomIsDisabled,
            MIBEVO_USERLOGINRESULT_RoomIsFull,
            MIBEVO_USERLOGINRESULT_ServiceUnavailable,
            MIBEVO_USERLOGINRESULT_Terminated,
            MIBEVO_USERLOGINRESULT_TlsFailed,
            MIBEVO_USERLOGINRESULT_WebProxyAuthenticationRequired
        }

        public enum UserLogoutReason {
            MIBEVO_USERLOGOUTREASON_LoggedOut,
            MIBEVO_USERLOGOUTREASON_ConnectionLost,
            MIBEVO_USERLOGOUTREASON_ConnectionTimeout,
            MIBEVO_USERLOGOUTREASON_EndpointNotBound,
            MIBEVO_USERLOGOUTREASON_InvalidAuth,
            MIBEVO_USERLOGOUTREASON_LoggedInElsewhere,
            MIBEVO_USERLOGOUTREASON_MiscError,
            MIBEVO_USERLOGOUTREASON_NoResponse,
            MIBEVO_USERLOGOUTREASON_OutOfLicenses,
            MIBEVO_USERLOGOUTREASON_Terminated
        }

        public enum UserRoomCreateResult {
            MIBEVO_USERROOMCREATERESULT_OK,
            MIBEVO_USERROOMCREATERESULT_NoResponse,
            MIBEVO_USERROOMCREATERESULT_NotFound,
            MIBEVO_USERROOMCREATERESULT_Unauthorized,
            MIBEVO_USERROOMCREATERESULT_MiscLocalError,
            MIBEVO_USERROOMCREATERESULT_MiscRemoteError,
            MIBEVO_USERROOMCREATERESULT_DuplicateName,
            MIBEVO_USERROOMCREATERESULT_LimitReached,
            MIBEVO_USERROOMCREATERESULT_NotSupported
        }
    }

    /** Told the outcome of a sign-in and of a sign-out. */
    public interface LoginListener {
        void onLoginResult(User.UserLoginResult result);

        void onLoggedOut(User.UserLogoutReason reason);
    }

    /** Told of a call that reaches this client's user. */
    public interface IncomingCallListener {
        void onIncomingCall(Call call);
    }

    /** A room as the portal describes it to a signed-in client. */
    public static final class RoomProperties {
        public final String id;
        public final String name;
        public final String key;
        public final boolean locked;

        RoomProperties(JSONObject room) {
            id = room.optString("id");
            name = room.optString("name");
            key = room.optString("key");
            locked = room.optBoolean("locked");
        }
    }

    private final Portal portal = Portal.getInstance();
    private String token;
    private LoginListener loginListener;
    private IncomingCallListener incomingCallListener;
    private boolean cameraOpen;

    public void setLoginListener(LoginListener listener) {
        loginListener = listener;
    }

    /** Calls to this client's user ring here from now on, while it is signed in. */
    public void setIncomingCallListener(IncomingCallListener listener) {
        synchronized (portal) {
            incomingCallListener = listener;
            if (!portal.clients.contains(this)) {
                portal.clients.add(this);
            }
        }
    }

    /**
     * Calls a user: the call rings at each of their signed-in clients that listen for calls; the
     * listener hears how it ends. Null when this client is not signed in or there is no such user.
     */
    public Call call(String userId, Call.Listener listener) {
        Call call;
        List<Endpoint> callee = new ArrayList<>();
        synchronized (portal) {
            JSONObject self = self();
            if (self == null || portal.user(userId) == null) {
                return null;
            }
            call = new Call(portal, self);
            call.addListener(listener);
            for (Endpoint client : portal.clients) {
                if (userId.equals(client.getUserId())) {
                    callee.add(client);
                }
            }
        }
        for (Endpoint client : callee) {
            client.incomingCallListener.onIncomingCall(call);
        }
        return call;
    }

    /** Signs in with a name and password; the listener hears the result. */
    public void login(String portalAddress, String userName, String password) {
        User.UserLoginResult result;
        if (!Portal.answersAt(portalAddress)) {
            result = User.UserLoginResult.MIBEVO_USERLOGINRESULT_ConnectionFailed;
        } else if (!portal.hasUser(userName)) {
            result = User.UserLoginResult.MIBEVO_USERLOGINRESULT_InvalidUser;
        } else {
            token = portal.signIn(userName, password);
            result = token == null ? User.UserLoginResult.MIBEVO_USERLOGINRESULT_InvalidPassword
                    : User.UserLoginResult.MIBEVO_USERLOGINRESULT_OK;
        }
        if (loginListener != null) {
            loginListener.onLoginResult(result);
        }
    }

    /**
     * Signs in as a guest of the room whose guest link carries this key, under a name; false when
     * the request can't be made (no room key). The listener hears the result.
     */
    public boolean loginAsGuest(String portalAddress, String roomKey, String guestName) {
        if (roomKey == null || roomKey.trim().isEmpty()) {
            return false;
        }
        User.UserLoginResult result;
        JSONObject room = portal.roomByKey(roomKey);
        if (!Portal.answersAt(portalAddress)) {
            result = User.UserLoginResult.MIBEVO_USERLOGINRESULT_ConnectionFailed;
        } else if (room != null && room.optBoolean("disabled")) {
            result = User.UserLoginResult.MIBEVO_USERLOGINRESULT_RoomIsDisabled;
        } else {
            token = portal.signInGuest(guestName);
            result = User.UserLoginResult.MIBEVO_USERLOGINRESULT_OK;
        }
        if (loginListener != null) {
            loginListener.onLoginResult(result);
        }
        return true;
    }

    public boolean isLoggedInAsGuest() {
        return portal.isGuest(getUserId());
    }

    /** The room whose guest link carries this key; null when not signed in or the portal has none. */
    public RoomProperties getRoomProperties(String roomKey) {
        JSONObject room = isLoggedIn() ? portal.roomByKey(roomKey) : null;
        return room == null ? null : new RoomProperties(room);
    }

    /** The camera, opened for a preview: a device that keeps its state; false when already open. */
    public boolean openCamera() {
        if (cameraOpen) {
            return false;
        }
        cameraOpen = true;
        return true;
    }

    public void closeCamera() {
        cameraOpen = false;
    }

    public boolean isCameraOpen() {
        return cameraOpen;
    }

    /** Takes up a session that an earlier sign-in returned; false when the portal no longer knows it. */
    public boolean resume(String portalAddress, String sessionToken) {
        if (Portal.answersAt(portalAddress) && portal.userOf(sessionToken) != null) {
            token = sessionToken;
            return true;
        }
        return false;
    }

    public void logout() {
        portal.signOut(token);
        token = null;
        if (loginListener != null) {
            loginListener.onLoggedOut(User.UserLogoutReason.MIBEVO_USERLOGOUTREASON_LoggedOut);
        }
    }

    /** Sends a DTMF tone into the meeting this client is in (see {@link Conference}). */
    public void sendDtmf(char tone) {
        Conference.sendTone(this, tone);
    }

    public boolean isLoggedIn() {
        return portal.userOf(token) != null;
    }

    public String getSessionToken() {
        return token;
    }

    /** The signed-in user's id, or null. */
    public String getUserId() {
        return portal.userOf(token);
    }

    JSONObject self() {
        return portal.user(getUserId());
    }

    public String getDisplayName() {
        JSONObject self = self();
        return self == null ? null : self.optString("name");
    }

    public String getEmail() {
        JSONObject self = self();
        return self == null ? null : self.optString("email");
    }

    public String getPersonalEmail() {
        JSONObject self = self();
        return self == null ? null : self.optString("personalEmail");
    }

    public List<String> getPhones() {
        JSONObject self = self();
        return Portal.strings(self == null ? null : self.optJSONArray("phones"));
    }

    /** The signed-in user's picture address, or an empty string. */
    public String getAvatarUrl() {
        JSONObject self = self();
        return self == null ? "" : self.optString("avatar");
    }

    public boolean isPersonalRoomEnabled() {
        return portal.hasFeature("personalRooms");
    }

    public boolean isScheduledRoomEnabled() {
        return portal.hasFeature("scheduledRooms");
    }

    /** Whether the portal lets users keep legacy endpoints among their favourites. */
    public boolean isEndpointFavoritesEnabled() {
        return portal.hasFeature("endpointFavorites");
    }

    /** The version of the portal's terms of service, or null when it asks for none. */
    public String getTermsVersion() {
        JSONObject terms = portal.terms();
        return terms == null ? null : terms.optString("version");
    }

    public String getTermsUrl() {
        JSONObject terms = portal.terms();
        return terms == null ? null : terms.optString("url");
    }

    /** The terms version the signed-in user accepted on the portal at this address, or null. */
    public String getAcceptedTermsVersion(String portalAddress) {
        JSONObject self = self();
        if (self == null || !Portal.answersAt(portalAddress) || !self.has("termsAccepted")) {
            return null;
        }
        return self.optString("termsAccepted");
    }
}
