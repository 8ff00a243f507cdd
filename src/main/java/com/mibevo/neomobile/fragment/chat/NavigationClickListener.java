/*
 * Click listener for the chat toolbar's navigation icon, which asks the fragment's listener to
 * close the chat.
 */
package com.mibevo.neomobile.fragment.chat;

import android.view.View;

/** The toolbar's back arrow closes the chat. */
final class NavigationClickListener implements View.OnClickListener {

    private final GroupChatFragment fragment;

    NavigationClickListener(GroupChatFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.listener.closeChat();
    }
}
