/*
 * Passes a non-null selected contact to the fragment's listener. On phones it then clears the
 * value, so re-attaching does not reopen the details; on tablets the value stays set.
 */
package com.mibevo.neomobile.fragment.contacts;

import android.arch.lifecycle.Observer;

import com.mibevo.neomobile.model.Contact;

/** A picked contact opens its details. */
final class SelectedContactObserver implements Observer<Contact> {

    private final ContactsFragment fragment;

    SelectedContactObserver(ContactsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onChanged(Contact contact) {
        if (contact != null) {
            fragment.listener.openContact(contact);
            if (!fragment.viewModel.isTablet) {
                fragment.viewModel.selectedContact.setValue(null);
            }
        }
    }
}
