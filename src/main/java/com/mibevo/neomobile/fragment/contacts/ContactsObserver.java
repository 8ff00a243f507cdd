/*
 * Feeds the view model's item list to the fragment's RecyclerView. On the first delivery it
 * creates the layout manager and adapter and writes them back into the fragment's fields.
 */
package com.mibevo.neomobile.fragment.contacts;

import android.arch.lifecycle.Observer;
import android.support.v7.widget.LinearLayoutManager;

import java.util.List;

/** Fills the list, setting it up on first use and restoring a saved scroll position. */
final class ContactsObserver implements Observer<List<Object>> {

    private final ContactsFragment fragment;

    ContactsObserver(ContactsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onChanged(List<Object> contacts) {
        if (fragment.adapter == null) {
            fragment.layoutManager = new LinearLayoutManager(fragment.getContext());
            fragment.adapter = new ContactsAdapter(fragment.viewModel);
            fragment.recyclerView.setLayoutManager(fragment.layoutManager);
            fragment.recyclerView.setAdapter(fragment.adapter);
        }
        fragment.adapter.setItems(contacts);
        // The saved scroll state is restored only after setItems, so it refers to loaded rows.
        // Clearing it afterwards keeps later updates from jumping back to that position.
        if (fragment.recyclerState != null) {
            fragment.layoutManager.onRestoreInstanceState(fragment.recyclerState);
            fragment.recyclerState = null;
        }
    }
}
