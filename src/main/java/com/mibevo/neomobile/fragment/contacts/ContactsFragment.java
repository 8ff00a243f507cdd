/*
 * Shows the contacts list screen, backed by a view model shared across the host activity. onAttach
 * injects dependencies and takes the host activity as its ContactsListener. onCreateView inflates
 * the layout, fills the empty-state label with a color code, sets the tablet flag on the view
 * model and then subscribes six observers to its live data. The list's scroll position travels
 * through the saved-state bundle under a single key.
 */
package com.mibevo.neomobile.fragment.contacts;

import android.annotation.SuppressLint;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ribbon.smartoffice.collaboration.R;
import com.mibevo.neomobile.MibevoApplication;
import com.mibevo.neomobile.feature_dial_out.endpoints.core.EndpointEntity;
import com.mibevo.neomobile.model.Contact;
import com.mibevo.neomobile.util.DialOutStrings;
import com.mibevo.neomobile.util.DeviceUtils;
import com.mibevo.neomobile.util.Logger;
import com.mibevo.neomobile.util.analytics.AnalyticsTracker;
import com.mibevo.neomobile.util.analytics.events.ScreenName;

import javax.inject.Inject;

public final class ContactsFragment extends Fragment {

    private static final String TAG = "ContactsFragment";
    /**
     * Bundle key that onSaveInstanceState writes and onCreateView reads back.
     */
    private static final String BUNDLE_RECYCLER_VIEW_STATE = "BUNDLE_RECYCLER_VIEW_STATE";

    RecyclerView recyclerView;

    View emptyView;

    ContactsAdapter adapter;

    LinearLayoutManager layoutManager;
    ContactsViewModel viewModel;

    @Inject
    AnalyticsTracker navigationTracker;

    /**
     * Scroll state read from the saved bundle in onCreateView, or null on a fresh start.
     */
    Parcelable recyclerState;

    ContactsListener listener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        Logger.log(TAG, "onAttach");

        MibevoApplication.getComponent(context).inject(this);
        // The host context must implement ContactsListener, otherwise this cast throws
        // ClassCastException during attach.
        listener = (ContactsListener) context;
    }

    @SuppressLint("ResourceType")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.log(TAG, "onCreateView");

        // A null bundle means a first creation, so there is no scroll state to read.
        if (savedInstanceState != null) {
            recyclerState = savedInstanceState.getParcelable(BUNDLE_RECYCLER_VIEW_STATE);
        }

        final View view = inflater.inflate(R.layout.fragment_pager_contacts_list, container, false);

        emptyView = view.findViewById(R.id.empty_view);

        TextView emptyLabel = view.findViewById(R.id.contacts_empty_label);
        // Masking with 0x00ffffff drops the alpha byte before conversion, so a color of 0xFFF4B400
        // becomes "#f4b400".
        String colorStr = '#' + Integer.toHexString(getResources().getColor(R.color.colorStar) & 0x00ffffff);
        Logger.log(TAG, "onCreateView, color " + colorStr);
        emptyLabel.setText(DialOutStrings.formatText(getString(R.string.CONTACTS__no_items, new Object[]{colorStr})));

        recyclerView = view.findViewById(R.id.rv_contacts_list);

        // Scoping to the activity rather than this fragment keeps the same view model across
        // configuration changes and for other fragments of that activity.
        viewModel = ViewModelProviders.of(getActivity(), new ContactsViewModelFactory()).get(ContactsViewModel.class);

        boolean isTablet = DeviceUtils.isTablet(getContext());
        Logger.log("ContactsViewModel", "onContactsScreenCreated, isTablet = " + isTablet);
        // The flag is set before setupListeners, so it is in place before any observer is
        // registered.
        viewModel.isTablet = isTablet;
        setupListeners();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reports the screen on every resume, not just on first display.
        navigationTracker.trackScreen(ScreenName.AnalyticsEvent.CONTACT_LIST);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Logger.log(TAG, "onSaveInstanceState");
        // Skips saving while the layout manager is null, so no scroll state is written then.
        if (layoutManager != null) {
            outState.putParcelable(BUNDLE_RECYCLER_VIEW_STATE, layoutManager.onSaveInstanceState());
        }
    }

    private void setupListeners() {
        Logger.log(TAG, "setupListeners");
        // Observers bound to the view lifecycle are removed when the view is destroyed, so
        // recreating the view does not stack duplicate observers.
        viewModel.contacts.observe(getViewLifecycleOwner(), new ContactsObserver(this));
        viewModel.showEmptyView.observe(getViewLifecycleOwner(), new EmptyViewObserver(this));
        viewModel.selectedContact.observe(getViewLifecycleOwner(), new SelectedContactObserver(this));
        viewModel.dialOutEndpoint.observe(getViewLifecycleOwner(), new DialOutObserver(this));
        viewModel.loading.observe(getViewLifecycleOwner(), new LoadingObserver(this));
        viewModel.error.observe(getViewLifecycleOwner(), new ErrorObserver(this));
    }

    /**
     * Callbacks into the host activity, which onAttach obtains by casting the context.
     */
    public interface ContactsListener {
        void openContact(Contact contact);

        void openDialer(EndpointEntity endpointEntity);
    }
}
