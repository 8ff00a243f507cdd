/*
 * Declares what the in-call overlay must do as connectivity changes and the banner dialog opens.
 */
package com.mibevo.neomobile.conference_ui.in_call;

/** The in-call overlay's connection banner. */
interface ConferenceView {

    void onConnectivityChanged(boolean enable);

    void showConnectionBanner();

    void hideConnectionBanner();

    void showConnectionBannerDialog();

    void hideConnectionBannerDialog();
}
