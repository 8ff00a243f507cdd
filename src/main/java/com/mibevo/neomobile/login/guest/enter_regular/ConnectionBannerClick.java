/*
 * Turns a banner tap into a true value on the view model's sessionReconnecting flag.
 */
package com.mibevo.neomobile.login.guest.enter_regular;

import android.view.View;

/** A tap on the offline banner explains it in a dialog. */
final class ConnectionBannerClick implements View.OnClickListener {

    private final GuestEnterRegularFragment fragment;

    ConnectionBannerClick(GuestEnterRegularFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        // BannerOkListener sets the flag back to false when the dialog's button is pressed.
        fragment.viewModel.sessionReconnecting.setValue(true);
    }
}
