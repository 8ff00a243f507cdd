/*
 * Lets the keyboard's Done action trigger the same join path as the Join button.
 */
package com.mibevo.neomobile.login.guest.enter_regular;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

/** The keyboard's Done joins, when Join is on. */
final class EditorActionHandler implements TextView.OnEditorActionListener {

    private final GuestEnterRegularFragment fragment;

    EditorActionHandler(GuestEnterRegularFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        // Join's enabled state gates Done. Returning false for any other action leaves it to
        // default handling.
        if (actionId == EditorInfo.IME_ACTION_DONE && fragment.joinButton.isEnabled()) {
            fragment.onJoinClicked();
            return true;
        }
        return false;
    }
}
