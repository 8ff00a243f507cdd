/*
 * Builds view models for the call screen, always returning a new ConferenceViewModel whatever
 * class is asked for.
 */
package com.mibevo.neomobile.conference_ui.in_call;

import android.arch.lifecycle.ViewModel;
import android.arch.lifecycle.ViewModelProvider;
import android.support.annotation.NonNull;

final class ConferenceViewModelFactory implements ViewModelProvider.Factory {

    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        // modelClass is ignored; asking for any other class fails with ClassCastException where
        // the caller uses the result.
        return (T) new ConferenceViewModel();
    }
}
