/*
 * RxJava consumer that hands each connectivity value to the delete-room dialog, which updates its
 * views to match.
 */
package com.mibevo.neomobile.room.detail;

import io.reactivex.functions.Consumer;

final class DeleteRoomConnectionConsumer implements Consumer<Boolean> {

    private final DeleteRoomDialogFragment fragment;

    DeleteRoomConnectionConsumer(DeleteRoomDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void accept(Boolean connected) {
        fragment.updateViewsDueToInternetConnection(connected);
    }
}
