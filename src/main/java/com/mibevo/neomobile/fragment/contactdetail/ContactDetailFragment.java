/*
 * Shows a contact's details with direct-call controls: camera and mic switches, a call button and
 * a favorite menu item. createArguments supplies the contact and the entrance reason. onCreateView
 * makes the presenter or takes it from ComponentCache, and restores its state when the fragment is
 * recreated. onStart attaches the view and asks the presenter to fill it, and the presenter then
 * drives the screen through the show*, on*Button* and info-bubble callbacks. onStop unregisters
 * the listeners and detaches; when the fragment is being removed or the host is closing, it also
 * ends the presenter, drops it from the cache and clears the search for searchType.
 */
package com.mibevo.neomobile.fragment.contactdetail;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.ribbon.smartoffice.collaboration.R;
import com.mibevo.neomobile.ComponentCache;
import com.mibevo.neomobile.MibevoApplication;
import com.mibevo.neomobile.storage.provider.ServiceLocator;
import com.mibevo.neomobile.di.AppComponent;
import com.mibevo.neomobile.model.Contact;
import com.mibevo.neomobile.feature_dial_out.endpoints.core.DialOutHost;
import com.mibevo.neomobile.features.direct_call.DirectCallActivity;
import com.mibevo.neomobile.fragment.DetailsFragment;
import com.mibevo.neomobile.fragment.contactdetails.ContactDetailPresenter;
import com.mibevo.neomobile.fragment.contactdetails.ContactDetailsPresenter;
import com.mibevo.neomobile.fragment.contactdetails.views.ContactDetailView;
import com.mibevo.neomobile.util.DeviceUtils;
import com.mibevo.neomobile.util.DialOutStrings;
import com.mibevo.neomobile.util.Logger;
import com.mibevo.neomobile.util.analytics.AnalyticsTracker;
import com.mibevo.neomobile.util.analytics.events.CallEvent;
import com.mibevo.neomobile.util.analytics.events.ScreenName;
import com.mibevo.neomobile.view.ContactView;
import com.mibevo.neomobile.view.DialOutActivityView;
import com.mibevo.neomobile.view.RestorableSingleClickListener;
import com.mibevo.neomobile.view.bubble.InfoBubble;
import com.mibevo.neomobile.view.bubble.InfoBubbleMessage;

import javax.inject.Inject;

/**
 * Contact details screen with direct-call controls. The presenter is cached in ComponentCache
 * under TAG so it survives view recreation. It is dropped only on the removal path in onStop() or in
 * onActivityClosedPrematurely.
 */
public final class ContactDetailFragment extends DetailsFragment implements CompoundButton.OnCheckedChangeListener, ContactDetailView, DialOutActivityView {
    /**
     * Used as the ComponentCache key, so only one presenter for this fragment class is cached at a
     * time.
     */
    private static final String TAG = "ContactDetailFragment";
    private static final String EXTRA_CONTACT_DETAILS = "EXTRA_CONTACT_DETAILS";
    private static final String EXTRA_ENTRANCE_REASON = "EXTRA_ENTRANCE_REASON";
    /**
     * Passed as the prefix to both the presenter's save and restore calls, so the two must use the
     * same value.
     */
    private static final String EXTRA_PRESENTER_PREFIX = "EXTRA_PRESENTER_PREFIX";
    private static final String EXTRA_SEARCH_TYPE = "EXTRA_SEARCH_TYPE";

    private ViewGroup connectionWrapper;
    private TextView nameView;
    private ContactView contactIcon;
    private TextView emailView;
    private TextView personalEmailView;
    private TableRow personalEmailRow;
    private TableRow phoneRow;
    private TextView phoneView;
    private TableRow personalPhoneRow;
    private TextView personalPhoneView;
    private TableRow workPhoneRow;
    private TextView workPhoneView;
    private SwitchCompat cameraSwitch;
    private SwitchCompat micSwitch;
    private View audioOnlyPlaceholder;

    @Inject
    AnalyticsTracker tracker;

    protected ContactDetailPresenter presenter;
    private View rootView;
    private InfoBubble infoBubble;
    private DialOutHost activityListener;
    private MenuItem favoriteMenuItem;
    /**
     * Assigned here only from saved state: on first creation it keeps Java's default 0, and a
     * restored bundle without the key gives 1. onStop passes it to clearSearch.
     */
    private int searchType;

    private Button callButton;

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        Logger.d("ContactDetailFragment", "onCreateView");
        rootView = layoutInflater.inflate(R.layout.fragment_detail_contact, viewGroup, false);
        initViews(rootView);
        // initDirectCallViews looks views up through rootView, so it must run after rootView is
        // assigned.
        initDirectCallViews();

        Logger.d("ContactDetailFragment", "initPresenter, mPresenter[" + presenter + "]");
        // The contact argument is read only when no cached presenter exists; after recreation the
        // cached presenter and its state are reused.
        presenter = (ContactDetailPresenter)ComponentCache.getInstance(getContext()).get(TAG);
        if (presenter == null) {
            AppComponent component = MibevoApplication.getComponent(getContext());

            presenter = new ContactDetailsPresenter((Contact)getArguments().getSerializable(EXTRA_CONTACT_DETAILS), entranceReason);
            // The cast gives inject the concrete presenter type; init runs after injection and
            // before the presenter is cached.
            component.inject((ContactDetailsPresenter)presenter);
            presenter.init();

            ComponentCache.getInstance(getContext()).put(TAG, presenter);
        }

        if (bundle != null) {
            // A non-null bundle means the fragment is being recreated, so the presenter and
            // searchType are restored from what onSaveInstanceState wrote.
            presenter.onRestoreInstanceState(EXTRA_PRESENTER_PREFIX, bundle);

            searchType = bundle.getInt(EXTRA_SEARCH_TYPE, 1);
        }

        setHasOptionsMenu(true);

        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        Logger.d("ContactDetailFragment", "onAttach");
        super.onAttach(context);
        MibevoApplication.getComponent(context).inject(this);

        // The host must implement DialOutHost; onStop asks it whether it is closing.
        activityListener = (DialOutHost)context;
    }

    @Override
    public void onStart() {
        Logger.d("ContactDetailFragment", "onStart");
        super.onStart();

        // The presenter is attached before it fills the views, because filling calls back into
        // this view.
        presenter.attachView(this);
        presenter.fillContactDetailsViews();

        // Registering the switch listeners only after attach and fill means any setChecked done
        // through setCameraMuted or setMicMuted before this point does not echo back into the
        // presenter.
        cameraSwitch.setOnCheckedChangeListener(this);
        micSwitch.setOnCheckedChangeListener(this);

        audioOnlyPlaceholder.setOnClickListener(new AudioOnlyClickListener(this));
    }

    final void onAudioOnlyPlaceholderClick() {
        presenter.audioOnlyPlaceholderClicked();
    }

    @Override
    public void onResume() {
        super.onResume();
        tracker.trackScreen(ScreenName.AnalyticsEvent.CONTACT_DETAILS);
    }

    @Override
    public void onStop() {
        Logger.d("ContactDetailFragment", "onStop, isRemoving[" + isRemoving() + "], activity is isClosing[" + activityListener.isClosing() + "]");
        // Listeners are removed before the presenter detaches, so no switch change reaches a
        // detached presenter. This mirrors the registration in onStart().
        cameraSwitch.setOnCheckedChangeListener(null);
        micSwitch.setOnCheckedChangeListener(null);
        audioOnlyPlaceholder.setOnClickListener(null);

        // Detaching happens on every stop, whereas the cleanup below runs only when the screen is
        // going away for good.
        presenter.detach();

        // On a plain stop, such as going to the background, the presenter stays cached for the
        // next onStart.
        if (isRemoving() || activityListener.isClosing()) {
            presenter.viewRemoved();

            ComponentCache.getInstance(getContext()).remove(TAG);
            ServiceLocator.getInstance().clearSearch(searchType);
        }

        super.onStop();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        Logger.d("ContactDetailFragment", ">> onSaveInstanceState");
        super.onSaveInstanceState(outState);

        // searchType is saved next to the presenter's state so that onStop can still clear the
        // right search after recreation.
        presenter.onSaveInstanceState(EXTRA_PRESENTER_PREFIX, outState);

        outState.putInt(EXTRA_SEARCH_TYPE, searchType);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        Logger.d("ContactDetailFragment", ">> onCreateOptionsMenu");
        getActivity().getMenuInflater().inflate(R.menu.contact_detail_menu, menu);
        for (int i = 0; i < menu.size(); i++) {
            final MenuItem item = menu.getItem(i);

            if (item.getItemId() == R.id.action_favorite_contact_btn) {
                Logger.d("ContactDetailFragment", "onCreateOptionsMenu, action_favorite_contact_btn");
                item.setOnMenuItemClickListener(new RestorableSingleClickListener() {
                    @Override
                    public boolean onRestorableSingleClick() {
                        Logger.d("ContactDetailFragment", "onRestorableSingleClick, onCreateOptionsMenu, action_favorite_contact_btn");

                        presenter.favoriteButtonPressed();
                        return true;
                    }
                });
            }
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        Logger.d("ContactDetailFragment", ">> onPrepareOptionsMenu");
        super.onPrepareOptionsMenu(menu);

        // Caches the favorite item for later icon and enable-state updates; until this runs the
        // field is null, which the enable and disable helpers skip.
        favoriteMenuItem = menu.findItem(R.id.action_favorite_contact_btn);

        updateMenuItemsVisibility(menu);

        presenter.onFavoriteMenuItemLoaded(favoriteMenuItem);
    }

    private void updateMenuItemsVisibility(Menu menu) {
        Logger.d("ContactDetailFragment", ">> updateMenuItemsVisibility, menu size = " + menu.size());

        // The menu is left alone on tablets and while the activity is finishing. On phones, coming
        // from search hides the search and filter items, and coming from the list keeps them.
        if (!DeviceUtils.isTablet(getActivity()) && !getActivity().isFinishing()) {
            Logger.d("ContactDetailFragment", "<< updateMenuItemsVisibility, getEntranceReason() " + entranceReason);
            switch (entranceReason) {
                case ENTRANCE_REASON_LIST:
                    Logger.d("ContactDetailFragment", "updateMenuItemsVisibility, no need to update items");
                    break;
                case ENTRANCE_REASON_SEARCH:
                    menu.findItem(R.id.action_search).setVisible(false);
                    menu.findItem(R.id.action_search_filter).setVisible(false);
                    break;
                default:
                    break;
            }
        } else {
            Logger.d("ContactDetailFragment", "<< updateMenuItemsVisibility, no need to update items");
        }
    }

    @Override
    public void showEmail(String email) {
        emailView.setVisibility(View.VISIBLE);
        emailView.setText(email);
    }

    @Override
    public void showPhone(String phone) {
        phoneRow.setVisibility(View.VISIBLE);
        phoneView.setText(phone);
    }

    @Override
    public void showPersonalPhone(String personalPhone) {
        personalPhoneRow.setVisibility(View.VISIBLE);
        personalPhoneView.setText(personalPhone);
    }

    @Override
    public void showWorkPhone(String workPhone) {
        workPhoneRow.setVisibility(View.VISIBLE);
        workPhoneView.setText(workPhone);
    }

    @Override
    public void showPersonalEmail(String personalEmail) {
        personalEmailRow.setVisibility(View.VISIBLE);
        personalEmailView.setText(personalEmail);
    }

    @Override
    public void showName(String name) {
        nameView.setText(name);
    }

    @Override
    public void updateContactDetails(Contact contactDetails) {
        contactIcon.setContact(contactDetails);

        Logger.d("ContactDetailFragment", ">> updateContactDetails");

        // Telephone entries map by position: index 0 goes to the personal row, 1 to the work row
        // and 2 to the general phone row. Entries past the third are ignored. With two numbers,
        // the personal and work rows appear and the phone row stays as it was.
        if (contactDetails.telephones.size() > 0) {
            showPersonalPhone(contactDetails.telephones.get(0).number);
        }

        if (contactDetails.telephones.size() >= 2) {
            showWorkPhone(contactDetails.telephones.get(1).number);
        }

        if (contactDetails.telephones.size() >= 3) {
            showPhone(contactDetails.telephones.get(2).number);
        }

        Logger.d("ContactDetailFragment", "<< updateContactDetails");
    }

    @Override
    public void onFavoriteStateChanged(boolean isFavorite) {
        Logger.d("ContactDetailFragment", "onUserFavoriteStateChanged, isFavorite " + isFavorite);

        updateFavoriteMenuItemIcon(favoriteMenuItem, isFavorite);
    }

    private void updateFavoriteMenuItemIcon(MenuItem menuItem, boolean isFavorite) {
        Logger.d("ContactDetailFragment", ">> updateFavoriteMenuItemIcon, isFavorite " + isFavorite);

        // The title is set to match the icon state.
        if (isFavorite) {
            menuItem.setIcon(R.drawable.ic_star_filled_white);
            menuItem.setTitle("Checked");
        } else {
            menuItem.setIcon(R.drawable.ic_star_hollow_white);
            menuItem.setTitle("Unchecked");
        }
    }

    @Override
    public void setCameraMuted(boolean cameraMute) {
        Logger.d("ContactDetailFragment", "setCameraSoftMuted, cameraMute " + cameraMute);
        // setChecked on a SwitchCompat fires onCheckedChanged when the state changes, which
        // forwards the value to presenter.setCameraMuted while the listener is registered.
        cameraSwitch.setChecked(cameraMute);
    }

    @Override
    public void setMicMuted(boolean micMute) {
        Logger.d("ContactDetailFragment", "setMicSoftMuted, micMute " + micMute);

        micSwitch.setChecked(micMute);
    }

    @Override
    public void startDirectCall() {
        Logger.d("ContactDetailFragment", "startDirectCall");

        Intent intent = DirectCallActivity.createOutgoingContactCallIntent(getActivity());
        startActivity(intent);
    }

    @Override
    public void showInfoBubble(InfoBubbleMessage message) {
        Logger.d("ContactDetailFragment", "showInfoBubble");

        // The bubble is built once, with the text of the first message; later calls show that same
        // bubble, even for a different message.
        if (infoBubble == null) {
            InfoBubbleListener listener = new InfoBubbleListener(this);
            String text = DialOutStrings.getMessageText(getContext(), message);

            // The bubble is built with connectionWrapper and cameraSwitch, and its listener
            // reports a close back to the presenter through onInfoBubbleClosed.
            infoBubble = InfoBubble.builder(getActivity(), connectionWrapper, cameraSwitch, text).setListener(listener).build();
        }

        infoBubble.show();
    }

    final void onInfoBubbleClosed() {
        presenter.infoBubbleClosed();
    }

    @Override
    public void hideInfoBubble() {
        Logger.d("ContactDetailFragment", "hideInfoBubble");

        if (infoBubble != null) {
            infoBubble.hide();
        }
    }

    @Override
    public void showAudioOnlyState() {
        audioOnlyPlaceholder.setVisibility(View.VISIBLE);
        // In audio-only state the camera switch is locked; taps on the placeholder go to
        // presenter.audioOnlyPlaceholderClicked instead.
        cameraSwitch.setEnabled(false);
    }

    @Override
    public void onInitialViewState() {
        Logger.d("ContactDetailFragment", "onInitialViewState");

        callButton.setText(R.string.CALLINITIATION__call);
        enableFavoriteButton();
    }

    @Override
    public void onInternetConnectionDisappeared() {
        Logger.d("ContactDetailFragment", "onInternetConnectionDisappeared");

        disableFavoriteButton();
        // Losing the connection disables both the favorite item and the call button, but its
        // return re-enables only the favorite; the call button waits for onCallButtonEnable.
        onCallButtonDisable();
    }

    @Override
    public void onInternetConnectionAppeared() {
        Logger.d("ContactDetailFragment", "onInternetConnectionAppeared");

        enableFavoriteButton();
    }

    private void disableFavoriteButton() {
        Logger.d("ContactDetailFragment", "disableFavoriteButton, mFavoriteMenuButton [" + favoriteMenuItem + "]");

        if (favoriteMenuItem != null) {
            favoriteMenuItem.setEnabled(false);
        }
    }

    private void enableFavoriteButton() {
        Logger.d("ContactDetailFragment", "enableFavoriteButton, mFavoriteMenuButton [" + favoriteMenuItem + "]");

        if (favoriteMenuItem == null) {
            return;
        }

        favoriteMenuItem.setEnabled(true);
    }

    @Override
    public void onCallButtonEnable() {
        Logger.d("ContactDetailFragment", "onCallButtonEnable");

        callButton.setEnabled(true);
        // Each enable or disable replaces the click listener, so only the latest state's handler
        // is active.
        callButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tracker.trackCallOrigin(CallEvent.CallOrigin.DIRECT_OUTGOING);
                presenter.callButtonPressed();
            }
        });
    }

    @Override
    public void onCallButtonDisable() {
        Logger.d("ContactDetailFragment", "onCallButtonDisable");

        callButton.setEnabled(false);
        callButton.setText(getActivity().getText(R.string.CALLINITIATION__call));
        // While disabled, the button gets a listener that only logs and never reaches the
        // presenter.
        callButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.d("ContactDetailFragment", "onCallButtonDisable, user is no available");
            }
        });
    }

    private void initViews(View view) {
        Logger.d("ContactDetailFragment", "initViews");

        connectionWrapper = (ViewGroup) view.findViewById(R.id.connection_wrapper);
        nameView = (TextView) view.findViewById(R.id.person_name);
        contactIcon = (ContactView) view.findViewById(R.id.person_icon);
        emailView = (TextView) view.findViewById(R.id.contact_email);
        personalEmailRow = (TableRow) view.findViewById(R.id.personal_email_row);
        personalEmailView = (TextView) view.findViewById(R.id.personal_email);
        phoneRow = (TableRow) view.findViewById(R.id.phone_row);
        phoneView = (TextView) view.findViewById(R.id.phone);
        personalPhoneRow = (TableRow) view.findViewById(R.id.personal_phone_row);
        personalPhoneView = (TextView) view.findViewById(R.id.personal_phone);
        workPhoneRow = (TableRow) view.findViewById(R.id.work_phone_row);
        workPhoneView = (TextView) view.findViewById(R.id.work_phone);
        cameraSwitch = (SwitchCompat) view.findViewById(R.id.dial_out_camera_switch);
        micSwitch = (SwitchCompat) view.findViewById(R.id.dial_out_mic_switch);
        audioOnlyPlaceholder = view.findViewById(R.id.audio_only_popup_placeholder);
    }

    private void initDirectCallViews() {
        Logger.d("ContactDetailFragment", "initDirectCallViews");

        LinearLayout buttonsContainer = (LinearLayout) rootView.findViewById(R.id.direct_call_buttons_container);
        buttonsContainer.setVisibility(View.VISIBLE);

        callButton = (Button) rootView.findViewById(R.id.contact_direct_call);
    }

    /**
     * Its keys must match what onCreateView reads: the contact is read there, and the entrance
     * reason is stored under its own key.
     */
    public static Bundle createArguments(Contact contact, DetailsFragment.EntranceReason entranceReason) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(EXTRA_CONTACT_DETAILS, contact);
        bundle.putSerializable(EXTRA_ENTRANCE_REASON, entranceReason);

        return bundle;
    }

    @Override
    public void onActivityClosedPrematurely() {
        // The presenter can be null if this runs before onCreateView; the cache entry is removed
        // either way.
        if (presenter != null) {
            Logger.d("ContactDetailFragment", "activityClosedPrematurely, presenter is existing");

            presenter.viewRemoved();
        } else {
            Logger.d("ContactDetailFragment", "activityClosedPrematurely, presenter is null");
        }

        ComponentCache.getInstance(getContext()).remove(TAG);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Both switches share this listener and are told apart by view id; any other id is
        // ignored.
        int id = buttonView.getId();
        switch (id) {
            case R.id.dial_out_camera_switch:
                presenter.setCameraMuted(isChecked);

                break;
            case R.id.dial_out_mic_switch:
                presenter.setMicMuted(isChecked);

                break;
            default:
                break;
        }
    }
}
