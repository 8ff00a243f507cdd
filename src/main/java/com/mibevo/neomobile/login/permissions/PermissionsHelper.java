/*
 * Adds a storage check to the media checks inherited from PermissionsChecker.
 * requestStoragePermission opens the system prompt for writing external storage. The answer comes
 * back to that activity's onRequestPermissionsResult with STORAGE_REQUEST as its request code.
 * Both static methods need only the activity, not an instance.
 */
package com.mibevo.neomobile.login.permissions;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.support.v4.app.ActivityCompat;

import javax.inject.Inject;

/** The permissions a call needs: the media ones, and storage for saving snapshots. */
public class PermissionsHelper extends PermissionsChecker {

    /** What saving the call's media (snapshots) needs. */
    public static final String[] MEDIA_PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /** The request code whose result the call screen reads. */
    public static final int STORAGE_REQUEST = 1;

    public final Context context;

    @Inject
    public PermissionsHelper(Context context) {
        super(context);
        this.context = context;
    }

    public static void requestStoragePermission(Activity activity) {
        ActivityCompat.requestPermissions(activity, MEDIA_PERMISSIONS, STORAGE_REQUEST);
    }

    /** Whether the user turned down the storage permission but may still be asked again. */
    public static boolean shouldShowMediaPermissionRationale(Activity activity) {
        // Loops over MEDIA_PERMISSIONS, so a permission added to that array joins this check
        // without further changes.
        for (String permission : MEDIA_PERMISSIONS) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                return true;
            }
        }
        return false;
    }
}
