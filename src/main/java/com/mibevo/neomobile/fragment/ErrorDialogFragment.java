/*
 * Shows a non-cancelable connection-lost dialog whose retry button follows the app's online state.
 * createArguments fills a bundle with fixed string resources and an Intent, and onCreateDialog
 * reads them into the layout and buttons. onStart colors the buttons and subscribes to status
 * updates that enable retry only while online, and onStop disposes that subscription. Retry hands
 * the stored Intent to a PositiveButtonCallback found on the target fragment or, failing that, the
 * hosting activity; dismiss closes the dialog.
 */
package com.mibevo.neomobile.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ribbon.smartoffice.collaboration.R;
import com.mibevo.neomobile.storage.provider.AppSettings;
import com.mibevo.neomobile.storage.provider.ServiceLocator;
import com.mibevo.neomobile.util.Logger;

import java.io.Serializable;

public final class ErrorDialogFragment extends DialogFragment {

    private static String ARG_TITLE_RES = "BUNDLE_TITLE_RES";
    private static String ARG_MESSAGE_RES = "BUNDLE_MESSAGE_RES";
    private static String ARG_POS_BUTTON_RES = "BUNDLE_POSITIVE_BUTTON_RES";
    private static String ARG_NEG_BUTTON_RES = "BUNDLE_NEGATIVE_BUTTON_RES";
    private static String ARG_DATA = "BUNDLE_DATA";
    private int titleRes;
    private int messageRes;
    private int posButtonRes;
    private int negButtonRes;
    /**
     * The Intent passed back unchanged to the callback on retry. It is null if the arguments hold
     * none.
     */
    Intent data;
    private TextView titleView;
    private TextView messageView;
    /**
     * Subscribed in onStart, then disposed and cleared in onStop.
     */
    private io.reactivex.disposables.Disposable subscription;
    Button posButton;

    @Override
    public final void show(FragmentManager manager, String tag) {
        // Adds the fragment in its own transaction with commitAllowingStateLoss, so showing does
        // not throw when the activity state is already saved.
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, tag);
        ft.commitAllowingStateLoss();
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        Logger.info("ErrorDialogFragment", ">> onCreateDialog, fragment[" + this + "]");

        Bundle args = getArguments();
        // Each resource id comes from createArguments; a missing key reads as 0.
        titleRes = args.getInt(ARG_TITLE_RES);
        messageRes = args.getInt(ARG_MESSAGE_RES);
        posButtonRes = args.getInt(ARG_POS_BUTTON_RES);
        negButtonRes = args.getInt(ARG_NEG_BUTTON_RES);
        data = args.getParcelable(ARG_DATA);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = getActivity().getLayoutInflater().inflate(R.layout.error_dialog_fragment_layout, null);
        this.titleView = view.findViewById(R.id.retained_dialog_title);
        this.messageView = view.findViewById(R.id.retained_dialog_message);

        Logger.info("ErrorDialogFragment", "fillBuilder");
        // The button listeners are field initializers, so they already exist when this runs during
        // the dialog's creation.
        builder.setView(view).setPositiveButton(posButtonRes, posButtonListener).setNegativeButton(negButtonRes, negButtonListener).setCancelable(false);
        titleView.setText(titleRes);
        messageView.setText(messageRes);

        Logger.info("ErrorDialogFragment", "<< onCreateDialog, view[" + view + "]");

        return builder.create();
    }

    public interface PositiveButtonCallback extends Serializable {
        void onPositiveButtonClicked(Intent intent);
    }

    final PositiveButtonCallback getParentCallback() {
        try {
            // A null activity casts to null without an exception, so a detached fragment yields
            // null. A host that does not implement the interface raises ClassCastException, which
            // also yields null.
            return (PositiveButtonCallback) getActivity();
        } catch (ClassCastException ex) {
            Logger.info("ErrorDialogFragment", "getCallback, ex[" + ex.getMessage() + "]");
            return null;
        } catch (NullPointerException ex) {
            Logger.info("ErrorDialogFragment", "getCallback, ex[" + ex.getMessage() + "]");
            return null;
        }
    }

    final PositiveButtonCallback getTargetCallback() {
        try {
            // Works like getParentCallback, but for the target fragment set through
            // setTargetFragment.
            return (PositiveButtonCallback) getTargetFragment();
        } catch (ClassCastException ex) {
            Logger.info("ErrorDialogFragment", "getCallback, ex[" + ex.getMessage() + "]");
            return null;
        } catch (NullPointerException ex) {
            Logger.info("ErrorDialogFragment", "getCallback, ex[" + ex.getMessage() + "]");
            return null;
        }
    }

    // The target fragment takes precedence over the hosting activity.
    private PositiveButtonCallback getCallback() {
        PositiveButtonCallback callback = getTargetCallback();
        if (callback == null) {
            callback = getParentCallback();
        }
        // With neither a target nor an activity implementing the interface, a retry tap ends in
        // this RuntimeException.
        if (callback == null) {
            throw new RuntimeException("Developer error. The parent of ErrorDialogFragment should implement PositiveButtonCallback");
        }
        return callback;
    }

    @Override
    public final void onStart() {
        Logger.info("ErrorDialogFragment", ">> onStart");

        super.onStart();
        // getDialog() is null when the fragment is not shown as a dialog, and then no buttons are
        // styled and no subscription is made.
        final AlertDialog dialog = (AlertDialog) getDialog();
        if (dialog != null) {
            posButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
            posButton.setTextColor(getResources().getColorStateList(R.color.error_dialog_positive_button_color));
            // Retry is disabled while offline, and the subscription below recomputes this on each
            // status update.
            posButton.setEnabled(!isOffline());
            Logger.info("ErrorDialogFragment", posButton.isEnabled() + " isEnabled");

            Button button = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
            button.setTextColor(getResources().getColor(R.color.colorRoomDetailDialogsCancel));

            subscription = ServiceLocator.getInstance().getStatusUpdates()
                    .subscribeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(status -> posButton.setEnabled(!isOffline()));
            // Repeats the builder's setting on the dialog itself, and also stops taps outside from
            // closing it.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
        }
        Logger.info("ErrorDialogFragment", "<< onStart");
    }

    static boolean isOffline() {
        return AppSettings.getInstance().isOffline();
    }

    @Override
    public final void onStop() {
        super.onStop();
        subscription.dispose();
        subscription = null;
    }

    /**
     * Looks up the callback on each tap, so a target or activity set after creation is still used.
     */
    private DialogInterface.OnClickListener posButtonListener = (dialog, which) -> {
        PositiveButtonCallback target = getCallback();
        target.onPositiveButtonClicked(data);
    };

    private DialogInterface.OnClickListener negButtonListener = (dialog, which) -> {
        ErrorDialogFragment.this.dismiss();
    };

    public static Bundle createArguments(Intent data) {
        Bundle arguments = new Bundle();
        // Every dialog built from these arguments shows the same connection-lost texts; only the
        // Intent varies.
        arguments.putInt(ARG_TITLE_RES, R.string.ERRORS__unable_to_establish_connection);
        arguments.putInt(ARG_MESSAGE_RES, R.string.ERRORS__connection_lost);
        arguments.putInt(ARG_NEG_BUTTON_RES, R.string.GENERIC__dismiss);
        arguments.putInt(ARG_POS_BUTTON_RES, R.string.ROOMDETAIL__reconnect_failed_try_again);
        arguments.putParcelable(ARG_DATA, data);

        return arguments;
    }

}
