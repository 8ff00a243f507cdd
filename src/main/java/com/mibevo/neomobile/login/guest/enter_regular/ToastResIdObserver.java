/*
 * Shows a short toast for each string resource id the view model sends.
 */
package com.mibevo.neomobile.login.guest.enter_regular;

import android.arch.lifecycle.Observer;
import android.widget.Toast;

/** Shows a short message. */
final class ToastResIdObserver implements Observer<Integer> {

    private final GuestEnterRegularFragment fragment;

    ToastResIdObserver(GuestEnterRegularFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onChanged(Integer value) {
        // The Integer unboxes to makeText's resource-id overload, so it must name a string.
        Toast.makeText(fragment.getContext(), value, Toast.LENGTH_SHORT).show();
    }
}
