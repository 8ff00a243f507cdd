/*
 * Bridges the bubble's closed event to the room detail fragment, which hides the bubble; the
 * listener keeps the fragment referenced while it lives.
 */
package com.mibevo.neomobile.room.detail;

import com.mibevo.neomobile.view.bubble.InfoBubble;

/** A tap on the info bubble closes it. */
final class InfoBubbleClickListener implements InfoBubble.Listener {

    private final RoomDetailFragment fragment;

    InfoBubbleClickListener(RoomDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClosed() {
        fragment.hideInfoBubble();
    }
}
