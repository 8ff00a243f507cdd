/*
 * Maps a flag from the view model onto the retry button's visibility.
 */
package com.mibevo.neomobile.login.guest.enter_disabled;

import android.arch.lifecycle.Observer;
import android.view.View;

/** Shows joining again while the guest is not joining. */
final class RetryButtonVisibilityObserver implements Observer<Boolean> {

    private final GuestEnterDisabledFragment fragment;

    RetryButtonVisibilityObserver(GuestEnterDisabledFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onChanged(Boolean visible) {
        // GONE when false, so a hidden retry button takes no space and cannot be tapped.
        fragment.btnRetry.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
