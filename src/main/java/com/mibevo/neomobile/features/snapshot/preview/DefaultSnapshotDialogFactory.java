/*
 * Builds each snapshot dialog with AlertDialog.Builder on the given activity and shows it at once,
 * returning the showing dialog. Each button click is forwarded to a Listener with the dialog,
 * dropping the button index. Because setCancelable(false) is set, back presses and outside touches
 * leave the dialog open.
 */
package com.mibevo.neomobile.features.snapshot.preview;

import android.app.Activity;
import android.support.v7.app.AlertDialog;

import com.ribbon.smartoffice.collaboration.R;

/** Shows the snapshot dialogs over an activity; none can be cancelled but by its buttons. */
public class DefaultSnapshotDialogFactory implements SnapshotDialogFactory {

    private final Activity activity;

    public DefaultSnapshotDialogFactory(Activity activity) {
        this.activity = activity;
    }

    @Override
    public AlertDialog create(int titleId, int messageId, int positiveId, int negativeId, Listener positive,
                              Listener negative) {
        // Title, message and button labels are string resource ids. AlertDialog dismisses itself
        // after either button's listener runs.
        return new AlertDialog.Builder(activity)
                .setTitle(titleId)
                .setMessage(messageId)
                .setPositiveButton(positiveId, (dialog, which) -> positive.onClick(dialog))
                .setNegativeButton(negativeId, (dialog, which) -> negative.onClick(dialog))
                .setCancelable(false)
                .show();
    }

    @Override
    public AlertDialog createError(Listener negative) {
        // No title is set here: only the generic error message and a single OK button that calls
        // negative.
        return new AlertDialog.Builder(activity)
                .setMessage(R.string.ERRORS__error)
                .setNegativeButton(R.string.GENERIC__ok, (dialog, which) -> negative.onClick(dialog))
                .setCancelable(false)
                .show();
    }
}
