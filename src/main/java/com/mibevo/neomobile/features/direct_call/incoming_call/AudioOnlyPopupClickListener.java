/*
 * Sends the tap to the view model's info bubble helper, which shows the hint; the clicked view
 * itself is never read.
 */
package com.mibevo.neomobile.features.direct_call.incoming_call;

import android.view.View;

/** A tap on the disabled camera switch explains the audio-only state. */
final class AudioOnlyPopupClickListener implements View.OnClickListener {

    private final IncomingCallFragment fragment;

    AudioOnlyPopupClickListener(IncomingCallFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.viewModel.infoBubbleHelper.showBubble();
    }
}
