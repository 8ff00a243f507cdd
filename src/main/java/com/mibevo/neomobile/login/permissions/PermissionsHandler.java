/*
 * An injectable PermissionsChecker whose isProcessing is true exactly when the camera or
 * microphone permission is not granted; it requests nothing itself.
 */
package com.mibevo.neomobile.login.permissions;

import android.content.Context;

import javax.inject.Inject;

/** Whether the media permissions are still being settled: asked for and not yet granted. */
public class PermissionsHandler extends PermissionsChecker {

    @Inject
    public PermissionsHandler(Context context) {
        super(context);
    }

    public boolean isProcessing() {
        return hasDeniedPermissions();
    }
}
