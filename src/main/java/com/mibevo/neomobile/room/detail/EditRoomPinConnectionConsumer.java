/*
 * RxJava consumer that forwards every connected flag it receives to the edit-PIN dialog, which
 * adjusts its views to match.
 */
package com.mibevo.neomobile.room.detail;

import io.reactivex.functions.Consumer;

final class EditRoomPinConnectionConsumer implements Consumer<Boolean> {

    private final EditRoomPinDialogFragment fragment;

    EditRoomPinConnectionConsumer(EditRoomPinDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void accept(Boolean connected) {
        fragment.updateViewsDueToInternetConnection(connected);
    }
}
