/*
 * Editor action listener for the message field that sends on the IME send action and lets every
 * other action through.
 */
package com.mibevo.neomobile.fragment.chat;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

/** The keyboard's send action sends the message. */
final class EditorActionListener implements TextView.OnEditorActionListener {

    private final GroupChatFragment fragment;

    EditorActionListener(GroupChatFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEND) {
            fragment.sendMessage();
            // True consumes the send action, so the keyboard does nothing more with it.
            return true;
        }
        // Other actions, such as IME_ACTION_DONE, return false and get the editor's default
        // handling.
        return false;
    }
}
