/*
 * Builds the regular guest screen's view model from four injected services and the guest link
 * model fixed at construction.
 */
package com.mibevo.neomobile.login.guest.enter_regular;

import android.arch.lifecycle.ViewModel;
import android.arch.lifecycle.ViewModelProvider;
import android.support.annotation.NonNull;

import com.mibevo.neomobile.features.network.NetworkMonitor;
import com.mibevo.neomobile.features.tos.data.TosRepository;
import com.mibevo.neomobile.login.permissions.PermissionsHandler;
import com.mibevo.neomobile.model.GuestUriModel;
import com.mibevo.neomobile.storage.LogFilterStore;

import javax.inject.Inject;

/** Makes the guest screen's view model for the guest link. */
public final class GuestEnterViewModelFactory implements ViewModelProvider.Factory {

    /**
     * The injected fields stay null until the injector fills them, so create must come after
     * injection.
     */
    @Inject
    LogFilterStore store;
    @Inject
    TosRepository tosRepository;
    @Inject
    NetworkMonitor networkMonitor;
    @Inject
    PermissionsHandler permissionsHandler;

    private final GuestUriModel guestUriModel;

    GuestEnterViewModelFactory(GuestUriModel guestUriModel) {
        this.guestUriModel = guestUriModel;
    }

    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        // modelClass is not checked, so a GuestEnterRegularViewModel always comes back. The one
        // injected store fills both the first and the third constructor arguments.
        return (T) new GuestEnterRegularViewModel(store, tosRepository, store, networkMonitor, guestUriModel,
                permissionsHandler);
    }
}
