package com.mibevo.MibevoClient;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Stand-in for the conferencing SDK's direct call from one user to another on the in-process
 * {@link Portal}: the caller's {@link Endpoint} places it and it rings at the callee's signed-in
 * clients until the callee answers or declines it or the caller cancels it. Its meeting is an
 * ad-hoc room of the portal, which both sides join with {@link Conference} once it is answered.
 */
public class Call {

    public enum State { RINGING, ANSWERED, DECLINED, CANCELLED }

    /** Told when the call stops ringing; called on the thread of the side that ended it. */
    public interface Listener {
        void onStateChanged(Call call);
    }

    private final Portal portal;
    public final String callerId;
    public final String callerName;
    /** The caller's picture address, or an empty string. */
    public final String callerAvatarUrl;
    /** The room of the call's meeting. */
    public final String roomId;
    private final List<Listener> listeners = new ArrayList<>();
    private State state = State.RINGING;

    Call(Portal portal, JSONObject caller) {
        this.portal = portal;
        callerId = caller.optString("id");
        callerName = caller.optString("name");
        callerAvatarUrl = caller.optString("avatar");
        roomId = "call-" + UUID.randomUUID();
        try {
            portal.rooms.put(roomId, new JSONObject().put("id", roomId).put("name", callerName)
                    .put("owner", callerId).put("pin", ""));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public void addListener(Listener listener) {
        synchronized (portal) {
            listeners.add(listener);
        }
    }

    public State getState() {
        synchronized (portal) {
            return state;
        }
    }

    /** The callee takes the call; its room stays for the meeting. */
    public void answer() {
        end(State.ANSWERED);
    }

    public void decline() {
        end(State.DECLINED);
    }

    /** The caller gives up before an answer. */
    public void cancel() {
        end(State.CANCELLED);
    }

    private void end(State outcome) {
        List<Listener> told;
        synchronized (portal) {
            if (state != State.RINGING) {
                return;
            }
            state = outcome;
            if (outcome != State.ANSWERED) {
                portal.rooms.remove(roomId);
            }
            told = new ArrayList<>(listeners);
        }
        for (Listener listener : told) {
            listener.onStateChanged(this);
        }
    }
}
