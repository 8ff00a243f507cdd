/*
 * Picks the first screen at launch. When the camera or microphone permission is missing it asks
 * for both and routes from the permission result; otherwise it routes at once from onCreate. route
 * opens the main screen when the endpoint is logged in or resumes the stored session, and sign-in
 * otherwise. It then finishes the splash so Back never returns to it.
 */
package com.mibevo.neomobile.login.splash;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;

import com.mibevo.MibevoClient.Endpoint;
import com.mibevo.neomobile.MibevoApplication;
import com.mibevo.neomobile.activity.BaseActivity;
import com.mibevo.neomobile.activity.main_activity.MainActivityRouter;
import com.mibevo.neomobile.login.permissions.PermissionsChecker;
import com.mibevo.neomobile.login.portal.PortalActivity;
import com.mibevo.neomobile.storage.LogFilterStore;
import com.mibevo.neomobile.util.Logger;

import javax.inject.Inject;

/** The launcher: asks for the media permissions, then opens the main screen or sign-in. */
public class SplashActivity extends BaseActivity {

    private static final String TAG = "SplashActivity";
    private static final int PERMISSIONS_REQUEST = 1;

    @Inject
    Endpoint endpoint;
    @Inject
    LogFilterStore store;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MibevoApplication.getComponent(this).inject(this);
        if (new PermissionsChecker(this).hasDeniedPermissions()) {
            Logger.info(TAG, "onCreate, asks for the media permissions");
            ActivityCompat.requestPermissions(this, PermissionsChecker.PERMISSIONS, PERMISSIONS_REQUEST);
        } else {
            route();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Routes whatever the answer and whatever requestCode, so denying the permissions does not
        // stop the app from opening.
        route();
    }

    private void route() {
        // isLoggedIn short-circuits, so resume with the stored portal and token runs only when no
        // session is live.
        boolean signedIn = endpoint.isLoggedIn() || endpoint.resume(store.getPortal(), store.getSessionToken());
        Logger.info(TAG, "route, signed in " + signedIn);
        startActivity(signedIn ? MainActivityRouter.getMainIntent(this) : PortalActivity.createIntent(this));
        finish();
    }
}
