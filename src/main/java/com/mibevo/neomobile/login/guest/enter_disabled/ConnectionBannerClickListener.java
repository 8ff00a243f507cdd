/*
 * Sets the dialog flag on the view model instead of showing a dialog directly. The fragment's
 * observer of that flag opens the dialog, and the flag is kept while the view model lives.
 */
package com.mibevo.neomobile.login.guest.enter_disabled;

import android.view.View;

/** A tap on the offline banner explains it in a dialog. */
final class ConnectionBannerClickListener implements View.OnClickListener {

    private final GuestEnterDisabledFragment fragment;

    ConnectionBannerClickListener(GuestEnterDisabledFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.viewModel.showConnectionBannerDialogLiveData.setValue(true);
    }
}
