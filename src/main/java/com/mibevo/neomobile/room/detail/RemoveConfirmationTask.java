/*
 * Builds and shows, when run, the confirmation dialog for removing the room PIN on the fragment's
 * activity. The dialog is stored in the fragment's confirmationDialog, where connection updates
 * toggle its Remove button and hideDeletePasswordConfirmationDialog() dismisses it. Its Remove and
 * Cancel buttons report to the fragment's listener.
 */
package com.mibevo.neomobile.room.detail;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.ribbon.smartoffice.collaboration.R;
import com.mibevo.neomobile.util.Logger;

final class RemoveConfirmationTask implements Runnable {
    final EditRoomPinDialogFragment fragment;

    RemoveConfirmationTask(EditRoomPinDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        // Storing the dialog on the fragment is what lets onPause() dismiss it and connection
        // changes enable or disable its Remove button.
        fragment.confirmationDialog = (new AlertDialog.Builder(fragment.getActivity())
                .setMessage(R.string.CALLINITIATION__notification_heading_removeAccessCode)
                .setPositiveButton(R.string.GENERIC__remove, new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        Logger.debug("EditRoomPinDialogFragment",
                                "Edit/set pin: Creating a new MibevoRoom object or retrieving from cache to call set pin...");
                        // Both buttons keep the builder's default dismissal, so the confirmation
                        // closes after the listener is told, while confirmationDialog still refers
                        // to it until hideDeletePasswordConfirmationDialog() clears it.
                        fragment.listener.onRemovePinConfirmed();
                    }
                })
                .setNegativeButton(R.string.GENERIC__cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        Logger.debug("EditRoomPinDialogFragment", "Confirmation dialog : Cancel clicked");
                        fragment.listener.onRemovePinCancelled();
                    }
                })
                .create());
        fragment.confirmationDialog.show();
    }
}
