/*
 * An empty Fragment base for the guest screens. It declares the callback through which they send
 * the guest on to the conference, to sign-in, or out.
 */
package com.mibevo.neomobile.login.guest;

import android.support.v4.app.Fragment;

/** The base of the guest screens; the activity hosting them implements GuestEnterFragmentCallback. */
public abstract class BaseGuestEnterFragment extends Fragment {

    /** Where the guest screens send the guest. */
    public interface GuestEnterFragmentCallback {
        /** Opens the call screen for a guest signed in to the room. */
        void openConference(GuestLoginParams params, boolean voiceContentOnly);

        /** Opens the sign-in screen. */
        void openLogin();

        /**
         * Closes the guest screens without opening another one.
         */
        void closeGuestScreen();
    }
}
