/*
 * Hides the create-room error text by looking it up inside the fragment's scroll view each time it
 * runs, so it acts on whatever view is current then.
 */
package com.mibevo.neomobile.fragment.create_room;

import android.view.View;

import com.ribbon.smartoffice.collaboration.R;

final class ErrorMessageHider implements Runnable {

    private final CreateRoomDialogFragment fragment;

    ErrorMessageHider(CreateRoomDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.scrollView.findViewById(R.id.create_room_error_msg).setVisibility(View.GONE);
    }
}
