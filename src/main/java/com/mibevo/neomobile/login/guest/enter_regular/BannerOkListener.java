/*
 * Handles the offline dialog's button by resetting the view model's sessionReconnecting flag.
 */
package com.mibevo.neomobile.login.guest.enter_regular;

import android.content.DialogInterface;

/** The offline dialog's OK closes it. */
final class BannerOkListener implements DialogInterface.OnClickListener {

    private final GuestEnterRegularFragment fragment;

    BannerOkListener(GuestEnterRegularFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Undoes the true that ConnectionBannerClick sets when the banner is tapped. Which button
        // was pressed is ignored.
        fragment.viewModel.sessionReconnecting.setValue(false);
    }
}
