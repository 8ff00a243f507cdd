/*
 * Holds the create-room dialog's LiveData outputs together with the name being created and the Rx
 * subscription for that request, both of which the dialog's helpers read and set.
 */
package com.mibevo.neomobile.fragment.create_room;

import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;

import com.mibevo.neomobile.data.rooms.RoomsManager;

import io.reactivex.disposables.Disposable;

/** The create-room dialog's state: progress, the room created, the error to show. */
final class CreateRoomViewModel extends ViewModel {

    final MutableLiveData<Boolean> showProgress = new MutableLiveData<>();
    final MutableLiveData<String> createdRoomName = new MutableLiveData<>();
    final MutableLiveData<Integer> errorMessage = new MutableLiveData<>();
    final MutableLiveData<String> statusMessage = new MutableLiveData<>();
    final RoomsManager roomsManager;
    /**
     * Read by CreateRoomResultFilter to pick the result that matches this request.
     */
    String roomName;
    /**
     * Null until a request starts; onCleared disposes it only if it is set.
     */
    Disposable createRoomSubscription;

    CreateRoomViewModel(RoomsManager roomsManager) {
        this.roomsManager = roomsManager;
    }

    void showError(int messageId) {
        // Uses setValue, so it must be called on the main thread.
        errorMessage.setValue(messageId);
    }

    @Override
    protected void onCleared() {
        if (createRoomSubscription != null) {
            createRoomSubscription.dispose();
        }
    }
}
