/*
 * Shows or hides a non-cancelable offline dialog whenever the view model's banner-dialog flag
 * changes. The open dialog is kept in the fragment's connectionBannerDialog field so that a later
 * false can dismiss it, and its OK button is handled by ConnectionBannerOkListener.
 */
package com.mibevo.neomobile.login.guest.enter_disabled;

import android.arch.lifecycle.Observer;
import android.support.v7.app.AlertDialog;

import com.ribbon.smartoffice.collaboration.R;
import com.mibevo.neomobile.util.Logger;

final class ConnectionBannerObserver implements Observer<Boolean> {

    private final GuestEnterDisabledFragment fragment;

    ConnectionBannerObserver(GuestEnterDisabledFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onChanged(Boolean show) {
        Logger.log("GuestEnterDisabledFragment", "showConnectionBannerDialogLiveData, show = " + show);
        // Unboxing a null Boolean here would throw NullPointerException.
        if (show) {
            fragment.connectionBannerDialog = new AlertDialog.Builder(fragment.getContext()).setTitle(R.string.CONTACTDETAIL__status_offline)
                    .setMessage(R.string.CONNECTION_BANNER__text)
                    .setPositiveButton(R.string.GENERIC__ok, new ConnectionBannerOkListener(fragment))
                    .setCancelable(false)
                    .show();
        } else {
            // The dialog is dismissed only if one exists and is still showing; clearing the field
            // afterwards makes a repeated false a no-op.
            if (fragment.connectionBannerDialog != null && fragment.connectionBannerDialog.isShowing()) {
                fragment.connectionBannerDialog.dismiss();
                fragment.connectionBannerDialog = null;
            }
        }
    }

}
