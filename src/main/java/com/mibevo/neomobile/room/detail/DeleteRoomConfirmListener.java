/*
 * Dialog button handler that tells the presenter the deletion is confirmed; the presenter hides
 * the dialog, then deletes the room off the main thread.
 */
package com.mibevo.neomobile.room.detail;

import android.content.DialogInterface;

final class DeleteRoomConfirmListener implements DialogInterface.OnClickListener {

    private final RoomDetailFragment fragment;

    DeleteRoomConfirmListener(RoomDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.presenter.onDeleteRoomConfirmed();
    }
}
