/*
 * Click handler that only forwards a tap on the remove-PIN control to the edit-PIN dialog's
 * listener, which decides what follows.
 */
package com.mibevo.neomobile.room.detail;

import android.view.View;

final class RemovePinClickListener implements View.OnClickListener {

    private final EditRoomPinDialogFragment fragment;

    RemovePinClickListener(EditRoomPinDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.listener.onRemoveRequested();
    }
}
