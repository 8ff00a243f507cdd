package com.mibevo.neomobile.storage.provider;

import com.mibevo.neomobile.MibevoApplication;
import com.mibevo.neomobile.data.contacts.ContactRepository;
import com.mibevo.neomobile.di.AppComponent;

/** Hands out the app-wide repositories to classes that are not injected. */
public final class ServiceLocator {

    private static ContactRepository contactRepository;

    private ServiceLocator() {
    }

    public static synchronized ContactRepository getInstance() {
        if (contactRepository == null) {
            AppComponent component = MibevoApplication.getComponent();
            contactRepository = new ContactRepository(component.endpoint(), component.networkMonitor());
        }
        return contactRepository;
    }
}
