/*
 * Mirrors the view model's cancel-button state onto the fragment's btnCancel. CANCEL and CLOSE
 * only change the label and background; LEAVING removes click handling, clears the label and draws
 * a spinning progress indicator over the red background. The fragment registers it against its
 * view lifecycle, so it runs only while btnCancel is bound.
 */
package com.mibevo.neomobile.login.guest.enter_disabled;

import android.arch.lifecycle.Observer;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.support.v4.widget.CircularProgressDrawable;

import com.ribbon.smartoffice.collaboration.R;
import com.mibevo.neomobile.util.Logger;

final class CancelButtonStateObserver implements Observer<GuestEnterDisabledViewModel.CancelButtonState> {

    private final GuestEnterDisabledFragment fragment;

    CancelButtonStateObserver(GuestEnterDisabledFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onChanged(GuestEnterDisabledViewModel.CancelButtonState state) {
        Logger.log("GuestEnterDisabledFragment", "cancelButtonStateLiveData, state = " + state);
        // A null state posted to the live data would make this enum switch throw
        // NullPointerException.
        switch (state) {
            case CANCEL:
                fragment.btnCancel.setText(R.string.GENERIC__cancel);
                fragment.btnCancel.setBackgroundResource(R.drawable.btn_round_bg_red);
                break;
            case CLOSE:
                fragment.btnCancel.setText(R.string.GENERIC__close);
                fragment.btnCancel.setBackgroundResource(R.drawable.btn_round_stroke_white);
                break;
            case LEAVING:
                // With the listener removed, clicks no longer reach the fragment's onClick; the
                // CANCEL and CLOSE branches never set it back, so the button stays inert for this
                // view once LEAVING is shown.
                fragment.btnCancel.setOnClickListener(null);
                fragment.btnCancel.setText(null);

                CircularProgressDrawable progressDrawable = new CircularProgressDrawable(fragment.getContext());
                progressDrawable.setStyle(CircularProgressDrawable.DEFAULT);
                progressDrawable.setColorSchemeColors(Color.WHITE);

                Drawable buttonBg = fragment.getResources().getDrawable(R.drawable.btn_round_bg_red);
                // Layers paint in array order, so the spinner is drawn on top of the red button
                // shape.
                LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{buttonBg, progressDrawable});
                fragment.btnCancel.setBackground(layerDrawable);

                // The progress drawable stays still until start is called.
                progressDrawable.start();
                break;
        }
    }

}
