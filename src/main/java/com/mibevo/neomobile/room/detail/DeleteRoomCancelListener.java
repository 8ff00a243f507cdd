/*
 * Dialog button handler that only asks the fragment to hide the delete-room dialog; nothing
 * reaches the presenter, so the room stays.
 */
package com.mibevo.neomobile.room.detail;

import android.content.DialogInterface;

final class DeleteRoomCancelListener implements DialogInterface.OnClickListener {

    private final RoomDetailFragment fragment;

    DeleteRoomCancelListener(RoomDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.hideDeleteRoomDialog();
    }
}
