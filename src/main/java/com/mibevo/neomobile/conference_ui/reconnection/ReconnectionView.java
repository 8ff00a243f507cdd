/*
 * The calls the banner manager and the banner listeners make on the reconnection screen.
 */
package com.mibevo.neomobile.conference_ui.reconnection;

/** The reconnection screen's connection banner. */
interface ReconnectionView {

    void onConnectivityChanged(boolean isConnected);

    void showConnectionBanner();

    void hideConnectionBanner();

    void showConnectionBannerDialog();

    void hideConnectionBannerDialog();
}
