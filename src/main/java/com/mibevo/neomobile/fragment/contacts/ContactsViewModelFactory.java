/*
 * Builds ContactsViewModel with the ServiceLocator instance as its repository and ignores the
 * requested class, so it must only be used to obtain ContactsViewModel.
 */
package com.mibevo.neomobile.fragment.contacts;

import android.arch.lifecycle.ViewModel;
import android.arch.lifecycle.ViewModelProvider;

import com.mibevo.neomobile.storage.provider.ServiceLocator;

final class ContactsViewModelFactory implements ViewModelProvider.Factory {

    @SuppressWarnings("unchecked")
    @Override
    public <T extends ViewModel> T create(Class<T> modelClass) {
        return (T) new ContactsViewModel(ServiceLocator.getInstance());
    }
}
