/*
 * Shows a text message in the participant message lines, hiding the group when the value is null.
 */
package com.mibevo.neomobile.conference_ui.in_call;

import android.arch.lifecycle.Observer;
import android.view.View;

/** Shows a message about the participants in the message lines; null hides it. */
final class ParticipantMessageObserver implements Observer<String> {

    private final ConferenceFragment fragment;

    ParticipantMessageObserver(ConferenceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onChanged(String value) {
        // INVISIBLE rather than GONE keeps the group's layout space while hidden.
        fragment.participantMsgGroup.setVisibility(value == null ? View.INVISIBLE : View.VISIBLE);
        fragment.participantMsgLine1.setText(value);
        // The second line is always cleared, so only one line of text is ever shown from here.
        fragment.participantMsgLine2.setText(null);
    }
}
