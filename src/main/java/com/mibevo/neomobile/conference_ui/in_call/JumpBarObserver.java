/*
 * Hands each new item list to the fragment's jump bar widget to draw.
 */
package com.mibevo.neomobile.conference_ui.in_call;

import android.arch.lifecycle.Observer;

import com.mibevo.neomobile.conference_ui.in_call.jump_bar.JumpBarItem;

import java.util.List;

/** Shows the jump bar's items in their states. */
final class JumpBarObserver implements Observer<List<JumpBarItem>> {

    private final ConferenceFragment fragment;

    JumpBarObserver(ConferenceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onChanged(List<JumpBarItem> value) {
        // The list is passed by reference as published; the fragment's jumpBar must already exist
        // when this fires.
        fragment.jumpBar.setItems(value);
    }
}
