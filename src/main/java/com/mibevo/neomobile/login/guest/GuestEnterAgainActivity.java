package com.mibevo.neomobile.login.guest;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.mibevo.neomobile.guest.GuestUriPayload;
import com.mibevo.neomobile.login.guest.enter_disabled.GuestEnterDisabledFragment;
import com.mibevo.neomobile.model.GuestUriModel;

import java.io.Serializable;

/** Lets a guest join the same meeting again after a call. */
public class GuestEnterAgainActivity extends GuestEnterActivity {

    private static final String EXTRA_GUEST_NAME = "EXTRA_GUEST_NAME";
    private static final String EXTRA_ROOM_KEY = "EXTRA_ROOM_KEY";
    private static final String EXTRA_PORTAL = "EXTRA_PORTAL";
    private static final String EXTRA_RECONNECT_FAILED = "EXTRA_RECONNECT_FAILED";
    private static final String EXTRA_EXT_DATA = "EXTRA_EXT_DATA";
    private static final String EXTRA_EXT_DATA_TYPE = "EXTRA_EXT_DATA_TYPE";
    private static final String EXTRA_DISPLAY_NAME = "EXTRA_DISPLAY_NAME";
    private static final String EXTRA_TERMS_DISABLED = "EXTRA_TERMS_DISABLED";
    private static final String EXTRA_URI_PAYLOAD = "EXTRA_URI_PAYLOAD";
    private static final String EXTRA_BEAUTY_ENABLED = "EXTRA_BEAUTY_ENABLED";
    private static final String EXTRA_REJOIN_ENABLED = "EXTRA_REJOIN_ENABLED";
    private static final String EXTRA_CHAT_ENABLED = "EXTRA_CHAT_ENABLED";
    private static final String EXTRA_REJOIN_INFO = "EXTRA_REJOIN_INFO";

    /** Puts what the screen needs to join the meeting again into its start intent. */
    public static void putExtras(Intent intent, String guestName, String roomKey, String portal,
                                 boolean reconnectFailed, String extData, String extDataType, String displayName,
                                 boolean termsDisabled, GuestUriPayload payload, boolean beautyEnabled,
                                 boolean rejoinEnabled, boolean chatEnabled, Serializable rejoinInfo) {
        intent.putExtra(EXTRA_GUEST_NAME, guestName)
                .putExtra(EXTRA_ROOM_KEY, roomKey)
                .putExtra(EXTRA_PORTAL, portal)
                .putExtra(EXTRA_RECONNECT_FAILED, reconnectFailed)
                .putExtra(EXTRA_EXT_DATA, extData)
                .putExtra(EXTRA_EXT_DATA_TYPE, extDataType)
                .putExtra(EXTRA_DISPLAY_NAME, displayName)
                .putExtra(EXTRA_TERMS_DISABLED, termsDisabled)
                .putExtra(EXTRA_URI_PAYLOAD, payload)
                .putExtra(EXTRA_BEAUTY_ENABLED, beautyEnabled)
                .putExtra(EXTRA_REJOIN_ENABLED, rejoinEnabled)
                .putExtra(EXTRA_CHAT_ENABLED, chatEnabled)
                .putExtra(EXTRA_REJOIN_INFO, rejoinInfo);
    }

    @Override
    protected GuestUriModel createGuestUriModel() {
        Intent intent = getIntent();
        GuestUriModel model = new GuestUriModel();
        model.portal = intent.getStringExtra(EXTRA_PORTAL);
        model.roomKey = intent.getStringExtra(EXTRA_ROOM_KEY);
        model.userName = intent.getStringExtra(EXTRA_GUEST_NAME);
        model.isDisabledTC = intent.getBooleanExtra(EXTRA_TERMS_DISABLED, false);
        return model;
    }

    @Override
    protected Fragment createFragment(GuestUriModel model) {
        return GuestEnterDisabledFragment.newInstance(model);
    }
}
