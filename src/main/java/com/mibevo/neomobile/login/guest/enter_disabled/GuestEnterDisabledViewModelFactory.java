/*
 * Builds the disabled-entry screen's view model from two injected services and the guest link
 * model fixed at construction.
 */
package com.mibevo.neomobile.login.guest.enter_disabled;

import android.arch.lifecycle.ViewModel;
import android.arch.lifecycle.ViewModelProvider;
import android.content.Context;
import android.support.annotation.NonNull;

import com.mibevo.neomobile.features.network.NetworkMonitor;
import com.mibevo.neomobile.model.GuestUriModel;

import javax.inject.Inject;

/** Makes the rejoin screen's view model for the guest's last meeting. */
public final class GuestEnterDisabledViewModelFactory implements ViewModelProvider.Factory {

    @Inject
    Context context;
    @Inject
    NetworkMonitor networkMonitor;

    private final GuestUriModel guestUriModel;

    GuestEnterDisabledViewModelFactory(GuestUriModel guestUriModel) {
        this.guestUriModel = guestUriModel;
    }

    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        // modelClass is not checked, so a GuestEnterDisabledViewModel always comes back. The
        // injected fields must already be filled, or null is passed on.
        return (T) new GuestEnterDisabledViewModel(context, networkMonitor, guestUriModel);
    }
}
