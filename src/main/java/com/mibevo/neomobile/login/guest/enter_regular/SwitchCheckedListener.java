/*
 * Forwards the switch's checked state to the view model's info bubble controller.
 */
package com.mibevo.neomobile.login.guest.enter_regular;

import android.widget.CompoundButton;

/** Voice and content only: on shows its hint, off hides it. */
final class SwitchCheckedListener implements CompoundButton.OnCheckedChangeListener {

    private final GuestEnterRegularFragment fragment;

    SwitchCheckedListener(GuestEnterRegularFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean checked) {
        // Uses only the new checked value. The button argument is ignored, and no view is touched
        // here.
        if (checked) {
            fragment.viewModel.infoBubbleController.showBubble();
        } else {
            fragment.viewModel.infoBubbleController.hideBubble();
        }
    }
}
