/*
 * Success path: whenever createdRoomName changes, the new name goes to toastMessage, which ends
 * the pending creation, closes the dialog and shows a success toast.
 */
package com.mibevo.neomobile.fragment.create_room;

import android.arch.lifecycle.Observer;

import com.mibevo.neomobile.util.Logger;

final class RoomNameObserver implements Observer<String> {

    private final CreateRoomDialogFragment fragment;

    RoomNameObserver(CreateRoomDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onChanged(String roomName) {
        Logger.log("CreateRoomDialogFragment", "onChanged, roomName = " + roomName);
        fragment.toastMessage(roomName);
    }
}
