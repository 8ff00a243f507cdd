/*
 * A GuestEnterActivity whose model comes from intent extras instead of a link. putExtras writes
 * the guest name, room key, portal and terms flag, and createGuestUriModel reads the same four
 * keys back. The screen then shows the rejoin fragment in place of the regular guest entry.
 * Callers must fill the start intent with putExtras.
 */
package com.mibevo.neomobile.login.guest;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.mibevo.neomobile.guest.GuestUriPayload;
import com.mibevo.neomobile.login.guest.enter_disabled.GuestEnterDisabledFragment;
import com.mibevo.neomobile.model.GuestUriModel;

import java.io.Serializable;

/** Lets a guest join the same meeting again after a call. */
public class GuestEnterAgainActivity extends GuestEnterActivity {

    /**
     * These keys are shared by putExtras and createGuestUriModel; renaming one side alone loses
     * the value.
     */
    private static final String EXTRA_GUEST_NAME = "EXTRA_GUEST_NAME";
    private static final String EXTRA_ROOM_KEY = "EXTRA_ROOM_KEY";
    private static final String EXTRA_PORTAL = "EXTRA_PORTAL";
    private static final String EXTRA_TERMS_DISABLED = "EXTRA_TERMS_DISABLED";

    /** Puts what the screen needs to join the meeting again into its start intent; it needs no more. */
    public static void putExtras(Intent intent, String guestName, String roomKey, String portal,
                                 boolean reconnectFailed, String extData, String extDataType, String displayName,
                                 boolean termsDisabled, GuestUriPayload payload, boolean beautyEnabled,
                                 boolean rejoinEnabled, boolean chatEnabled, Serializable rejoinInfo) {
        intent.putExtra(EXTRA_GUEST_NAME, guestName)
                .putExtra(EXTRA_ROOM_KEY, roomKey)
                .putExtra(EXTRA_PORTAL, portal)
                .putExtra(EXTRA_TERMS_DISABLED, termsDisabled);
    }

    @Override
    protected GuestUriModel createGuestUriModel() {
        Intent intent = getIntent();
        // A fresh model, so every field not read from the extras keeps GuestUriModel's default,
        // including the mic and camera flags.
        GuestUriModel model = new GuestUriModel();
        model.portal = intent.getStringExtra(EXTRA_PORTAL);
        model.roomKey = intent.getStringExtra(EXTRA_ROOM_KEY);
        model.userName = intent.getStringExtra(EXTRA_GUEST_NAME);
        // A missing terms extra reads as false.
        model.isDisabledTC = intent.getBooleanExtra(EXTRA_TERMS_DISABLED, false);
        return model;
    }

    @Override
    protected Fragment createFragment(GuestUriModel model) {
        return GuestEnterDisabledFragment.newInstance(model);
    }
}
