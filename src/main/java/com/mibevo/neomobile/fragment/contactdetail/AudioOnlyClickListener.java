/*
 * Click listener on the audio-only placeholder that forwards the tap to
 * ContactDetailFragment.onAudioOnlyPlaceholderClick, which handles the explanation.
 */
package com.mibevo.neomobile.fragment.contactdetail;

import android.view.View;

/** A tap on the disabled camera switch explains the audio-only state. */
final class AudioOnlyClickListener implements View.OnClickListener {

    private final ContactDetailFragment fragment;

    AudioOnlyClickListener(ContactDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.onAudioOnlyPlaceholderClick();
    }
}
