package com.mibevo.neomobile.fragment.create_room;

import android.arch.lifecycle.Observer;

import com.mibevo.neomobile.util.Logger;

final class ProgressObserver implements Observer<Boolean> {

    private final CreateRoomDialogFragment fragment;

    ProgressObserver(CreateRoomDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onChanged(Boolean showProgress) {
        // true shows a new progress dialog and false, set when a result arrives, dismisses it and
        // ends the pending creation. A null value would throw when unboxed in the if.
        Logger.log("CreateRoomDialogFragment", "onChanged, showProgress = " + showProgress);
        if (showProgress)
            fragment.showProgressDialog();
        else {
            fragment.dismissProgressDialog();
            fragment.creationInProgress = false;
        }
    }
}
