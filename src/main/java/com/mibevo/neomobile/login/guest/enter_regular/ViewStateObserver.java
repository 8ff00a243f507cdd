/*
 * Carries out each ViewState event: a callback for sign-in, an external view intent for the terms,
 * or hiding the terms button.
 */
package com.mibevo.neomobile.login.guest.enter_regular;

import android.arch.lifecycle.Observer;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

/** Opens the sign-in screen or the terms, or hides the terms link. */
final class ViewStateObserver implements Observer<ViewState> {

    private final GuestEnterRegularFragment fragment;

    ViewStateObserver(GuestEnterRegularFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onChanged(ViewState value) {
        switch (value) {
            case OPEN_SIGN_IN:
                fragment.callback.openLogin();
                break;
            case OPEN_TERMS:
                // Relies on TosResultConsumer having already stored the view model's tosVersion.
                // Its url is parsed into a VIEW intent for whichever app handles it.
                fragment.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(fragment.viewModel.tosVersion.url)));
                break;
            case HIDE_TERMS:
                fragment.termsOfServiceButton.setVisibility(View.GONE);
                break;
        }
    }
}
