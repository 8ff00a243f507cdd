/*
 * A runnable that, when run, asks the fragment to soft-hide the jump bar.
 */
package com.mibevo.neomobile.conference_ui.in_call;

/** Hides the jump bar when its timer runs out. */
final class SoftHideRunnable implements Runnable {

    private final ConferenceFragment fragment;

    SoftHideRunnable(ConferenceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // Soft hide, as opposed to the hard hide used by the visibility observer.
        fragment.softHideJumpBar();
    }
}
