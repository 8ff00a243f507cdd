package com.mibevo.neomobile.room.detail;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.ribbon.smartoffice.collaboration.R;
import com.mibevo.neomobile.MibevoApplication;
import com.mibevo.neomobile.features.network.NetworkMonitor;
import com.mibevo.neomobile.util.Logger;

import javax.inject.Inject;

/**
 * Confirmation dialog for deleting a room. Only the delete button depends on the network: it is
 * enabled while NetworkMonitor reports a connection and disabled otherwise.
 */
public final class DeleteRoomDialogFragment extends DialogFragment {
    @Inject
    NetworkMonitor connectionManager;
    /**
     * Both listeners are handed to the builder in onCreateDialog(Bundle), so they must be assigned before the
     * dialog is built. Assigning them later does not reach the buttons.
     */
    DialogInterface.OnClickListener positiveListener;
    DialogInterface.OnClickListener negativeListener;

    private Button positiveButton;
    private io.reactivex.disposables.Disposable connectionSubscription;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        Logger.debug("DeleteRoomDialogFragment", "onCreate");
        super.onCreate(savedInstanceState);
        // Injection sets connectionManager, which onStart() needs for both the subscription and the
        // initial isConnected() check.
        MibevoApplication.getComponent().inject(this);
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        Logger.debug("DeleteRoomDialogFragment", ">> onCreateDialog");

        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());

        final LayoutInflater inflater = getActivity().getLayoutInflater();
        final View rootView = inflater.inflate(R.layout.dialog_delete_room, null);

        dialogBuilder.setView(rootView)
                .setPositiveButton(R.string.DELETEROOM__button_title, positiveListener)
                .setNegativeButton(R.string.GENERIC__cancel, negativeListener);

        return dialogBuilder.create();
    }

    @Override
    public final void onStart() {
        Logger.debug("DeleteRoomDialogFragment", ">> onStart");
        super.onStart();
        Logger.debug("DeleteRoomDialogFragment", "registerConnectionListener");
        connectionSubscription = connectionManager.connectionChanges()
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new DeleteRoomConnectionConsumer(this));

        Logger.debug("DeleteRoomDialogFragment", "initDialogButtons");
        final AlertDialog dialog = (AlertDialog) getDialog();
        Logger.debug("DeleteRoomDialogFragment", "onStart, dialog[" + dialog + "]");
        // The buttons are looked up here, after super.onStart(), instead of when the dialog is built.
        if (dialog != null) {
            positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
            positiveButton.setTextColor(getResources().getColor(R.color.colorRoomDetailDialogsRemoveEnabled));

            final Button button = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
            button.setTextColor(getResources().getColor(R.color.colorRoomDetailDialogsCancel));
        }

        // Sets the starting enabled state from the current connection instead of waiting for the
        // first change event.
        updateViewsDueToInternetConnection(connectionManager.isConnected());

        Logger.debug("DeleteRoomDialogFragment", "<< onStart");
    }

    @Override
    public final void onStop() {
        Logger.debug("DeleteRoomDialogFragment", "onStop");
        super.onStop();

        Logger.debug("DeleteRoomDialogFragment", "unregisterConnectionListener");
        // This relies on onStart() having set the subscription. Nulling it lets the next onStart() start a
        // fresh one.
        connectionSubscription.dispose();
        connectionSubscription = null;
    }

    /**
     * @param hasNetworkConnection if the dialog should enable or disable the buttons because of Internet connection
     */
    final void updateViewsDueToInternetConnection(final boolean hasNetworkConnection) {
        Logger.debug("DeleteRoomDialogFragment", "updateViewsDueToInternetConnection");
        if (hasNetworkConnection) {
            positiveButton.setEnabled(true);
        } else {
            positiveButton.setEnabled(false);
        }
    }
}
