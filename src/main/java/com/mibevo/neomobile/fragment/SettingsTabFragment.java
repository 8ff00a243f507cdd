/*
 * Drives the settings tab, which shows the contact area, portal domain and menu items and forwards
 * taps to the host activity's SettingsTabListener. Dependencies are injected in onAttach, which
 * must come before onCreateView reads the repositories. onResume sets the status subscription and
 * the diagnostics listener, and onPause disposes the subscription. On tablets the chosen item is
 * highlighted, and the selection is saved in the instance state and reapplied in
 * onActivityCreated.
 */
package com.mibevo.neomobile.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ribbon.smartoffice.collaboration.R;
import com.mibevo.neomobile.MibevoApplication;
import com.mibevo.neomobile.features.tos.data.TosRepository;
import com.mibevo.neomobile.features.tos.data.TosVersion;
import com.mibevo.neomobile.storage.LogFilterStore;
import com.mibevo.neomobile.data.contacts.ContactRepository;
import com.mibevo.neomobile.storage.provider.ServiceLocator;
import com.mibevo.neomobile.util.DeviceUtils;
import com.mibevo.neomobile.util.Logger;
import com.mibevo.neomobile.util.analytics.AnalyticsTracker;
import com.mibevo.neomobile.util.analytics.events.ScreenName;
import com.mibevo.neomobile.util.errors.ErrorReporter;
import com.mibevo.neomobile.view.ClickListener;

import javax.inject.Inject;

public final class SettingsTabFragment extends Fragment implements View.OnClickListener {

    @Inject
    TosRepository tosRepository;
    @Inject
    LogFilterStore domainSource;
    @Inject
    AnalyticsTracker analytics;
    /**
     * The hosting activity. The cast in onAttach throws ClassCastException if it does not
     * implement SettingsTabListener.
     */
    private SettingsTabListener callback;
    ImageView contactIcon;
    TextView contactName;
    TextView contactViewName;
    private io.reactivex.disposables.Disposable statusSubscription;
    /**
     * Taken from ServiceLocator in onCreateView and used in onResume for status updates.
     */
    private ContactRepository statusService;
    @Inject
    LogFilterStore settingsStore;
    @Inject
    ErrorReporter reporter;
    private View supportItem;
    private View selfItem;
    private View aboutItem;
    private View preferencesItem;

    private enum SelectedItem {
        IDLE, SELF_INFO, PREFERENCES, ABOUT
    }

    public interface SettingsTabListener {
        void onPreferences();

        void onAbout();

        void onLogout();

        void onSelfInfo();
        void onTosClicked();
    }

    /**
     * Changed only on tablets by setItemSelected; on other devices it stays IDLE and is saved as
     * such.
     */
    private SelectedItem selectedItem = SelectedItem.IDLE;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.debug("SettingsTabFragment", "onCreateView");
        statusService = ServiceLocator.getInstance();
        View view = inflater.inflate(R.layout.fragment_settings_tab, container, false);
        contactIcon = view.findViewById(R.id.contact_icon);
        contactIcon.setOnClickListener(this);
        contactName = view.findViewById(R.id.contact_name);
        contactViewName = view.findViewById(R.id.contact_view_name);

        supportItem = view.findViewById(R.id.settings_tab_support);

        aboutItem = view.findViewById(R.id.settings_tab_about);
        aboutItem.setOnClickListener(this);

        preferencesItem = view.findViewById(R.id.settings_tab_preferences);
        preferencesItem.setOnClickListener(this);

        selfItem = view.findViewById(R.id.settings_tab_self);
        selfItem.setOnClickListener(this);

        view.findViewById(R.id.settings_tab_logout).setOnClickListener(this);

        TextView portal = view.findViewById(R.id.settings_tab_portal);
        boolean isDisabledTC = tosRepository.isTosDisabled();
        Logger.debug("SettingsTabFragment", "onCreateView, isDisabledTC " + isDisabledTC);
        updateTosButtonVisibility(view, isDisabledTC);
        String domain = domainSource.getDomain();
        // The portal label may be absent from the layout, and then it is skipped.
        if (portal != null) {
            portal.setText(domain);
        }
        return view;
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        outState.putSerializable("SAVED_SELECTION_KEY", selectedItem);
        super.onSaveInstanceState(outState);
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Reapplies the saved selection once the views exist; on non-tablet devices
            // setItemSelected does nothing.
            SelectedItem selectedItem = (SelectedItem) savedInstanceState.getSerializable("SAVED_SELECTION_KEY");
            setItemSelected(selectedItem);
        }

        super.onActivityCreated(savedInstanceState);
    }

    public final void updateTosButtonVisibility(View rootView, boolean isDisabledTC) {
        View tosContainer = rootView.findViewById(R.id.tos_tab_container);
        TosVersion acceptedVersionForDomain = tosRepository.getAcceptedVersion(domainSource.getDomain());
        Logger.debug("SettingsTabFragment", "updateTosButtonVisibility, acceptedVersionForDomain[" + acceptedVersionForDomain + "]");
        // The terms entry appears only when a version was accepted for the current domain and
        // terms are not disabled. For example, a null accepted version or isDisabledTC true both
        // give GONE.
        if (acceptedVersionForDomain == null || !acceptedVersionForDomain.isAccepted() || isDisabledTC) {
            tosContainer.setVisibility(View.GONE);
        } else {
            tosContainer.setOnClickListener(new ClickListener() {
                @Override
                public final void onClicked(View v) {
                    // Forwards to the activity through callback, which onAttach has set.
                    callback.onTosClicked();
                }
            });
            tosContainer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        Logger.debug("SettingsTabFragment", "onResume");

        // Tracked on every resume, so each return to the tab counts again.
        analytics.trackEvent(ScreenName.AnalyticsEvent.SETTINGS);

        // Recreated on each resume and disposed in onPause, so StatusConsumer gets updates only
        // while the fragment is resumed.
        statusSubscription = statusService.getStatusUpdates().observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new StatusConsumer(this));

        Logger.debug("SettingsTabFragment", "initGenerateDiagnosticsButton");
        // Set on resume, not in onCreateView, so the support item has no click action until the
        // first resume.
        supportItem.setOnClickListener(new DiagnosticsClickListener(this));
    }

    @Override
    public final void onPause() {
        super.onPause();
        Logger.debug("SettingsTabFragment", "onPause");
        statusSubscription.dispose();
        statusSubscription = null;
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        // Injection happens here, before onCreateView, which reads tosRepository and domainSource.
        MibevoApplication.getComponent(context).inject(this);
        callback = (SettingsTabListener) getActivity();
    }

    @Override
    public final void onClick(View view) {
        switch (view.getId()) {
            // The contact icon and the self entry lead to the same action.
            case R.id.contact_icon:
            case R.id.settings_tab_self:
                callback.onSelfInfo();
                setItemSelected(SelectedItem.SELF_INFO);
                return;
            case R.id.settings_tab_preferences:
                callback.onPreferences();
                setItemSelected(SelectedItem.PREFERENCES);
                return;
            case R.id.settings_tab_about:
                callback.onAbout();
                setItemSelected(SelectedItem.ABOUT);
                return;
            case R.id.settings_tab_logout:
                // Logout changes no selection.
                callback.onLogout();
                return;
        }
    }

    private void setItemSelected(SelectedItem selectedItem) {
        // Highlighting applies only on tablets; elsewhere the stored selection is left untouched.
        if (DeviceUtils.isTablet(getContext())) {
            Logger.info("SettingsTabFragment", "setItemSelected, state[" + selectedItem + "]");
            Logger.info("SettingsTabFragment", "resetSelection");
            // All three items are cleared first so that at most one stays selected, and IDLE
            // leaves none selected.
            preferencesItem.setSelected(false);
            aboutItem.setSelected(false);
            selfItem.setSelected(false);

            this.selectedItem = selectedItem;
            switch (selectedItem) {
                case SELF_INFO:
                    selfItem.setSelected(true);
                    break;
                case PREFERENCES:
                    preferencesItem.setSelected(true);
                    break;
                case ABOUT:
                    aboutItem.setSelected(true);
                    break;
            }

        } else {
            Logger.info("SettingsTabFragment", "setItemSelected, not a tablet. Do nothing.");
        }
    }
}
