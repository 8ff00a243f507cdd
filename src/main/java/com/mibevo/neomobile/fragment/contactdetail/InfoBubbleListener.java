/*
 * Forwards the InfoBubble's closed event to ContactDetailFragment.onInfoBubbleClosed, with no
 * other handling.
 */
package com.mibevo.neomobile.fragment.contactdetail;

import com.mibevo.neomobile.view.bubble.InfoBubble;

final class InfoBubbleListener implements InfoBubble.Listener {

    private final ContactDetailFragment fragment;

    InfoBubbleListener(ContactDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClosed() {
        fragment.onInfoBubbleClosed();
    }
}
