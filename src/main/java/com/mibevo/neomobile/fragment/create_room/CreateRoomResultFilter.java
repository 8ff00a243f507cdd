/*
 * Reads roomName when each result arrives, so roomName must be set before the request's results
 * come in. The name match is exact and case-sensitive.
 */
package com.mibevo.neomobile.fragment.create_room;

import com.mibevo.neomobile.data.rooms.MibevoRoomWrapper;

import io.reactivex.functions.Predicate;

/** Lets through only the answer for the room this dialog asked for. */
final class CreateRoomResultFilter implements Predicate<MibevoRoomWrapper> {

    private final CreateRoomViewModel viewModel;

    CreateRoomResultFilter(CreateRoomViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @Override
    public boolean test(MibevoRoomWrapper wrapper) {
        return wrapper.name.equals(viewModel.roomName);
    }
}
