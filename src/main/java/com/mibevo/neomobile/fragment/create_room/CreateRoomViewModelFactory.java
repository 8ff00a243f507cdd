/*
 * Builds CreateRoomViewModel from a RoomsManager field filled by injection. The factory must be
 * injected before create is called, or the view model receives null.
 */
package com.mibevo.neomobile.fragment.create_room;

import android.arch.lifecycle.ViewModel;
import android.arch.lifecycle.ViewModelProvider;

import com.mibevo.neomobile.data.rooms.RoomsManager;

import javax.inject.Inject;

public final class CreateRoomViewModelFactory implements ViewModelProvider.Factory {

    @Inject
    RoomsManager roomsManager;

    @SuppressWarnings("unchecked")
    @Override
    public <T extends ViewModel> T create(Class<T> modelClass) {
        return (T) new CreateRoomViewModel(roomsManager);
    }
}
