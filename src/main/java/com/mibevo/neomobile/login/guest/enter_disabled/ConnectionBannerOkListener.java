/*
 * Sets the view model's dialog flag back to false, so a recreated screen does not show the offline
 * dialog again. The clicked button's index is ignored.
 */
package com.mibevo.neomobile.login.guest.enter_disabled;

import android.content.DialogInterface;

/** The offline dialog's OK closes it. */
final class ConnectionBannerOkListener implements DialogInterface.OnClickListener {

    private final GuestEnterDisabledFragment fragment;

    ConnectionBannerOkListener(GuestEnterDisabledFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.viewModel.showConnectionBannerDialogLiveData.setValue(false);
    }
}
