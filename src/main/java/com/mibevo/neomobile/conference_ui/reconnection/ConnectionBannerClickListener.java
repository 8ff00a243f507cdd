/*
 * Forwards taps on the offline banner to the fragment that owns it, which opens the explanation
 * dialog; the listener keeps no state of its own.
 */
package com.mibevo.neomobile.conference_ui.reconnection;

import android.view.View;

/** A tap on the offline banner explains it in a dialog. */
final class ConnectionBannerClickListener implements View.OnClickListener {

    private final ReconnectionFragment fragment;

    ConnectionBannerClickListener(ReconnectionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.showConnectionBannerDialog();
    }
}
