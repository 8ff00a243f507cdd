/*
 * Looks up the contact repository from the application's component on every call and keeps no
 * reference of its own.
 */
package com.mibevo.neomobile.storage.provider;

import com.mibevo.neomobile.MibevoApplication;
import com.mibevo.neomobile.data.contacts.ContactRepository;

/** Hands out the app-wide repositories to classes that are not injected. */
public final class ServiceLocator {

    private ServiceLocator() {
    }

    /** The app component's one repository. */
    public static ContactRepository getInstance() {
        return MibevoApplication.getComponent().contactRepository();
    }
}
