/*
 * Reports the close to the presenter, reading fragment.presenter when it fires, instead of hiding
 * the bubble itself.
 */
package com.mibevo.neomobile.feature_dial_out.dialout_view;

import com.mibevo.neomobile.view.bubble.InfoBubble;

/** The info bubble was tapped away: the presenter's bubble is hidden. */
final class InfoBubbleActionListener implements InfoBubble.Listener {

    private final DialOutFragment fragment;

    InfoBubbleActionListener(DialOutFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClosed() {
        fragment.presenter.hideInfoBubble();
    }
}
