/*
 * Click listener that calls logout on SelfContactFragment's presenter, which runs the sign-out
 * steps.
 */
package com.mibevo.neomobile.fragment.contactdetail;

import android.view.View;

/** The own profile's log-out button. */
final class LogOutClickListener implements View.OnClickListener {

    private final SelfContactFragment fragment;

    LogOutClickListener(SelfContactFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.presenter.logout();
    }
}
