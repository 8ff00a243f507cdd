/*
 * Builds and shows a new alert dialog for each AlertInfo, using its title and message resources
 * and an OK button that only dismisses it. It holds a plain Fragment, so any guest screen can use
 * it. The dialog takes the fragment's current context, so the fragment must be attached when a
 * value arrives.
 */
package com.mibevo.neomobile.login.guest.enter_disabled;

import android.arch.lifecycle.Observer;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;

import com.mibevo.neomobile.model.AlertInfo;
import com.ribbon.smartoffice.collaboration.R;

/** Shows an error in a dialog; both guest screens use it. */
public final class ErrorDialogObserver implements Observer<AlertInfo> {

    private final Fragment fragment;

    public ErrorDialogObserver(Fragment fragment) {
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
