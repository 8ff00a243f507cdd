/*
 * Applies a visibility flag from the view model to the fragment's avatar view.
 */
package com.mibevo.neomobile.login.guest.enter_disabled;

import android.arch.lifecycle.Observer;
import android.view.View;

/** Shows the guest's avatar when the guest has a name. */
final class UserAvatarVisibilityObserver implements Observer<Boolean> {

    private final GuestEnterDisabledFragment fragment;

    UserAvatarVisibilityObserver(GuestEnterDisabledFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onChanged(Boolean visible) {
        // False maps to GONE, which removes the avatar from the layout rather than leaving an
        // empty gap.
        fragment.userAvatar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
