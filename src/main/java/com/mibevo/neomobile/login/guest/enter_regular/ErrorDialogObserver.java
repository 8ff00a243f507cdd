package com.mibevo.neomobile.login.guest.enter_regular;

import android.app.AlertDialog;
import android.arch.lifecycle.Observer;

import com.mibevo.neomobile.model.AlertInfo;
import com.ribbon.smartoffice.collaboration.R;

/** Shows an error in a dialog. */
final class ErrorDialogObserver implements Observer<AlertInfo> {

    private final GuestEnterRegularFragment fragment;

    ErrorDialogObserver(GuestEnterRegularFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onChanged(AlertInfo value) {
        new AlertDialog.Builder(fragment.getContext())
                .setTitle(value.titleId)
                .setMessage(value.messageId)
                .setPositiveButton(R.string.GENERIC__ok, null)
                .show();
    }
}
