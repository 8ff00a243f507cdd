package com.mibevo.neomobile.storage.provider;

import com.mibevo.neomobile.MibevoApplication;
import com.mibevo.neomobile.data.contacts.ContactRepository;
import com.mibevo.neomobile.di.AppComponent;

/** Hands out the app-wide repositories to classes that are not injected. */
public final class ServiceLocator {

    private static ContactRepository contactRepository;
    /** The component the repository was made from; a new application makes new ones. */
    private static AppComponent owner;

    private ServiceLocator() {
    }

    public static synchronized ContactRepository getInstance() {
        AppComponent component = MibevoApplication.getComponent();
        if (contactRepository == null || owner != component) {
            owner = component;
            contactRepository = new ContactRepository(component.endpoint(), component.networkMonitor());
        }
        return contactRepository;
    }
}
