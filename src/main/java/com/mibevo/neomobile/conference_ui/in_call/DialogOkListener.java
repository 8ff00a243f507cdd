/*
 * Closes the connection banner dialog through the fragment when its button is pressed.
 */
package com.mibevo.neomobile.conference_ui.in_call;

import android.content.DialogInterface;

/** OK closes the offline dialog. */
final class DialogOkListener implements DialogInterface.OnClickListener {

    private final ConferenceFragment fragment;

    DialogOkListener(ConferenceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // which is ignored, so any button wired to this listener closes the dialog.
        fragment.hideConnectionBannerDialog();
    }
}
