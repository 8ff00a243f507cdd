/*
 * Unlike the dial-out screen's placeholder listener, it shows the bubble straight on the fragment
 * without going through the presenter, using two fixed string resources as its messages.
 */
package com.mibevo.neomobile.feature_dial_out.endpointdetails.view;

import android.view.View;

import com.mibevo.neomobile.view.bubble.InfoBubbleMessage;
import com.ribbon.smartoffice.collaboration.R;

/** A tap on the disabled camera switch's placeholder shows why it is off. */
final class AudioOnlyPopupClickListener implements View.OnClickListener {

    private final EndpointDetailsFragment fragment;

    AudioOnlyPopupClickListener(EndpointDetailsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.showInfoBubble(new InfoBubbleMessage(R.string.MESSAGE__voice_content_only_enabled,
                R.string.MESSAGE__go_to_prefs_to_change_it));
    }
}
