/*
 * Shows an alert dialog where the user edits a room PIN, with Save, Remove and Cancel buttons
 * whose outcomes go to a PinDialogListener. onCreateDialog builds the dialog and its message from
 * minPinLength and maxPinLength. After super.onStart(), onStart looks up the buttons, fills and
 * watches the PIN field, and installs its own click listeners on Save and Remove. While the
 * fragment is started, a connection subscription drives updateViewsDueToInternetConnection, which
 * keeps Save, Remove and any open removal confirmation usable only when connected; onStop ends the
 * subscription and clears the handler. The listener, initialPin, removeEnabled and both length
 * limits are read when the dialog is built or started, so they must be set before then.
 */
package com.mibevo.neomobile.room.detail;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.InputFilter;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ribbon.smartoffice.collaboration.R;
import com.mibevo.neomobile.MibevoApplication;
import com.mibevo.neomobile.features.network.NetworkMonitor;
import com.mibevo.neomobile.util.Logger;

import javax.inject.Inject;

public final class EditRoomPinDialogFragment extends DialogFragment {

    /**
     * onCancel is called by the Cancel button, and the two remove-confirmation outcomes come from
     * the confirmation dialog that RemoveConfirmationTask builds.
     */
    public interface PinDialogListener {
        void onCancel();

        void onSetPin(CharSequence newPin);

        void onRemoveRequested();

        void onSaveRequested();

        void onRemovePinConfirmed();

        void onRemovePinCancelled();
    }

    @Inject
    NetworkMonitor connectionManager;

    /**
     * onStop() clears every pending callback on this handler when the fragment stops.
     */
    final Handler handler = new Handler();

    /**
     * Must be set before the user presses a button, because the Cancel handler and the
     * confirmation dialog call it without a null check.
     */
    PinDialogListener listener;

    /**
     * Written into the PIN field only the first time onStart() sees a given dialog view, so later
     * changes to this field do not reach a field that is already filled.
     */
    CharSequence initialPin;
    /**
     * Starting state of the Remove button; onStart() and each connected update restore it, while
     * going offline overrides it with false.
     */
    boolean removeEnabled;

    /**
     * Both limits are formatted into the dialog message. minPinLength gates Save through
     * isPinLengthValid(), and maxPinLength caps input through a LengthFilter; with 4 and 8, typing
     * stops at 8 characters and Save turns on at 4.
     */
    int minPinLength;
    int maxPinLength;

    /**
     * Set by RemoveConfirmationTask while the remove confirmation is showing and null otherwise;
     * hideDeletePasswordConfirmationDialog() dismisses it and clears it.
     */
    AlertDialog confirmationDialog;

    private View dialogView;
    private EditText pinEditText;

    Button positiveButton;

    private Button removeButton;
    private io.reactivex.disposables.Disposable connectionSubscription;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        Logger.debug("EditRoomPinDialogFragment", "onCreate");
        super.onCreate(savedInstanceState);
        MibevoApplication.getComponent().inject(this);
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        Logger.info("EditRoomPinDialogFragment", ">> onCreateDialog");

        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());

        dialogView = getActivity().getLayoutInflater().inflate(R.layout.edit_room_pin_dialog, null);
        TextView roomPinMessage = (TextView) dialogView.findViewById(R.id.room_pin_message);
        // If the layout has no message view, the min and max lengths are simply not shown.
        if (roomPinMessage != null) {
            roomPinMessage.setText(getResources().getString(R.string.CALLINITIATION__notification_description_changeAccessCode, minPinLength, maxPinLength));
        }
        // Save gets a null listener here. onStart() replaces the button's click listener, so the dialog
        // does not close on its own.
        final AlertDialog.Builder buttonsBuilder = dialogBuilder.setView(dialogView)
                .setPositiveButton(R.string.GENERIC__action_save, null);

        // No action to be taken on pressing neutral button as it gets overridden in onStart()
        buttonsBuilder.setNeutralButton(R.string.GENERIC__remove, null);

        // Cancel keeps a builder listener, so the dialog's default dismissal closes it after
        // onCancel is reported.
        buttonsBuilder.setNegativeButton(R.string.GENERIC__cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Logger.info("EditRoomPinDialogFragment", "onClick, NegativeButton");
                        listener.onCancel();
                    }
                });

        Logger.info("EditRoomPinDialogFragment", "<< onCreateDialog");
        return dialogBuilder.create();
    }

    @Override
    public final void onStart() {
        Logger.debug("EditRoomPinDialogFragment", ">> onStart");
        super.onStart();
        Logger.debug("EditRoomPinDialogFragment", "registerConnectionListener");
        connectionSubscription = connectionManager.connectionChanges()
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new EditRoomPinConnectionConsumer(this));

        Logger.debug("EditRoomPinDialogFragment", ">> initDialogButtons");
        // getDialog() is null when the fragment shows no dialog, and then none of the buttons are
        // set up here.
        final AlertDialog dialog = (AlertDialog) getDialog();
        if (dialog != null) {
            positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
            positiveButton.setTextColor(ContextCompat.getColorStateList(getContext(), R.color.access_code_dialog_positive_btn_selector));

            // The PIN field is filled and watched once per dialog view, so a stop and start keeps
            // what was typed and adds no second watcher.
            EditText pinText = (EditText) dialogView.findViewById(R.id.room_pin_password);
            if (pinText != pinEditText) {
                pinEditText = pinText;
                pinEditText.setText(initialPin);

                InputFilter[] filterArray = new InputFilter[1];
                // Limits both typed and pasted text to maxPinLength characters; with a limit of 6,
                // a seventh character is dropped.
                filterArray[0] = new InputFilter.LengthFilter(maxPinLength);
                pinEditText.setFilters(filterArray);
                pinEditText.addTextChangedListener(new PinTextWatcher(this));
            }

            // Save starts enabled only when the device is connected and the field already holds
            // enough characters; an initialPin of length 3 with a minimum of 4 leaves it off.
            positiveButton.setEnabled(isPinLengthValid());
            // Replacing the button's own listener keeps the dialog open when Save is pressed,
            // because AlertDialog's automatic dismissal runs in that listener.
            positiveButton.setOnClickListener(new SavePinClickListener(this));

            positiveButton.setEnabled(isPinLengthValid());

            removeButton = dialog.getButton(DialogInterface.BUTTON_NEUTRAL);
            removeButton.setTextColor(ContextCompat.getColorStateList(getContext(), R.color.access_code_dialog_neutral_btn_selector));
            removeButton.setEnabled(removeEnabled);
            removeButton.setOnClickListener(new RemovePinClickListener(this));

            final Button button = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
            button.setTextColor(getResources().getColor(R.color.colorRoomDetailDialogsCancel));
        }
        Logger.debug("EditRoomPinDialogFragment", "<< initDialogButtons");

        // Applies the current connection state at once, so the buttons match the network before
        // any change is reported.
        updateViewsDueToInternetConnection(connectionManager.isConnected());

        Logger.debug("EditRoomPinDialogFragment", "<< onStart");
    }

    /**
     * With a minimum of 4 while online, "123" gives false and "1234" gives true; offline, it is
     * always false. pinEditText is set in onStart(), so this must not run before the first start.
     */
    final boolean isPinLengthValid() {
        return connectionManager.isConnected() && pinEditText.getText().length() >= minPinLength;
    }

    /**
     * Does nothing when no confirmation is open. Nulling the field stops later connection updates
     * from touching a dismissed dialog.
     */
    public final void hideDeletePasswordConfirmationDialog() {
        Logger.debug("EditRoomPinDialogFragment", "hideDeletePasswordConfirmationDialog");
        if (confirmationDialog != null) {
            confirmationDialog.dismiss();
            confirmationDialog = null;
        }
    }

    @Override
    public final void onPause() {
        Logger.debug("EditRoomPinDialogFragment", "onPause");
        super.onPause();
        // Closes the remove confirmation on pause, so after a resume none is showing until removal
        // is requested again.
        hideDeletePasswordConfirmationDialog();
    }

    @Override
    public final void onStop() {
        Logger.debug("EditRoomPinDialogFragment", "onStop");
        super.onStop();
        handler.removeCallbacksAndMessages(null);

        Logger.debug("EditRoomPinDialogFragment", "unregisterConnectionListener");
        // Depends on onStart() having created the subscription; clearing the field lets the next
        // onStart() subscribe again.
        connectionSubscription.dispose();
        connectionSubscription = null;
    }

    /**
     * @param hasNetworkConnection if the dialog should enable or disable the buttons because of Internet connection
     */
    final void updateViewsDueToInternetConnection(final boolean hasNetworkConnection) {
        Logger.debug("EditRoomPinDialogFragment", "updateViewsDueToInternetConnection");
        // Going online restores each control by its own rule instead of just enabling it: Save by
        // the PIN length check, Remove by removeEnabled, and the confirmation's Remove button to
        // enabled.
        if (hasNetworkConnection) {
            Logger.debug("EditRoomPinDialogFragment", "enableButtons");
            positiveButton.setEnabled(isPinLengthValid());
            removeButton.setEnabled(removeEnabled);

            if (confirmationDialog != null) {
                confirmationDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
            }
        } else {
            Logger.debug("EditRoomPinDialogFragment", "disableButtons");
            positiveButton.setEnabled(false);
            removeButton.setEnabled(false);

            if (confirmationDialog != null) {
                confirmationDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
            }
        }
    }
}
