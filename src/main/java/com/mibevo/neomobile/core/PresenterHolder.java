/*
 * Holds a presenter in a fragment that outlives activity re-creation, so the screen gets back the
 * same presenter object.
 */
package com.mibevo.neomobile.core;

import android.os.Bundle;
import android.support.v4.app.Fragment;

/** A view-less fragment, kept across re-creation, that holds a screen's presenter. */
public class PresenterHolder extends Fragment {

    public Presenter presenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps this object, and so its presenter field, through
        // configuration changes instead of making a new, empty holder.
        setRetainInstance(true);
    }
}
