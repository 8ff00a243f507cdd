/*
 * Checks whether the camera and microphone permissions are both granted to the given context;
 * PERMISSIONS is also the array the splash screen requests.
 */
package com.mibevo.neomobile.login.permissions;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

/** The media permissions a call needs. */
public class PermissionsChecker {

    public static final String[] PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};

    private final Context context;

    public PermissionsChecker(Context context) {
        this.context = context;
    }

    /**
     * Returns true at the first permission not granted and false only when both are granted.
     */
    public boolean hasDeniedPermissions() {
        for (String permission : PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return true;
            }
        }
        return false;
    }
}
