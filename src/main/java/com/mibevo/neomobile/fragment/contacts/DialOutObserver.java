/*
 * Reacts to dialOutEndpoint by passing a non-null endpoint to the fragment's listener. On phones
 * the value is then reset to null, so a re-attached observer does not open the dialer again; the
 * null delivery itself is ignored.
 */
package com.mibevo.neomobile.fragment.contacts;

import android.arch.lifecycle.Observer;

import com.mibevo.neomobile.feature_dial_out.endpoints.core.EndpointEntity;

/** A picked endpoint opens its dial-out details. */
final class DialOutObserver implements Observer<EndpointEntity> {

    private final ContactsFragment fragment;

    DialOutObserver(ContactsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onChanged(EndpointEntity endpoint) {
        if (endpoint != null) {
            fragment.listener.openDialer(endpoint);
            if (!fragment.viewModel.isTablet) {
                fragment.viewModel.dialOutEndpoint.setValue(null);
            }
        }
    }
}
