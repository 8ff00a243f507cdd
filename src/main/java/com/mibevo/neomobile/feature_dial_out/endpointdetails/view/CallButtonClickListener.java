/*
 * Forwards each tap to the presenter's onCallButtonClicked, reading fragment.presenter on every
 * tap.
 */
package com.mibevo.neomobile.feature_dial_out.endpointdetails.view;

import android.view.View;

/** The Call / Cancel button. */
final class CallButtonClickListener implements View.OnClickListener {

    private final EndpointDetailsFragment fragment;

    CallButtonClickListener(EndpointDetailsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.presenter.onCallButtonClicked();
    }
}
