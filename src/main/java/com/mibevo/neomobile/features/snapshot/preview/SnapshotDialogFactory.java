/*
 * Dialog contract for the snapshot preview flow. create shows a titled two-button dialog from
 * resource ids; createError shows an error with one button. Both return the dialog already
 * showing.
 */
package com.mibevo.neomobile.features.snapshot.preview;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

/** Builds and shows the snapshot feature's dialogs. */
public interface SnapshotDialogFactory {

    /** Hears a button of a dialog. */
    interface Listener {
        /**
         * Receives the dialog whose button was pressed, so the handler can act on it.
         */
        void onClick(DialogInterface dialog);
    }

    AlertDialog create(int titleId, int messageId, int positiveId, int negativeId, Listener positive,
                       Listener negative);

    AlertDialog createError(Listener negative);
}
