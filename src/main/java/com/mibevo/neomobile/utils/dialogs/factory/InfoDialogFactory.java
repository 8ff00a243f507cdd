/*
 * Builds a ResultDialogFragment with no title and no negative text, so only an OK button shows;
 * the host still hears a cancel if the user backs out.
 */
package com.mibevo.neomobile.utils.dialogs.factory;

import android.support.v4.app.DialogFragment;

import com.mibevo.neomobile.MibevoApplication;
import com.mibevo.neomobile.utils.dialogs.ResultDialogFragment;
import com.ribbon.smartoffice.collaboration.R;

/** Dialogs that only inform, with an OK button. */
public class InfoDialogFactory {

    public DialogFragment create(String message) {
        return ResultDialogFragment.newInstance(null, message,
                MibevoApplication.getInstance().getString(R.string.GENERIC__ok), null);
    }
}
