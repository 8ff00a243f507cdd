/*
 * Forwards a tap on the placeholder to the presenter, reading fragment.presenter at tap time
 * rather than keeping its own reference.
 */
package com.mibevo.neomobile.feature_dial_out.dialout_view;

import android.view.View;

/** A tap on the disabled camera switch's placeholder. */
final class AudioOnlyPlaceholderListener implements View.OnClickListener {

    private final DialOutFragment fragment;

    AudioOnlyPlaceholderListener(DialOutFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.presenter.onDisabledCameraClicked();
    }
}
