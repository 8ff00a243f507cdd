/*
 * Mirrors the view model's tosLoading flag with an indeterminate, non-cancelable progress dialog
 * in the blue-background theme, held in the fragment's tosProgressDialog field. It follows the
 * same create-on-demand, then dismiss-and-null cycle as ProgressObserver, but uses its own field,
 * so the two dialogs are shown and hidden independently.
 */
package com.mibevo.neomobile.login.guest.enter_regular;

import android.app.ProgressDialog;
import android.arch.lifecycle.Observer;

import com.ribbon.smartoffice.collaboration.R;
import com.mibevo.neomobile.util.Logger;

final class TosProgressObserver implements Observer<Boolean> {
    TosProgressObserver(GuestEnterRegularFragment guestEnterRegularFragment) {
        fragment = guestEnterRegularFragment;
    }

    private final GuestEnterRegularFragment fragment;

    @Override
    public void onChanged(Boolean show) {
        Logger.log("GuestEnterRegularFragment", "showFetchingTosProgressLiveData, show = " + show);

        if (show) {
            Logger.log("GuestEnterRegularFragment", "showFetchingToSProgress");

            if (fragment.tosProgressDialog == null) {
                fragment.tosProgressDialog = new ProgressDialog(fragment.getContext(), R.style.AppTheme_BlueBackground_Dialog);
                fragment.tosProgressDialog.setIndeterminate(true);
                fragment.tosProgressDialog.setCancelable(false);
            }

            fragment.tosProgressDialog.show();
        } else {
            Logger.log("GuestEnterRegularFragment", "hideFetchingTosProgress");

            // A false value that arrives before any true finds no dialog and does nothing.
            if (fragment.tosProgressDialog != null) {
                fragment.tosProgressDialog.dismiss();
                fragment.tosProgressDialog = null;
            }
        }
    }
}
