/*
 * Only afterTextChanged acts, so the listener sees the finished text once per edit; the other two
 * callbacks are required by TextWatcher and do nothing. positiveButton must exist before the first
 * edit.
 */
package com.mibevo.neomobile.room.detail;

import android.text.Editable;
import android.text.TextWatcher;

/** Each edit of the PIN goes to the listener; Save follows the PIN's length. */
final class PinTextWatcher implements TextWatcher {

    private final EditRoomPinDialogFragment fragment;

    PinTextWatcher(EditRoomPinDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        fragment.listener.onSetPin(s);
        fragment.positiveButton.setEnabled(fragment.isPinLengthValid());
    }
}
