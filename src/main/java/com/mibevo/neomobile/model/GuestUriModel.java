/*
 * A serializable, mutable model: fromUri fills portal, key, name and the terms flag from a link,
 * and callers set the guest's name and mute states themselves.
 */
package com.mibevo.neomobile.model;

import android.net.Uri;

import java.io.Serializable;

/**
 * What the guest screens know of the meeting. From a room's guest link, the link that room details
 * share: https://&lt;portal&gt;/join/&lt;roomKey&gt;?roomName=&lt;the room's name&gt;, with disableTC=true
 * when the guest is to be shown no terms of service. The rejoin screen fills it from the call.
 */
public class GuestUriModel implements Serializable {

    public String portal;
    public String roomKey;
    public String roomName;
    /** The guest's name, when known (the rejoin screen). */
    public String userName;
    public boolean isDisabledTC;
    public boolean isMicMuted;
    public boolean isCameraMuted;
    /** The camera state the preferences start calls with. */
    public boolean isCameraMutedByDefault;

    /** Reads a guest link. */
    public static GuestUriModel fromUri(Uri uri) {
        GuestUriModel model = new GuestUriModel();
        model.portal = uri.getHost();
        // Path segments exclude the host, so for /join/abc they are [join, abc] and the key is
        // abc; fewer than two segments gives null.
        model.roomKey = uri.getPathSegments().size() > 1 ? uri.getPathSegments().get(1) : null;
        model.roomName = uri.getQueryParameter("roomName");
        // Absent gives false; when present, the value is false only for false or 0, and anything
        // else means true.
        model.isDisabledTC = uri.getBooleanQueryParameter("disableTC", false);
        return model;
    }

    /** The room's name, or its key when the link names none. */
    public String getRoomName() {
        return roomName != null ? roomName : roomKey;
    }
}
