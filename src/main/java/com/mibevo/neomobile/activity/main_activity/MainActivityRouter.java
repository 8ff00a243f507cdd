/*
 * Builds intents that restart MainActivity as the root of a new task. They carry the extras
 * MainActivity reads to reopen a call's origin and to report a failed reconnection. The extra keys
 * here are the ones that MainActivity's onCreate and showCallOrigin look up.
 */
package com.mibevo.neomobile.activity.main_activity;

import android.content.Context;
import android.content.Intent;

import com.mibevo.neomobile.conference_service.ConferenceParams;
import com.mibevo.neomobile.fragment.DetailsFragment;

/** Builds the intents that lead back to the main screen, to what a call was started from. */
public final class MainActivityRouter {

    public static final String EXTRA_CONFERENCE_TYPE = "EXTRA_CONFERENCE_TYPE";
    public static final String EXTRA_CONTACT_ID = "EXTRA_CONTACT_ID";
    public static final String EXTRA_LEGACY_ENDPOINT_ID = "EXTRA_LEGACY_ENDPOINT_ID";
    public static final String EXTRA_ROOM_ID = "EXTRA_ROOM_ID";
    public static final String EXTRA_ENTRANCE_REASON = "EXTRA_ENTRANCE_REASON";
    public static final String EXTRA_RECONNECT_FAILED = "EXTRA_RECONNECT_FAILED";

    private MainActivityRouter() {
    }

    public static Intent getMainIntent(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        // NEW_TASK together with CLEAR_TASK ends every activity of the existing task, such as the
        // call screen, and lets a non-activity context start the screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        return intent;
    }

    public static Intent getExitIntent(Context context, ConferenceParams.ConferenceType conferenceType,
                                       String contactId, String legacyEndpointId, String roomId,
                                       DetailsFragment.EntranceReason entranceReason) {
        Intent intent = getMainIntent(context);
        // Every id is put even when it is null. MainActivity reads only the id that matches the
        // conference type, for example EXTRA_ROOM_ID for REGULAR_CALL.
        intent.putExtra(EXTRA_CONFERENCE_TYPE, conferenceType);
        intent.putExtra(EXTRA_CONTACT_ID, contactId);
        intent.putExtra(EXTRA_LEGACY_ENDPOINT_ID, legacyEndpointId);
        intent.putExtra(EXTRA_ROOM_ID, roomId);
        intent.putExtra(EXTRA_ENTRANCE_REASON, entranceReason);
        return intent;
    }

    public static Intent getReconnectFailureExitIntent(Context context, ConferenceParams.ConferenceType conferenceType,
                                                       String contactId, String legacyEndpointId, String roomId,
                                                       DetailsFragment.EntranceReason entranceReason) {
        // The flag makes MainActivity show its error dialog on a fresh start.
        return getExitIntent(context, conferenceType, contactId, legacyEndpointId, roomId, entranceReason)
                .putExtra(EXTRA_RECONNECT_FAILED, true);
    }
}
