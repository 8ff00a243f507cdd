/*
 * Reacts to a help event from the view model by building a one-button dialog on the fragment's
 * context.
 */
package com.mibevo.neomobile.login.guest.enter_disabled;

import android.arch.lifecycle.Observer;
import android.support.v7.app.AlertDialog;

import com.ribbon.smartoffice.collaboration.R;

/** Explains the screen in a dialog. */
final class HelpButtonClickedObserver implements Observer<Void> {

    private final GuestEnterDisabledFragment fragment;

    HelpButtonClickedObserver(GuestEnterDisabledFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onChanged(Void value) {
        // The positive button has a null listener, so OK only closes the dialog. The event's Void
        // value carries no data.
        new AlertDialog.Builder(fragment.getContext())
                .setMessage(R.string.GUEST__help)
                .setPositiveButton(R.string.GENERIC__ok, null)
                .show();
    }
}
