/*
 * Starts the system details screen for this app, addressed by a package URI built from the app's
 * package name. The fragment must still be attached, since getContext is called inside the click.
 */
package com.mibevo.neomobile.room.detail;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/** Opens the app's system settings, where a permission denied for good can be granted. */
final class OpenAppSettingsListener implements DialogInterface.OnClickListener {

    private final RoomDetailFragment fragment;

    OpenAppSettingsListener(RoomDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", fragment.getContext().getPackageName(), null)));
    }
}
