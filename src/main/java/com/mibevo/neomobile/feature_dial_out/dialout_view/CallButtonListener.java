/*
 * Forwards each tap to onCallButtonClicked without looking at the button's state; the presenter is
 * read from the fragment on each tap.
 */
package com.mibevo.neomobile.feature_dial_out.dialout_view;

import android.view.View;

/** The Call / Cancel button. */
final class CallButtonListener implements View.OnClickListener {

    private final DialOutFragment fragment;

    CallButtonListener(DialOutFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.presenter.onCallButtonClicked();
    }
}
