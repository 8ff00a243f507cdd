package com.mibevo.neomobile.room.detail;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ribbon.smartoffice.collaboration.R;
import com.mibevo.neomobile.MibevoApplication;
import com.mibevo.neomobile.features.network.NetworkMonitor;
import com.mibevo.neomobile.logging.Logger;

/**
 * Dialog to set, change or remove a room PIN. Save needs a connection and at least minPinLength
 * characters. Remove opens a second confirmation dialog.
 */
public final class EditRoomPinDialogFragment extends android.support.v4.app.e {

    public interface PinDialogListener {
        void onCancel();

        void onSetPin(CharSequence newPin);

        void onRemoveRequested();

        void onSaveRequested();

        void onRemovePinConfirmed();

        void onRemovePinCancelled();
    }

    NetworkMonitor connectionManager;

    /**
     * d() clears every pending callback on this handler when the fragment stops.
     */
    final Handler handler = new Handler();

    PinDialogListener listener;

    /**
     * initialPin, removeEnabled and the length bounds are read when the dialog is built and
     * started, so they must be set before it is shown.
     */
    CharSequence initialPin;
    boolean removeEnabled;

    /**
     * With min 4 and max 8, the message shows both numbers, the filter drops a ninth character,
     * and three characters keep Save disabled.
     */
    int minPinLength;
    int maxPinLength;

    /**
     * Non-null only while the remove confirmation is showing; connectivity updates toggle its
     * positive button.
     */
    android.support.v7.app.b_2 confirmationDialog;

    private View dialogView;
    private EditText pinEditText;

    Button positiveButton;

    private Button removeButton;
    private io.reactivex.b.b_2 connectionSubscription;

    @Override
    public final void a(Bundle savedInstanceState) {
        Logger.debug("EditRoomPinDialogFragment", "onCreate");
        super.a(savedInstanceState);
        MibevoApplication.getAppComponent().inject(this);
    }

    @Override
    public final Dialog d(Bundle savedInstanceState) {
        Logger.info("EditRoomPinDialogFragment", ">> onCreateDialog");

        final android.support.v7.app.b_2.a_2 dialog = new android.support.v7.app.b_2.a_2(m());

        dialogView = m().getLayoutInflater().inflate(R.layout.edit_room_pin_dialog, null);
        TextView roomPinMessage = (TextView) dialogView.findViewById(R.id.room_pin_message);
        if (roomPinMessage != null) {
            roomPinMessage.setText(n().getString(R.string.CALLINITIATION__notification_description_changeAccessCode, minPinLength, maxPinLength));
        }
        // Save gets a null listener here. h() replaces the button's click listener, so the dialog
        // does not close on its own.
        final android.support.v7.app.b_2.a_2 buttonsBuilder = dialog.a(dialogView)
                .a(R.string.GENERIC__action_save, null);

        // No action to be taken on pressing neutral button as it gets overridden in initDialogButtons()
        buttonsBuilder.a.o = buttonsBuilder.a.a.getText(R.string.GENERIC__remove);
        buttonsBuilder.a.q = null;

        // Cancel keeps the default handling, so the dialog closes and the listener must be set by
        // then.
        buttonsBuilder.b(R.string.GENERIC__cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Logger.info("EditRoomPinDialogFragment", "onClick, NegativeButton");
                        listener.onCancel();
                    }
                });

        Logger.info("EditRoomPinDialogFragment", "<< onCreateDialog");
        return dialog.b();
    }

    @Override
    public final void h() {
        Logger.debug("EditRoomPinDialogFragment", ">> onStart");
        super.h();
        Logger.debug("EditRoomPinDialogFragment", "registerConnectionListener");
        connectionSubscription = connectionManager.connectionChanges()
                .a(io.reactivex.a.b.a_2.a())
                .d(new EditRoomPinConnectionConsumer(this));

        Logger.debug("EditRoomPinDialogFragment", ">> initDialogButtons");
        final android.support.v7.app.b_2 dialog = (android.support.v7.app.b_2) f;
        if (dialog != null) {
            positiveButton = dialog.a(DialogInterface.BUTTON_POSITIVE);
            positiveButton.setTextColor(android.support.v4.content.a_2.b(l(), R.color.access_code_dialog_positive_btn_selector));

            pinEditText = (EditText) dialogView.findViewById(R.id.room_pin_password);
            // The text is set before the length filter is added, so an initialPin longer than
            // maxPinLength is not cut here.
            pinEditText.setText(initialPin);

            InputFilter[] filterArray = new InputFilter[1];
            filterArray[0] = new InputFilter.LengthFilter(maxPinLength);
            pinEditText.setFilters(filterArray);
            pinEditText.addTextChangedListener(new PinTextWatcher(this));

            positiveButton.setEnabled(isPinLengthValid());
            positiveButton.setOnClickListener(new SavePinClickListener(this));

            positiveButton.setEnabled(isPinLengthValid());

            // Remove's click listener is also replaced, so clicking it leaves this dialog open.
            removeButton = dialog.a(DialogInterface.BUTTON_NEUTRAL);
            removeButton.setTextColor(android.support.v4.content.a_2.b(l(), R.color.access_code_dialog_neutral_btn_selector));
            removeButton.setEnabled(removeEnabled);
            removeButton.setOnClickListener(new RemovePinClickListener(this));

            final Button button = dialog.a(DialogInterface.BUTTON_NEGATIVE);
            button.setTextColor(n().getColor(R.color.colorRoomDetailDialogsCancel));
        }
        Logger.debug("EditRoomPinDialogFragment", "<< initDialogButtons");

        // This runs last so that being offline overrides the states just applied.
        updateViewsDueToInternetConnection(connectionManager.isConnected());

        Logger.debug("EditRoomPinDialogFragment", "<< onStart");
    }

    /**
     * This also checks the connection, so Save stays disabled offline even with a long enough PIN.
     * With min 4: "123" gives false, and "1234" gives true only when connected.
     */
    final boolean isPinLengthValid() {
        return connectionManager.isConnected() && pinEditText.getText().length() >= minPinLength;
    }

    public final void hideDeletePasswordConfirmationDialog() {
        Logger.debug("EditRoomPinDialogFragment", "hideDeletePasswordConfirmationDialog");
        if (confirmationDialog != null) {
            confirmationDialog.dismiss();
            confirmationDialog = null;
        }
    }

    @Override
    public final void c() {
        Logger.debug("EditRoomPinDialogFragment", "onPause");
        super.c();
        // The confirmation is dismissed on every pause.
        hideDeletePasswordConfirmationDialog();
    }

    @Override
    public final void d() {
        Logger.debug("EditRoomPinDialogFragment", "onStop");
        super.d();
        // Drops pending posts before the fragment stops.
        handler.removeCallbacksAndMessages(null);

        Logger.debug("EditRoomPinDialogFragment", "unregisterConnectionListener");
        connectionSubscription.a();
        connectionSubscription = null;
    }

    /**
     * @param hasNetworkConnection if the dialog should enable or disable the buttons because of Internet connection
     */
    final void updateViewsDueToInternetConnection(final boolean hasNetworkConnection) {
        Logger.debug("EditRoomPinDialogFragment", "updateViewsDueToInternetConnection");
        if (hasNetworkConnection) {
            Logger.debug("EditRoomPinDialogFragment", "enableButtons");
            positiveButton.setEnabled(isPinLengthValid());
            removeButton.setEnabled(removeEnabled);

            if (confirmationDialog != null) {
                // -1 is DialogInterface.BUTTON_POSITIVE, the confirmation's Remove button.
                confirmationDialog.a(-1).setEnabled(true);
            }
        } else {
            Logger.debug("EditRoomPinDialogFragment", "disableButtons");
            positiveButton.setEnabled(false);
            removeButton.setEnabled(false);

            if (confirmationDialog != null) {
                confirmationDialog.a(-1).setEnabled(false);
            }
        }
    }
}
