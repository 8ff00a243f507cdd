/*
 * Forwards a Join button click to the fragment's onJoinClicked.
 */
package com.mibevo.neomobile.login.guest.enter_regular;

import android.view.View;

/** Join. */
final class JoinClickListener implements View.OnClickListener {

    private final GuestEnterRegularFragment fragment;

    JoinClickListener(GuestEnterRegularFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        // EditorActionHandler calls the same method, so both paths join the same way.
        fragment.onJoinClicked();
    }
}
