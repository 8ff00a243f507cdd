/*
 * Maps each view model state hint to the participant message group. Three hints make the group
 * visible with a pair of text lines, and every other hint hides it. The fragment owns the views,
 * and this observer writes its package-visible fields directly.
 */
package com.mibevo.neomobile.conference_ui.in_call;

import android.arch.lifecycle.Observer;
import android.view.View;

import com.ribbon.smartoffice.collaboration.R;
import com.mibevo.neomobile.util.Logger;

final class ConferenceStateObserver implements Observer<ConferenceViewModel.StateHint> {

    private final ConferenceFragment fragment;

    ConferenceStateObserver(ConferenceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onChanged(ConferenceViewModel.StateHint state) {

        Logger.log("ConferenceFragment", "onUpdateConferenceStateHint event");
        Logger.log("ConferenceFragment", "updateConferenceStateHint, state[" + state + "]");
        
        // SINGLE and SINGLE_AUDIO_ONLY share the first line and differ only in the second;
        // MULTIPLE_AUDIO_ONLY sets both lines to its own text.
        switch (state) {
            case SINGLE:
                fragment.participantMsgGroup.setVisibility(View.VISIBLE);
                fragment.participantMsgLine1.setText(R.string.CONFERENCE__only_person_in_call_line_1);
                fragment.participantMsgLine2.setText(R.string.CONFERENCE__only_person_in_call_line_2);
                break;
            case SINGLE_AUDIO_ONLY:
                fragment.participantMsgGroup.setVisibility(View.VISIBLE);
                fragment.participantMsgLine1.setText(R.string.CONFERENCE__only_person_in_call_line_1);
                fragment.participantMsgLine2.setText(R.string.MESSAGE__guest_voice_content_only_will_be_disabled_hint);
                break;
            case MULTIPLE_AUDIO_ONLY:
                fragment.participantMsgGroup.setVisibility(View.VISIBLE);
                fragment.participantMsgLine1.setText(R.string.PREFERENCES__sub_header_voice_content_only);
                fragment.participantMsgLine2.setText(R.string.MESSAGE__guest_voice_content_only_are_disabled_hint);
                break;
            // INVISIBLE rather than GONE keeps the group's space in the layout. The old text lines
            // stay set until the next visible hint overwrites them.
            default:
                fragment.participantMsgGroup.setVisibility(View.INVISIBLE);
                break;
        }        
    }
}
