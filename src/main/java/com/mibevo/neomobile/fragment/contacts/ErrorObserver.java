/*
 * Toasts the string resource the view model posts, then sets the value back to null so it is not
 * shown again when the observer re-attaches. That null delivery is skipped.
 */
package com.mibevo.neomobile.fragment.contacts;

import android.arch.lifecycle.Observer;

import com.mibevo.neomobile.util.Toaster;

/** Shows a load error once. */
final class ErrorObserver implements Observer<Integer> {

    private final ContactsFragment fragment;

    ErrorObserver(ContactsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onChanged(Integer message) {
        if (message != null) {
            new Toaster(fragment.getContext()).show(fragment.getString(message));
            fragment.viewModel.error.setValue(null);
        }
    }
}
