/*
 * Base class for detail panes that read an entrance reason from their arguments and manage the
 * action bar's up arrow. onAttach takes the reason from a bundle filled by putEntranceReason or a
 * subclass's createArguments, so arguments must be set before the fragment attaches. onStart and
 * onStop show and hide the up arrow on non-tablet devices, and tapping that home item removes the
 * fragment.
 */
package com.mibevo.neomobile.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.MenuItem;

import com.ribbon.smartoffice.collaboration.R;
import com.mibevo.neomobile.util.DeviceUtils;
import com.mibevo.neomobile.util.Logger;

public abstract class DetailsFragment extends Fragment {

    /**
     * Null when the arguments hold no entrance reason under that key.
     */
    protected EntranceReason entranceReason;

    public static void putEntranceReason(Bundle bundle, EntranceReason entranceReason) {
        bundle.putSerializable("EXTRA_ENTRANCE_REASON", entranceReason);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        entranceReason = (EntranceReason) getArguments().getSerializable("EXTRA_ENTRANCE_REASON");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Lets this fragment receive onOptionsItemSelected, which handles the up arrow.
        setHasOptionsMenu(true);
    }

    @Override
    public void onStart() {
        Logger.info("DetailsFragment", ">> onStart");
        super.onStart();
        getView().setBackgroundResource(R.color.colorThemeBackground);
        Logger.info("DetailsFragment", ">> initBackButton");
        // Only non-tablet devices get the up arrow, and the cast below requires the host to be an
        // AppCompatActivity.
        boolean shouldBeShown = !DeviceUtils.isTablet(getActivity());
        Logger.info("DetailsFragment", "initBackButton, should back button be shown ? " + shouldBeShown);
        if (shouldBeShown) {
            ((android.support.v7.app.AppCompatActivity) getActivity()).getDelegate().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        Logger.info("DetailsFragment", "<< onStart");
    }

    @Override
    public void onStop() {
        Logger.info("DetailsFragment", "onStop");
        super.onStop();
        // Clears the background set in onStart; the next onStart sets it again.
        getView().setBackground(null);
        Logger.info("DetailsFragment", ">> removeBackButtonFromActionBar");
        boolean shouldBeRemoved = !DeviceUtils.isTablet(getActivity());
        Logger.info("DetailsFragment", "removeBackButtonFromActionBar, should back button be removed ? " + shouldBeRemoved);
        if (shouldBeRemoved) {
            //remove back arrow from actionbar
            ((android.support.v7.app.AppCompatActivity) getActivity()).getDelegate().getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        }
        Logger.info("DetailsFragment", "<< onStop");
    }

    @Override
    public void onDetach() {
        Logger.info("DetailsFragment", ">> onDetach");
        super.onDetach();
        Logger.info("DetailsFragment", "<< onDetach");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // commitAllowingStateLoss lets the removal run even after the activity state is saved,
            // but the removal can be lost if that state is restored. The item still goes to the
            // superclass, whose result is returned.
            getActivity().getSupportFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
        return super.onOptionsItemSelected(item);
    }

    public enum EntranceReason {
        ENTRANCE_REASON_SEARCH, ENTRANCE_REASON_LIST, ENTRANCE_REASON_SELF, ENTRANCE_REASON_CALL_BACK,
        ENTRANCE_REASON_MEETING
    }
}
