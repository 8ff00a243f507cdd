/*
 * Routes a tap on the connection banner to the fragment's banner dialog.
 */
package com.mibevo.neomobile.conference_ui.in_call;

import android.view.View;

/** A tap on the offline banner explains it in a dialog. */
final class ConnectionBannerClickListener implements View.OnClickListener {

    private final ConferenceFragment fragment;

    ConnectionBannerClickListener(ConferenceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        // The tapped view is not used; any tap opens the same dialog.
        fragment.showConnectionBannerDialog();
    }
}
