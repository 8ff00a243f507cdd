/*
 * Reuses GuestLoginResultObserver, so join requests reach the call screen exactly as login results
 * do.
 */
package com.mibevo.neomobile.login.guest.enter_regular;

import android.arch.lifecycle.Observer;

import com.mibevo.neomobile.login.guest.GuestLoginParams;

/** Joins the call a join request asks for. */
final class JoinRequestObserver implements Observer<GuestLoginParams> {

    private final GuestEnterRegularFragment fragment;

    JoinRequestObserver(GuestEnterRegularFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onChanged(GuestLoginParams value) {
        // A new instance is made for each event; it holds only the fragment.
        new GuestLoginResultObserver(fragment).onChanged(value);
    }
}
