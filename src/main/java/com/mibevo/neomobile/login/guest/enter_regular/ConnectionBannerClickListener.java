/*
 * Observes a Boolean from the view model and sets the offline banner's visibility from it. It
 * listens to no clicks.
 */
package com.mibevo.neomobile.login.guest.enter_regular;

import android.arch.lifecycle.Observer;
import android.view.View;

/** Shows the offline banner while the media session is not connected. */
final class ConnectionBannerClickListener implements Observer<Boolean> {

    private final GuestEnterRegularFragment fragment;

    ConnectionBannerClickListener(GuestEnterRegularFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onChanged(Boolean value) {
        // Inverted: true hides the banner and false shows it. NetworkConnectedObserver applies the
        // same rule to the same banner.
        fragment.connectionBanner.setVisibility(value ? View.GONE : View.VISIBLE);
    }
}
