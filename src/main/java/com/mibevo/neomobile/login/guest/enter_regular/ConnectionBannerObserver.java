/*
 * Opens or closes the non-cancelable offline dialog for the guest join screen, driven by the view
 * model's sessionReconnecting flag. A true value builds and shows the dialog, with its OK button
 * wired to BannerOkListener, and stores it in the fragment's connectionBannerDialog field so that
 * a later false can close it.
 */
package com.mibevo.neomobile.login.guest.enter_regular;

import android.app.AlertDialog;
import android.arch.lifecycle.Observer;

import com.ribbon.smartoffice.collaboration.R;
import com.mibevo.neomobile.util.Logger;

final class ConnectionBannerObserver implements Observer<Boolean> {
    ConnectionBannerObserver(GuestEnterRegularFragment guestEnterRegularFragment) {
        fragment = guestEnterRegularFragment;
    }

    private final GuestEnterRegularFragment fragment;

    @Override
    public void onChanged(Boolean show) {
        Logger.log("GuestEnterRegularFragment", "showConnectionBannerDialog, show = " + show);

        if (show) {
            fragment.connectionBannerDialog = new AlertDialog.Builder(fragment.getContext())
                    .setTitle(R.string.CONTACTDETAIL__status_offline)
                    .setMessage(R.string.CONNECTION_BANNER__text)
                    .setPositiveButton(R.string.GENERIC__ok, new BannerOkListener(fragment))
                    .setCancelable(false)
                    .show();
        } else {
            // A false value does nothing when no dialog was opened or it is already closed. The
            // field is cleared only after an actual dismiss.
            if (fragment.connectionBannerDialog != null && fragment.connectionBannerDialog.isShowing()) {
                fragment.connectionBannerDialog.dismiss();
                fragment.connectionBannerDialog = null;
            }
        }
    }
}
