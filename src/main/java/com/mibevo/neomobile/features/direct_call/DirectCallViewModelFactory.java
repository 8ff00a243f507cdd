/*
 * Ignores the requested class and always returns a new DirectCallViewModel, cast to whatever type
 * the caller asked for.
 */
package com.mibevo.neomobile.features.direct_call;

import android.arch.lifecycle.ViewModel;
import android.arch.lifecycle.ViewModelProvider;

final class DirectCallViewModelFactory implements ViewModelProvider.Factory {

    @SuppressWarnings("unchecked")
    @Override
    public <T extends ViewModel> T create(Class<T> modelClass) {
        return (T) new DirectCallViewModel();
    }
}
