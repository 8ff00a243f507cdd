/*
 * ResultDialogFragment calls these with its own tag, so one activity can tell its dialogs apart.
 */
package com.mibevo.neomobile.utils.dialogs;

/** The activity that shows a ResultDialogFragment hears its answer, by the dialog's tag. */
public interface DialogResultListener {

    void onShareDialogPositiveClicked(String tag);

    void onShareDialogCancelled(String tag);
}
