/*
 * Forwards every error message id the view model posts to the fragment's setErrorMessage, which
 * decides how it is displayed.
 */
package com.mibevo.neomobile.fragment.create_room;

import android.arch.lifecycle.Observer;

final class ErrorMessageObserver implements Observer<Integer> {

    private final CreateRoomDialogFragment fragment;

    ErrorMessageObserver(CreateRoomDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onChanged(Integer messageId) {
        fragment.setErrorMessage(messageId);
    }
}
