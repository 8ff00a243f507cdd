/*
 * Mirrors the view model's progressVisible flag with an indeterminate, non-cancelable progress
 * dialog held in the fragment's showProgressDialog field.
 */
package com.mibevo.neomobile.login.guest.enter_regular;

import android.app.ProgressDialog;
import android.arch.lifecycle.Observer;

import com.ribbon.smartoffice.collaboration.R;
import com.mibevo.neomobile.util.Logger;

final class ProgressObserver implements Observer<Boolean> {
    ProgressObserver(GuestEnterRegularFragment guestEnterRegularFragment) {
        fragment = guestEnterRegularFragment;
    }

    private final GuestEnterRegularFragment fragment;

    @Override
    public void onChanged(Boolean show) {
        Logger.log("GuestEnterRegularFragment", "showProgressLiveData, show = " + show);

        if (show) {
            Logger.log("GuestEnterRegularFragment", "showProgress");

            // A repeated true value reuses the existing dialog and only calls show again. After a
            // false value has nulled the field, the next true builds a fresh dialog with the
            // fragment's current context.
            if (fragment.showProgressDialog == null) {
                fragment.showProgressDialog = new ProgressDialog(fragment.getContext(), R.style.AppTheme_Transparent_Dialog);
                fragment.showProgressDialog.setIndeterminate(true);
                fragment.showProgressDialog.setCancelable(false);
            }

            fragment.showProgressDialog.show();
        } else {
            Logger.log("GuestEnterRegularFragment", "hideProgress");

            if (fragment.showProgressDialog != null) {
                fragment.showProgressDialog.dismiss();
                fragment.showProgressDialog = null;
            }
        }
    }
}
