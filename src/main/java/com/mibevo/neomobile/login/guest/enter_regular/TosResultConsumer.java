/*
 * Stores the terms version delivered by RxJava on the view model, where ViewStateObserver later
 * reads its url.
 */
package com.mibevo.neomobile.login.guest.enter_regular;

import com.mibevo.neomobile.features.tos.data.TosVersion;

import io.reactivex.functions.Consumer;

/** Takes the terms the guest is shown: the progress ends, and a link with no terms hides them. */
final class TosResultConsumer implements Consumer<TosVersion> {

    private final GuestEnterRegularViewModel viewModel;

    TosResultConsumer(GuestEnterRegularViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @Override
    public void accept(TosVersion tosVersion) {
        viewModel.tosVersion = tosVersion;
        viewModel.tosLoading.setValue(false);
        // Storing the version and clearing loading come first, so a null url still ends the
        // progress.
        if (tosVersion.url == null) {
            viewModel.viewStateEvent.setValue(ViewState.HIDE_TERMS);
        }
    }
}
