/*
 * Dismisses the fragment's stored offline dialog when a network-available flag turns true.
 */
package com.mibevo.neomobile.login.guest.enter_regular;

import android.arch.lifecycle.Observer;

/** Closes the offline dialog when the network is back. */
final class NetworkAvailableObserver implements Observer<Boolean> {

    private final GuestEnterRegularFragment fragment;

    NetworkAvailableObserver(GuestEnterRegularFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onChanged(Boolean value) {
        // The field is cleared after dismissing, so a repeated true finds null and does nothing.
        // False never touches the dialog.
        if (value && fragment.connectionBannerDialog != null) {
            fragment.connectionBannerDialog.dismiss();
            fragment.connectionBannerDialog = null;
        }
    }
}
