/*
 * Handles the offline dialog's OK button by asking the owning fragment to close the dialog,
 * whatever button index the dialog reports.
 */
package com.mibevo.neomobile.conference_ui.reconnection;

import android.content.DialogInterface;

/** OK closes the offline dialog. */
final class DialogOkListener implements DialogInterface.OnClickListener {

    private final ReconnectionFragment fragment;

    DialogOkListener(ReconnectionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.hideConnectionBannerDialog();
    }
}
