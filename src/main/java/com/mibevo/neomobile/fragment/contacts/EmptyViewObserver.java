/*
 * Toggles the empty label and the list as opposites. A null value counts as not empty through
 * Boolean.TRUE.equals, so in that case the list shows and the label hides.
 */
package com.mibevo.neomobile.fragment.contacts;

import android.arch.lifecycle.Observer;
import android.view.View;

/** The empty label instead of the list when there are no favourites. */
final class EmptyViewObserver implements Observer<Boolean> {

    private final ContactsFragment fragment;

    EmptyViewObserver(ContactsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onChanged(Boolean empty) {
        fragment.emptyView.setVisibility(Boolean.TRUE.equals(empty) ? View.VISIBLE : View.GONE);
        fragment.recyclerView.setVisibility(Boolean.TRUE.equals(empty) ? View.GONE : View.VISIBLE);
    }
}
