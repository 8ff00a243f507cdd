/*
 * Turns each loudest-participant name into a two-colour label on the fragment: the localized
 * prefix and colon in one colour, the name in another.
 */
package com.mibevo.neomobile.conference_ui.in_call;

import android.arch.lifecycle.Observer;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

import com.ribbon.smartoffice.collaboration.R;
import com.mibevo.neomobile.util.Logger;

final class LoudestSpeakerObserver implements Observer<String> {

    private final ConferenceFragment fragment;

    LoudestSpeakerObserver(ConferenceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onChanged(String name) {
        Logger.log("ConferenceFragment", "loudestSpeakerParticipantLiveData, name = " + name);

        // A null name becomes empty, so the label reads as the prefix, a colon and a space, and
        // the name span below has zero length.
        if (name == null) {
            name = "";
        }
        setLoudestSpeakerText(name);
    }

    private void setLoudestSpeakerText(String speakerName) {
        Logger.log("ConferenceFragment", "setLoudestSpeakerText");

        final String defPrefix = fragment.getString(R.string.INCALL__loudest_speaker_panel_prefix);
        final String fullLabelStr = String.format("%s: %s", defPrefix, speakerName);

        final Spannable spannableTitle = new SpannableString(fullLabelStr);

        spannableTitle.setSpan(
                new ForegroundColorSpan(fragment.loudestSpeakerColor),
                0,
                defPrefix.length() + 1,  // +1 for the colon
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // The name is the tail of the formatted string, so its span is measured back from the end.
        // With an 8-character prefix and the name "Ann", the label has 13 characters: the first
        // span covers 0 to 9, the name span covers 10 to 13, and the space at 9 takes neither
        // colour.
        spannableTitle.setSpan(
                new ForegroundColorSpan(fragment.loudestSpeakerNameColor),
                fullLabelStr.length() - speakerName.length(),
                fullLabelStr.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        fragment.loudestSpeakerLabel.setText(spannableTitle);
    }
}
