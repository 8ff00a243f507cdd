/*
 * Turns a pending join request into a progress flag and hands it to TosProgressObserver.
 */
package com.mibevo.neomobile.login.guest.enter_regular;

import android.arch.lifecycle.Observer;

import com.mibevo.neomobile.model.GuestJoinRequest;

/** Shows the terms' progress while the portal's information is asked for a join. */
final class ShowTosProgressObserver implements Observer<GuestJoinRequest> {

    private final GuestEnterRegularFragment fragment;

    ShowTosProgressObserver(GuestEnterRegularFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onChanged(GuestJoinRequest value) {
        // Any non-null request shows progress and null hides it. The request's contents are not
        // read.
        new TosProgressObserver(fragment).onChanged(value != null);
    }
}
