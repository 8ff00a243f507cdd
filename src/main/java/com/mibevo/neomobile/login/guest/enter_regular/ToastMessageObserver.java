/*
 * Keeps at most one info bubble on screen, anchored to the switch inside the content container.
 */
package com.mibevo.neomobile.login.guest.enter_regular;

import android.arch.lifecycle.Observer;

import com.mibevo.neomobile.view.bubble.InfoBubble;
import com.mibevo.neomobile.view.bubble.InfoBubbleMessage;

/** Shows the hint next to the voice and content only switch; null hides it. */
final class ToastMessageObserver implements Observer<InfoBubbleMessage> {

    private final GuestEnterRegularFragment fragment;

    ToastMessageObserver(GuestEnterRegularFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onChanged(InfoBubbleMessage value) {
        // Any current bubble is hidden and cleared first, so a new message replaces the old one
        // instead of stacking.
        if (fragment.infoBubble != null) {
            fragment.infoBubble.hide();
            fragment.infoBubble = null;
        }
        if (value != null) {
            // messageId is resolved to text with getString before the bubble is built and shown.
            fragment.infoBubble = InfoBubble.builder(fragment.getActivity(), fragment.contentContainer,
                    fragment.voiceContentOnlySwitch, fragment.getString(value.messageId)).build();
            fragment.infoBubble.show();
        }
    }
}
