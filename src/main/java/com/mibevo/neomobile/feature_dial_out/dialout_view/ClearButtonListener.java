/*
 * Forwards each tap to the presenter's clearNumber, reading the presenter from the fragment at tap
 * time, so it follows whichever one the fragment holds.
 */
package com.mibevo.neomobile.feature_dial_out.dialout_view;

import android.view.View;

/** The clear button empties the address. */
final class ClearButtonListener implements View.OnClickListener {

    private final DialOutFragment fragment;

    ClearButtonListener(DialOutFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.presenter.clearNumber();
    }
}
