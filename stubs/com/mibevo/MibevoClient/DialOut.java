package com.mibevo.MibevoClient;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

/**
 * Stand-in for the SDK's dial-out: the in-process {@link Portal} calls an address (a legacy room
 * system, a phone) into a meeting room made for the call, which the caller then joins as a
 * {@link Conference}. The far end answers after {@link #RING_MS}: a free address joins the room as
 * a member; an address already in a meeting, or a dial by a client not signed in, fails. The
 * outcome arrives on the main thread.
 */
public class DialOut {

    public interface Listener {
        void onConnected(String roomId);

        void onFailed();
    }

    public static final long RING_MS = 3000;

    private final Endpoint endpoint;
    private final Portal portal = Portal.getInstance();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Runnable ringing;

    public DialOut(Endpoint endpoint) {
        this.endpoint = endpoint;
    }

    /** Dials the address; a dial still ringing is dropped. */
    public void dial(String address, Listener listener) {
        cancel();
        ringing = () -> {
            ringing = null;
            String roomId = answer(address);
            if (roomId == null) {
                listener.onFailed();
            } else {
                listener.onConnected(roomId);
            }
        };
        handler.postDelayed(ringing, RING_MS);
    }

    /** Hangs up a dial that still rings; the listener hears nothing. */
    public void cancel() {
        if (ringing != null) {
            handler.removeCallbacks(ringing);
            ringing = null;
        }
    }

    private String answer(String address) {
        synchronized (portal) {
            String caller = endpoint.getUserId();
            if (caller == null || Conference.isInCall(address)) {
                return null;
            }
            String roomId = "call-" + UUID.randomUUID();
            try {
                portal.rooms.put(roomId, new JSONObject().put("id", roomId).put("name", address)
                        .put("owner", caller).put("pin", ""));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            new Conference(roomId, address);
            return roomId;
        }
    }
}
