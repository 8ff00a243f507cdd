/*
 * Shows the about-details screen as a DetailsFragment. onCreateView only inflates the layout, and
 * createArguments builds the bundle whose entrance reason the base class reads in onAttach.
 */
package com.mibevo.neomobile.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ribbon.smartoffice.collaboration.R;
import com.mibevo.neomobile.util.Logger;

public final class AboutDetailFragment extends DetailsFragment {

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.info("AboutDetailFragment", "onCreateView args " + getArguments());
        return inflater.inflate(R.layout.fragment_about_detail, container, false);
    }

    public static Bundle createArguments(EntranceReason entranceReason) {
        Bundle args = new Bundle();
        // The key must match the one DetailsFragment.onAttach reads, or entranceReason stays null.
        args.putSerializable("EXTRA_ENTRANCE_REASON", entranceReason);
        return args;
    }
}
