/*
 * Builds an AlertDialog from texts kept in its arguments bundle, so the dialog can be rebuilt when
 * the fragment is recreated. The answer goes to the hosting activity only if it implements
 * DialogResultListener, along with the fragment's tag. OK calls onShareDialogPositiveClicked. The
 * cancel button, or cancelling the dialog as with back, calls onShareDialogCancelled.
 */
package com.mibevo.neomobile.utils.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

/** A message with an OK and, optionally, a cancel button; the activity hears the answer. */
public class ResultDialogFragment extends DialogFragment {

    private static final String KEY_TITLE = "KEY_TITLE";
    private static final String KEY_MESSAGE = "KEY_MESSAGE";
    private static final String KEY_POSITIVE = "KEY_POSITIVE";
    private static final String KEY_NEGATIVE = "KEY_NEGATIVE";

    /**
     * Create dialogs through this method so the texts survive recreation; a null negative text
     * means no cancel button.
     */
    public static ResultDialogFragment newInstance(CharSequence title, CharSequence message, CharSequence positive,
                                            CharSequence negative) {
        Bundle args = new Bundle();
        args.putCharSequence(KEY_TITLE, title);
        args.putCharSequence(KEY_MESSAGE, message);
        args.putCharSequence(KEY_POSITIVE, positive);
        args.putCharSequence(KEY_NEGATIVE, negative);
        ResultDialogFragment fragment = new ResultDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity())
                .setTitle(args.getCharSequence(KEY_TITLE))
                .setMessage(args.getCharSequence(KEY_MESSAGE))
                .setPositiveButton(args.getCharSequence(KEY_POSITIVE), (dialog, which) -> {
                    if (getActivity() instanceof DialogResultListener) {
                        ((DialogResultListener) getActivity()).onShareDialogPositiveClicked(getTag());
                    }
                });
        if (args.getCharSequence(KEY_NEGATIVE) != null) {
            // A button click dismisses the dialog without going through onCancel, so the negative
            // button reports the cancel itself.
            builder.setNegativeButton(args.getCharSequence(KEY_NEGATIVE), (dialog, which) -> cancel());
        }
        return builder.create();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Reports after the base class has handled the cancel; this path runs even when the dialog
        // has no cancel button.
        cancel();
    }

    private void cancel() {
        if (getActivity() instanceof DialogResultListener) {
            ((DialogResultListener) getActivity()).onShareDialogCancelled(getTag());
        }
    }
}
