/*
 * Closes the create-room dialog by dismissing the fragment when the cancel view is clicked.
 */
package com.mibevo.neomobile.fragment.create_room;

import android.view.View;

final class CancelClickListener implements View.OnClickListener {

    private final CreateRoomDialogFragment fragment;

    CancelClickListener(CreateRoomDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.dismiss();
    }
}
