/*
 * Turns the bubble's close callback into a hide through the view model's bubble helper, the
 * counterpart of the audio-only popup tap that shows it.
 */
package com.mibevo.neomobile.features.direct_call.incoming_call;

import com.mibevo.neomobile.view.bubble.InfoBubble;

/** The bubble was closed with a tap. */
final class InfoBubbleClickListener implements InfoBubble.Listener {

    private final IncomingCallFragment fragment;

    InfoBubbleClickListener(IncomingCallFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClosed() {
        fragment.viewModel.infoBubbleHelper.hideBubble();
    }
}
