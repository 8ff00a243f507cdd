/*
 * Connects the room name field's keyboard action to the dialog's create attempt.
 */
package com.mibevo.neomobile.fragment.create_room;

import android.view.KeyEvent;
import android.widget.TextView;

/** The keyboard's action key creates the room, as the create button does. */
final class RoomNameEditorActionListener implements TextView.OnEditorActionListener {

    private final CreateRoomDialogFragment fragment;

    RoomNameEditorActionListener(CreateRoomDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        // Runs for any action id and any key event, not for one particular keyboard action.
        fragment.tryCreateRoom();
        // Returning true marks the action as consumed, so the keyboard's default handling for it
        // does not run.
        return true;
    }
}
