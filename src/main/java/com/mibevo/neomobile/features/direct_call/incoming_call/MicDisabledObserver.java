/*
 * Only an explicit true forces micMuted on; false or null never clear it, so a mute already chosen
 * through the switch is kept.
 */
package com.mibevo.neomobile.features.direct_call.incoming_call;

import android.arch.lifecycle.Observer;

/** No microphone: the call is answered muted. */
final class MicDisabledObserver implements Observer<Boolean> {

    private final IncomingCallFragment fragment;

    MicDisabledObserver(IncomingCallFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onChanged(Boolean disabled) {
        if (Boolean.TRUE.equals(disabled)) {
            fragment.viewModel.micMuted = true;
        }
    }
}
