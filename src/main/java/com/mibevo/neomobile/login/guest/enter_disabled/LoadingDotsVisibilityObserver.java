/*
 * Maps a visibility flag from the view model onto the fragment's loading dots.
 */
package com.mibevo.neomobile.login.guest.enter_disabled;

import android.arch.lifecycle.Observer;
import android.view.View;

/** Shows the loading dots while joining or leaving. */
final class LoadingDotsVisibilityObserver implements Observer<Boolean> {

    private final GuestEnterDisabledFragment fragment;

    LoadingDotsVisibilityObserver(GuestEnterDisabledFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onChanged(Boolean visible) {
        // GONE, not INVISIBLE, so the hidden dots free their layout space. A null Boolean would
        // throw when unboxed here.
        fragment.loadingDots.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
