/*
 * Applies one visibility flag from the view model to two views at once.
 */
package com.mibevo.neomobile.login.guest.enter_regular;

import android.arch.lifecycle.Observer;
import android.view.View;

/** Shows or hides the error bubble and its arrow. */
final class ErrorBubbleVisibleObserver implements Observer<Boolean> {

    private final GuestEnterRegularFragment fragment;

    ErrorBubbleVisibleObserver(GuestEnterRegularFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onChanged(Boolean value) {
        // Both views get the same value, so the arrow never shows without its bubble, nor the
        // bubble without its arrow.
        int visibility = value ? View.VISIBLE : View.GONE;
        fragment.errorBubble.setVisibility(visibility);
        fragment.bubbleArrow.setVisibility(visibility);
    }
}
