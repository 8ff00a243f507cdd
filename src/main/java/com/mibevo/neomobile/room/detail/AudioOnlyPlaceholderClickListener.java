/*
 * Forwards a tap on the audio-only placeholder to the fragment's presenter, which answers with an
 * info bubble about the voice-only setting.
 */
package com.mibevo.neomobile.room.detail;

import android.view.View;

final class AudioOnlyPlaceholderClickListener implements View.OnClickListener {

    private final RoomDetailFragment fragment;

    AudioOnlyPlaceholderClickListener(RoomDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.presenter.onAudioOnlyPlaceholderClicked();
    }
}
