/*
 * Wraps ResultDialogFragment.newInstance. create takes ready texts and leaves the title empty.
 * createFromResources looks up four string ids through the application.
 */
package com.mibevo.neomobile.utils.dialogs.factory;

import android.support.v4.app.DialogFragment;

import com.mibevo.neomobile.MibevoApplication;
import com.mibevo.neomobile.utils.dialogs.ResultDialogFragment;

/** Dialogs that ask to confirm, with a continue and a cancel button. */
public class ConfirmDialogFactory {

    public DialogFragment create(String message, String positive, String negative) {
        return ResultDialogFragment.newInstance(null, message, positive, negative);
    }

    public DialogFragment createFromResources(Integer titleId, Integer messageId, Integer positiveId,
                                              Integer negativeId) {
        MibevoApplication app = MibevoApplication.getInstance();
        // Each Integer is unboxed for getString, so a null id throws NullPointerException; these
        // dialogs therefore always have a title and a cancel button.
        return ResultDialogFragment.newInstance(app.getString(titleId), app.getString(messageId),
                app.getString(positiveId), app.getString(negativeId));
    }
}
