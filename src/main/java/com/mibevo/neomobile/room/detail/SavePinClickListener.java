/*
 * Click handler that forwards a tap on Save to the edit-PIN dialog's listener; the PIN text itself
 * already reached that listener with each edit.
 */
package com.mibevo.neomobile.room.detail;

import android.view.View;

final class SavePinClickListener implements View.OnClickListener {

    private final EditRoomPinDialogFragment fragment;

    SavePinClickListener(EditRoomPinDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.listener.onSaveRequested();
    }
}
