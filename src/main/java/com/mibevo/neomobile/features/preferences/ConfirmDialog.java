/*
 * A dialog fragment that shows a title and a message, given as string resource ids, with a single
 * OK button that dismisses it. The ids travel in the fragment arguments, and the positive button
 * is recolored once the dialog is showing.
 */
package com.mibevo.neomobile.features.preferences;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.Button;

import com.ribbon.smartoffice.collaboration.R;

public final class ConfirmDialog extends DialogFragment {

    /**
     * Argument keys, written by newInstance and read in onCreateDialog.
     */
    private static final String TITLE_KEY = "TITLE_KEY";
    private static final String MESSAGE_KEY = "MESSAGE_KEY";

    private Button positiveButton;

    /**
     * Storing the ids in the arguments lets them survive fragment recreation. onCreateDialog reads
     * them from there, so instances should come from this factory.
     */
    public static ConfirmDialog newInstance(int titleResId, int messageResId) {
        Bundle args = new Bundle();
        args.putInt(TITLE_KEY, titleResId);
        args.putInt(MESSAGE_KEY, messageResId);
        final ConfirmDialog fragment = new ConfirmDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),
                R.style.GenericInfoDialogStyle);
        builder.setTitle(getArguments().getInt(TITLE_KEY))
                .setMessage(getArguments().getInt(MESSAGE_KEY))
                .setCancelable(false)
                .setPositiveButton(R.string.GENERIC__ok, (dialog, which) -> {
                    dismissDialog(dialog);
                });
        return builder.create();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Buttons only exist once the dialog has been shown, so the color is set here rather than
        // in onCreateDialog. getDialog can be null, and then nothing is recolored.
        AlertDialog ad = (AlertDialog) getDialog();
        if (ad != null) {
            positiveButton = ad.getButton(Dialog.BUTTON_POSITIVE);
            positiveButton.setTextColor(getResources().getColor(R.color.colorDialogDismissGeneric));
        }
    }

    static final void dismissDialog(DialogInterface dialog) {
        dialog.dismiss();
    }
}
