/*
 * Only ever hides the label, and only while loading is true. Showing it is left to
 * EmptyViewObserver once the favourites arrive.
 */
package com.mibevo.neomobile.fragment.contacts;

import android.arch.lifecycle.Observer;
import android.view.View;

/** No empty label while the favourites load. */
final class LoadingObserver implements Observer<Boolean> {

    private final ContactsFragment fragment;

    LoadingObserver(ContactsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onChanged(Boolean loading) {
        if (Boolean.TRUE.equals(loading)) {
            fragment.emptyView.setVisibility(View.GONE);
        }
    }
}
