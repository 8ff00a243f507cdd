/*
 * Follows connectionBannerVisibleLiveData, which the view model sets to the inverse of each
 * connectivity change. GONE also removes the banner's space from the layout.
 */
package com.mibevo.neomobile.login.guest.enter_disabled;

import android.arch.lifecycle.Observer;
import android.view.View;

/** Shows the offline banner while the device has no network. */
final class ConnectionBannerVisibilityObserver implements Observer<Boolean> {

    private final GuestEnterDisabledFragment fragment;

    ConnectionBannerVisibilityObserver(GuestEnterDisabledFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onChanged(Boolean visible) {
        fragment.connectionBanner.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
