/*
 * Reads the guest link into a GuestUriModel on every creation and seeds its mic and camera flags
 * from the stored pre-call media state. On a fresh start it adds the guest fragment as the whole
 * content. Permissions are requested then, but the fragment is added without waiting for the
 * answer. The fragment reports back through the callback methods, and every exit path finishes
 * this activity. Subclasses change where the model comes from and which fragment is shown.
 */
package com.mibevo.neomobile.login.guest;

import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;

import com.mibevo.neomobile.activity.BaseActivity;
import com.mibevo.neomobile.activity.ConferenceActivity;
import com.mibevo.neomobile.data.AndroidLoginSessionStore;
import com.mibevo.neomobile.guest.GuestUriPayload;
import com.mibevo.neomobile.login.guest.enter_regular.GuestEnterRegularFragment;
import com.mibevo.neomobile.login.permissions.PermissionsChecker;
import com.mibevo.neomobile.login.portal.PortalActivity;
import com.mibevo.neomobile.model.GuestUriModel;
import com.mibevo.neomobile.store.media.PreCallMediaState;
import com.mibevo.neomobile.util.Logger;

/**
 * Hosts the guest screens. The manifest routes a room's guest link here (its form is in
 * GuestUriModel); the guest joins the room's meeting without signing in.
 */
public class GuestEnterActivity extends BaseActivity implements BaseGuestEnterFragment.GuestEnterFragmentCallback {

    private static final String TAG = "GuestEnterActivity";
    private static final int PERMISSIONS_REQUEST = 1;

    /**
     * Rebuilt in every onCreate, including after recreation, so openConference can always read the
     * portal and the terms flag from it.
     */
    GuestUriModel guestUriModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        guestUriModel = createGuestUriModel();
        Logger.info(TAG, "onCreate, portal " + guestUriModel.portal + ", room key " + guestUriModel.roomKey);
        // Only on a fresh start. After recreation the fragment manager restores the fragment
        // itself, and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            if (new PermissionsChecker(this).hasDeniedPermissions()) {
                ActivityCompat.requestPermissions(this, PermissionsChecker.PERMISSIONS, PERMISSIONS_REQUEST);
            }
            // requestPermissions answers asynchronously, so the fragment is added while the
            // permission prompt may still be open.
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, createFragment(guestUriModel)).commit();
        }
    }

    /** From the link, with the camera and microphone states the preferences start calls with. */
    protected GuestUriModel createGuestUriModel() {
        GuestUriModel model = GuestUriModel.fromUri(getIntent().getData());
        PreCallMediaState mediaState = new AndroidLoginSessionStore(this).getPreCallMediaState();
        model.isMicMuted = mediaState.isMicMuted();
        model.isCameraMutedByDefault = mediaState.isCameraMuted();
        return model;
    }

    protected Fragment createFragment(GuestUriModel model) {
        return GuestEnterRegularFragment.newInstance(model);
    }

    @Override
    public void openConference(GuestLoginParams params, boolean voiceContentOnly) {
        Logger.info(TAG, "openConference, room " + params.roomId);
        startActivity(ConferenceActivity.createGuestIntent(this, params.roomKey, params.micMuted, params.cameraMuted,
                voiceContentOnly, params.roomId, null, true, guestUriModel.portal, null, null,
                params.guestName, guestUriModel.isDisabledTC, new GuestUriPayload(), false, true, true));
        // Finishing removes the guest screen, so leaving the call does not return to it.
        finish();
    }

    @Override
    public void openLogin() {
        startActivity(PortalActivity.createIntent(this));
        finish();
    }

    @Override
    public void closeGuestScreen() {
        finish();
    }
}
