/*
 * Field-injected factory: the store, call info and network monitor must be injected before create
 * is called. create builds a new IncomingCallViewModel from them, whatever class is requested.
 */
package com.mibevo.neomobile.features.direct_call.incoming_call;

import android.arch.lifecycle.ViewModel;
import android.arch.lifecycle.ViewModelProvider;

import com.mibevo.neomobile.features.network.NetworkMonitor;
import com.mibevo.neomobile.storage.LogFilterStore;

import javax.inject.Inject;

public class IncomingCallViewModelFactory implements ViewModelProvider.Factory {

    @Inject
    LogFilterStore store;
    @Inject
    CallInfo callInfo;
    @Inject
    NetworkMonitor networkMonitor;

    @SuppressWarnings("unchecked")
    @Override
    public <T extends ViewModel> T create(Class<T> modelClass) {
        return (T) new IncomingCallViewModel(store, callInfo, networkMonitor);
    }
}
