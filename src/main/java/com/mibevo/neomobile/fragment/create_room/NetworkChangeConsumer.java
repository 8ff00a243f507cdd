/*
 * Handles each internet-status emission and ignores its value. It recomputes the Create button
 * state, and if a creation is pending it hides the progress dialog, clears the pending flag and
 * shows a remote error.
 */
package com.mibevo.neomobile.fragment.create_room;

import com.ribbon.smartoffice.collaboration.R;
import com.mibevo.neomobile.util.Logger;

final class NetworkChangeConsumer implements io.reactivex.functions.Consumer<Object> {

    private final CreateRoomDialogFragment fragment;

    NetworkChangeConsumer(CreateRoomDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void accept(Object networkStatus) {
        Logger.log("CreateRoomDialogFragment", "internet connection changed, network status");
        fragment.updateCreateButtonState();
        if (fragment.creationInProgress) {
            fragment.dismissProgressDialog();
            fragment.creationInProgress = false;
            fragment.setErrorMessage(R.string.ERRORS__remote_error);
        }
    }
}
