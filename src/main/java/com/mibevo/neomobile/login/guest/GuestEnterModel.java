/*
 * Drives a guest's sign-in and room lookup over the SDK endpoint and reports each outcome to one
 * Callback. startJoinFlow posts the sign-in to a main-thread handler. The endpoint answers through
 * onLoginResult, which reports an error, ends the session if the guest left meanwhile, or stores
 * the guest name and requests the room's properties. leaveCall drops queued steps, and
 * finishGuestSession logs out, with onLoggedOut forwarded to the callback. joinRequest must be set
 * before startJoinFlow or rejoinCall.
 */
package com.mibevo.neomobile.login.guest;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.mibevo.MibevoClient.Endpoint;
import com.mibevo.MibevoClient.Endpoint.User;
import com.mibevo.neomobile.data.room.RoomPropertiesResult;
import com.mibevo.neomobile.model.GuestJoinRequest;
import com.mibevo.neomobile.model.Room;
import com.mibevo.neomobile.storage.LogFilterStore;
import com.mibevo.neomobile.util.Logger;
import com.ribbon.smartoffice.collaboration.R;

/**
 * A guest's way into a meeting: signs in to the portal as a guest of the room of the join request,
 * then asks for the room's properties; the callback hears each step. The steps run after the
 * click that starts them, on the main thread.
 */
public class GuestEnterModel implements Endpoint.LoginListener {

    private static final String TAG = "GuestEnterModel";

    /** Hears the guest sign-in and the room's properties. */
    public interface Callback {
        void onLoginAsGuestRejected();

        void onLoginAsGuestError(User.UserLoginResult loginResult);

        void onRoomPropertiesRejected();

        void onLoggedIn();

        void onLoggedOut(User.UserLogoutReason logoutReason);

        void onRoomPropertiesResult(RoomPropertiesResult result);
    }

    /** The SDK's endpoint the guest signs in with; it tells this model of sign-ins and sign-outs. */
    public final Endpoint endpoint;
    /** Set when the guest cancels before the sign-in came back: the session then ends at once. */
    public boolean leaveRequested;
    /**
     * Read when the posted step runs, not when it is posted, so it must be set before that step
     * runs.
     */
    public GuestJoinRequest joinRequest;

    private final Context context;
    private final LogFilterStore store;
    private final Callback callback;
    /**
     * Bound to the main looper, so posted steps run on the main thread, and leaveCall can cancel
     * the ones still queued.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    GuestEnterModel(Context context, Endpoint endpoint, LogFilterStore store, Callback callback) {
        this.context = context;
        this.endpoint = endpoint;
        this.store = store;
        this.callback = callback;
    }

    /**
     * Names the user only when a name is given; a null or empty name gives the room-only welcome.
     */
    public String getWelcomeText(String userName, String roomName) {
        return TextUtils.isEmpty(userName) ? context.getString(R.string.GUEST__welcome, roomName)
                : context.getString(R.string.GUEST__welcome_user, userName, roomName);
    }

    /** Signs the guest in, then asks for the room's properties. */
    public void startJoinFlow() {
        Logger.log(TAG, "startJoinFlow");
        // Reset so that a cancel left over from an earlier attempt does not end this sign-in.
        leaveRequested = false;
        handler.post(() -> {
            // Set again inside the posted step, so this model hears the result even if the
            // listener was replaced since construction.
            endpoint.setLoginListener(this);
            // A false return from loginAsGuest is reported as a rejection straight away.
            if (!endpoint.loginAsGuest(joinRequest.portal, joinRequest.roomKey, joinRequest.guestName)) {
                callback.onLoginAsGuestRejected();
            }
        });
    }

    /** For a guest still signed in: asks for the room's properties again. */
    public void rejoinCall() {
        Logger.log(TAG, "rejoinCall");
        handler.post(this::requestRoomProperties);
    }

    /** Drops the join under way. */
    public void leaveCall() {
        Logger.log(TAG, "leaveCall");
        // Removes every pending callback and message on this handler, including a queued sign-in
        // or properties request. A step that is already running is not stopped.
        handler.removeCallbacksAndMessages(null);
    }

    /** Ends the guest's session with the portal; the callback hears the sign-out. */
    public void finishGuestSession() {
        Logger.log(TAG, "finishGuestSession");
        // Re-registered so that the sign-out reaches onLoggedOut here.
        endpoint.setLoginListener(this);
        endpoint.logout();
    }

    /** Drops any join under way and ends the guest's session. */
    public void close() {
        leaveCall();
        finishGuestSession();
    }

    public void release() {
        leaveCall();
    }

    @Override
    public void onLoginResult(User.UserLoginResult result) {
        Logger.log(TAG, "onLoginResult, result = " + result + ", leaveRequested = " + leaveRequested);
        if (result != User.UserLoginResult.MIBEVO_USERLOGINRESULT_OK) {
            callback.onLoginAsGuestError(result);
        } else if (leaveRequested) {
            finishGuestSession();
        } else {
            store.setGuestDisplayName(joinRequest.guestName);
            callback.onLoggedIn();
            requestRoomProperties();
        }
    }

    @Override
    public void onLoggedOut(User.UserLogoutReason reason) {
        callback.onLoggedOut(reason);
    }

    private void requestRoomProperties() {
        // A synchronous query on the endpoint; a null answer is reported as rejected.
        Endpoint.RoomProperties properties = endpoint.getRoomProperties(joinRequest.roomKey);
        if (properties == null) {
            callback.onRoomPropertiesRejected();
        } else {
            // The third argument is the inverse of locked, so an unlocked room passes true.
            callback.onRoomPropertiesResult(new RoomPropertiesResult(new Room(properties.id, properties.name),
                    properties.key, !properties.locked));
        }
    }
}
