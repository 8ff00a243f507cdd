/*
 * Turns the keyboard's Go action or a hardware Enter press into one call to the presenter.
 */
package com.mibevo.neomobile.feature_dial_out.dialout_view;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

/** The keyboard's Enter (or Go) in the address field places the call. */
final class EnterKeyListener implements TextView.OnEditorActionListener {

    private final DialOutFragment fragment;

    EnterKeyListener(DialOutFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        // event is null for soft-keyboard actions, so it is checked first. Only ACTION_DOWN
        // counts, so one Enter press fires once, not on both down and up.
        if (actionId == EditorInfo.IME_ACTION_GO
                || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)) {
            fragment.presenter.onEnterKeyPressed();
            return true;
        }
        return false;
    }
}
