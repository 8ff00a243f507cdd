/*
 * Hides the bubble directly on the fragment, without going through the presenter, when the bubble
 * reports that it closed.
 */
package com.mibevo.neomobile.feature_dial_out.endpointdetails.view;

import com.mibevo.neomobile.view.bubble.InfoBubble;

/** The info bubble was tapped away. */
final class BubbleDismissListener implements InfoBubble.Listener {

    private final EndpointDetailsFragment fragment;

    BubbleDismissListener(EndpointDetailsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClosed() {
        fragment.hideInfoBubble();
    }
}
