/*
 * Maps the visibility value to the fragment's show or hard-hide of the jump bar.
 */
package com.mibevo.neomobile.conference_ui.in_call;

import android.arch.lifecycle.Observer;

/** Shows or hides the jump bar. */
final class JumpBarVisibilityObserver implements Observer<Boolean> {

    private final ConferenceFragment fragment;

    JumpBarVisibilityObserver(ConferenceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onChanged(Boolean value) {
        // The value is unboxed here, so null must never be set on jumpBarVisibility. false uses
        // the hard hide, not the timed soft hide.
        if (value) {
            fragment.showJumpBar();
        } else {
            fragment.hardHideJumpBar();
        }
    }
}
