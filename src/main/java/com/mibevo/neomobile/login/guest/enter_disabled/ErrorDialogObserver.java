package com.mibevo.neomobile.login.guest.enter_disabled;

import android.arch.lifecycle.Observer;
import android.support.v7.app.AlertDialog;

import com.mibevo.neomobile.model.AlertInfo;
import com.ribbon.smartoffice.collaboration.R;

/** Shows an error in a dialog. */
final class ErrorDialogObserver implements Observer<AlertInfo> {

    private final GuestEnterDisabledFragment fragment;

    ErrorDialogObserver(GuestEnterDisabledFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onChanged(AlertInfo info) {
        new AlertDialog.Builder(fragment.getContext())
                .setTitle(info.titleId)
                .setMessage(info.messageId)
                .setPositiveButton(R.string.GENERIC__ok, null)
                .show();
    }
}
