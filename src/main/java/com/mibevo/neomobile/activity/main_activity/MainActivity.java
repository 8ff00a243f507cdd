/*
 * Hosts three tabs (search, contacts, settings) in one container and opens detail panes over the
 * current tab: contacts, rooms, endpoints, dial-out, preferences, about and the user's own info.
 * Fragments report selections through the listener interfaces, and each one ends in showDetails,
 * which adds a pane on the back stack; switching tabs through showTab clears every pane first. On
 * a fresh start the intent may carry a call's origin from MainActivityRouter, which reopens that
 * contact, room or endpoint, and a reconnect-failure flag, which shows an error dialog.
 */
package com.mibevo.neomobile.activity.main_activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuItem;

import com.ribbon.smartoffice.collaboration.R;
import com.mibevo.MibevoClient.Endpoint;
import com.mibevo.neomobile.MibevoApplication;
import com.mibevo.neomobile.activity.BaseActivity;
import com.mibevo.neomobile.activity.ConferenceActivity;
import com.mibevo.neomobile.conference_service.ConferenceParams;
import com.mibevo.neomobile.data.contacts.ContactRepository;
import com.mibevo.neomobile.data.repository.RoomRepository;
import com.mibevo.neomobile.feature_dial_out.dialout_view.DialOutFragment;
import com.mibevo.neomobile.feature_dial_out.endpointdetails.view.EndpointDetailsFragment;
import com.mibevo.neomobile.feature_dial_out.endpoints.core.DialOutHost;
import com.mibevo.neomobile.feature_dial_out.endpoints.core.EndpointEntity;
import com.mibevo.neomobile.features.direct_call.incoming_call.CallerData;
import com.mibevo.neomobile.features.direct_call.incoming_call.MissedCallDialog;
import com.mibevo.neomobile.features.preferences.PreferencesFragment;
import com.mibevo.neomobile.features.search.SearchFragment;
import com.mibevo.neomobile.features.tos.data.TosRepository;
import com.mibevo.neomobile.fragment.AboutDetailFragment;
import com.mibevo.neomobile.fragment.DetailsFragment;
import com.mibevo.neomobile.fragment.ErrorDialogFragment;
import com.mibevo.neomobile.fragment.SettingsTabFragment;
import com.mibevo.neomobile.fragment.contactdetail.ContactDetailFragment;
import com.mibevo.neomobile.fragment.contactdetail.SelfContactFragment;
import com.mibevo.neomobile.fragment.contacts.ContactsFragment;
import com.mibevo.neomobile.fragment.create_room.CreateRoomDialogFragment;
import com.mibevo.neomobile.login.splash.SplashActivity;
import com.mibevo.neomobile.model.Contact;
import com.mibevo.neomobile.model.Room;
import com.mibevo.neomobile.room.detail.RoomDetailFragment;
import com.mibevo.neomobile.storage.LogFilterStore;
import com.mibevo.neomobile.util.Logger;
import com.mibevo.neomobile.util.call.CallManager;

import javax.inject.Inject;

/** The main screen: the search, contacts and settings tabs, and the screens they open. */
public class MainActivity extends BaseActivity implements TabLayout.OnTabSelectedListener,
        SearchFragment.OnSearchListener, ContactsFragment.ContactsListener, DialOutHost,
        SettingsTabFragment.SettingsTabListener, RoomDetailFragment.Host, MissedCallDialog.MissedCallListener,
        ErrorDialogFragment.PositiveButtonCallback {

    private static final String TAG = "MainActivity";
    private static final String STATE_TAB = "STATE_TAB";

    /**
     * These positions match the order in which onCreate adds the tabs and the cases of createTab.
     */
    static final int TAB_SEARCH = 0;
    static final int TAB_CONTACTS = 1;
    static final int TAB_SETTINGS = 2;

    @Inject
    Endpoint endpoint;
    @Inject
    LogFilterStore store;
    @Inject
    TosRepository tosRepository;
    /** Rings incoming calls while signed in. */
    @Inject
    CallManager callManager;
    @Inject
    ContactRepository contactRepository;
    @Inject
    RoomRepository roomRepository;
    private TabLayout tabs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection comes first, so the @Inject fields are set before anything below or any
        // fragment callback uses them.
        MibevoApplication.getComponent(this).inject(this);
        setContentView(R.layout.activity_main);
        tabs = findViewById(R.id.main_tabs);
        tabs.addTab(tabs.newTab().setText(R.string.MAIN__tab_search));
        tabs.addTab(tabs.newTab().setText(R.string.MAIN__tab_contacts));
        tabs.addTab(tabs.newTab().setText(R.string.MAIN__tab_settings));
        // Null when the screen was started without a call origin, for example through
        // getMainIntent.
        DetailsFragment.EntranceReason reason =
                (DetailsFragment.EntranceReason) getIntent().getSerializableExtra(MainActivityRouter.EXTRA_ENTRANCE_REASON);
        // A restored screen returns to the tab it saved. Otherwise a call started from the
        // contacts list goes to contacts and anything else goes to search. Example:
        // ENTRANCE_REASON_LIST with no saved state gives tab 1.
        int tab = savedInstanceState != null ? savedInstanceState.getInt(STATE_TAB)
                : reason == DetailsFragment.EntranceReason.ENTRANCE_REASON_LIST ? TAB_CONTACTS : TAB_SEARCH;
        // The tab is selected before the listener is registered, so this selection does not call
        // showTab through onTabSelected.
        tabs.getTabAt(tab).select();
        tabs.addOnTabSelectedListener(this);
        // After re-creation the fragment manager restores the tab fragment, the detail panes and
        // any dialog by itself, so they are built only on a fresh start.
        if (savedInstanceState == null) {
            showTab(tab);
            // The origin pane is added after showTab, so it sits above the tab and back returns to
            // the tab.
            if (reason != null) {
                showCallOrigin(reason);
            }
            // The call screen's failure intent goes into the dialog's arguments;
            // onPositiveButtonClicked receives the data the dialog hands back.
            if (getIntent().getBooleanExtra(MainActivityRouter.EXTRA_RECONNECT_FAILED, false)) {
                ErrorDialogFragment dialog = new ErrorDialogFragment();
                dialog.setArguments(ErrorDialogFragment.createArguments(
                        getIntent().getParcelableExtra(ConferenceActivity.EXTRAS_RECONNECT_FAILURE_INTENT)));
                dialog.show(getSupportFragmentManager(), "ERROR_DIALOG_TAG");
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // onCreate reads this back to reselect the same tab.
        outState.putInt(STATE_TAB, tabs.getSelectedTabPosition());
    }

    /** After a call (MainActivityRouter's exit intent): the details of the room, contact or endpoint it was started from. */
    private void showCallOrigin(DetailsFragment.EntranceReason reason) {
        Intent intent = getIntent();
        ConferenceParams.ConferenceType type =
                (ConferenceParams.ConferenceType) intent.getSerializableExtra(MainActivityRouter.EXTRA_CONFERENCE_TYPE);
        // Only direct, legacy and regular calls have an origin to show. Other types, or an id
        // whose lookup returns null, leave the tab as it is with no pane.
        if (type == ConferenceParams.ConferenceType.DIRECT_CALL) {
            Contact contact = contactRepository.findContact(intent.getStringExtra(MainActivityRouter.EXTRA_CONTACT_ID));
            if (contact != null) {
                showDetails(new ContactDetailFragment(), ContactDetailFragment.createArguments(contact, reason));
            }
        } else if (type == ConferenceParams.ConferenceType.LEGACY_CALL) {
            EndpointEntity legacyEndpoint =
                    contactRepository.findEndpoint(intent.getStringExtra(MainActivityRouter.EXTRA_LEGACY_ENDPOINT_ID));
            if (legacyEndpoint != null) {
                showEndpoint(legacyEndpoint, reason);
            }
        } else if (type == ConferenceParams.ConferenceType.REGULAR_CALL) {
            Room room = roomRepository.getRoom(intent.getStringExtra(MainActivityRouter.EXTRA_ROOM_ID));
            if (room != null) {
                showDetails(new RoomDetailFragment(), RoomDetailFragment.newInstance(room, reason));
            }
        }
    }

    /** Try again, after a failed reconnection: the call screen starts the same call again. */
    @Override
    public void onPositiveButtonClicked(Intent data) {
        // The extras of data are copied onto an explicit ConferenceActivity intent; data itself is
        // never started.
        startActivity(new Intent(this, ConferenceActivity.class).putExtras(data));
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // Reselecting the current tab does nothing (see onTabReselected), so the tab and its open
        // panes stay.
        showTab(tab.getPosition());
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }

    private void showTab(int position) {
        // Pops every back stack entry synchronously, so all detail panes are gone before the tab
        // fragment replaces the container's content.
        getSupportFragmentManager().popBackStackImmediate(null, android.support.v4.app.FragmentManager.POP_BACK_STACK_INCLUSIVE);
        Fragment fragment = createTab(position);
        // An unknown position yields null: the panes are still cleared, but the container keeps
        // its current fragment.
        if (fragment != null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.main_container, fragment).commit();
        }
    }

    /** The fragment a tab shows. */
    private Fragment createTab(int position) {
        switch (position) {
            case TAB_SEARCH:
                return new SearchFragment();
            case TAB_CONTACTS:
                return new ContactsFragment();
            case TAB_SETTINGS:
                return new SettingsTabFragment();
            default:
                return null;
        }
    }

    /** Opens a detail screen over the tab; back (or the home arrow) closes it. */
    private void showDetails(Fragment fragment, Bundle arguments) {
        fragment.setArguments(arguments);
        // add, not replace, leaves the tab fragment in the container under the pane, so it keeps
        // its state; the back stack entry lets back remove the pane.
        getSupportFragmentManager().beginTransaction().add(R.id.main_container, fragment)
                .addToBackStack(null).commit();
    }

    @Override
    public void onUserSelected(Contact contact) {
        // Search selections mark the pane with ENTRANCE_REASON_SEARCH and list selections with
        // ENTRANCE_REASON_LIST; the pane receives the reason in its arguments.
        showDetails(new ContactDetailFragment(),
                ContactDetailFragment.createArguments(contact, DetailsFragment.EntranceReason.ENTRANCE_REASON_SEARCH));
    }

    @Override
    public void openContact(Contact contact) {
        showDetails(new ContactDetailFragment(),
                ContactDetailFragment.createArguments(contact, DetailsFragment.EntranceReason.ENTRANCE_REASON_LIST));
    }

    @Override
    public void openDialer(EndpointEntity endpoint) {
        showEndpoint(endpoint, DetailsFragment.EntranceReason.ENTRANCE_REASON_LIST);
    }

    @Override
    public void onRoomSelected(Room room) {
        showDetails(new RoomDetailFragment(),
                RoomDetailFragment.newInstance(room, DetailsFragment.EntranceReason.ENTRANCE_REASON_SEARCH));
    }

    @Override
    public void finishAfterRoomDeleted() {
        // Pops the top back stack entry, which closes the room pane when it is the most recent one
        // opened.
        getSupportFragmentManager().popBackStack();
    }

    /** The room details are a pane of this screen: their removal is all the closing they need. */
    @Override
    public void finishHost() {
    }

    @Override
    public void onDialOutSelected(EndpointEntity endpoint) {
        showEndpoint(endpoint, DetailsFragment.EntranceReason.ENTRANCE_REASON_SEARCH);
    }

    private void showEndpoint(EndpointEntity endpoint, DetailsFragment.EntranceReason reason) {
        Bundle arguments = EndpointDetailsFragment.newArguments(endpoint);
        // The entrance reason is written into the same bundle the endpoint details built.
        DetailsFragment.putEntranceReason(arguments, reason);
        showDetails(new EndpointDetailsFragment(), arguments);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Both menu resources inflate into one menu, so the dial-out and main items show together.
        getMenuInflater().inflate(R.menu.dial_out_menu, menu);
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /** The menu's dial-out item opens the dial-out screen over the tab; create room opens its dialog. */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_dial_out) {
            // The dial-out pane gets no arguments.
            showDetails(new DialOutFragment(), null);
            return true;
        }
        if (item.getItemId() == R.id.action_create_room_btn) {
            // This is a dialog, not a pane, so nothing goes on the back stack.
            new CreateRoomDialogFragment().show(getSupportFragmentManager(), "CreateRoomDialogFragment");
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** The home arrow: the detail pane removes itself (DetailsFragment); its back stack entry goes with it. */
    @Override
    public boolean onSupportNavigateUp() {
        getSupportFragmentManager().popBackStack();
        return true;
    }

    @Override
    public void hideToolbar() {
        getSupportActionBar().hide();
    }

    @Override
    public void showToolbar() {
        getSupportActionBar().show();
    }

    @Override
    public boolean isClosing() {
        // Returns isFinishing, which is true once finish has run or the system is ending the
        // activity.
        return isFinishing();
    }

    @Override
    public void onPreferences() {
        showDetails(new PreferencesFragment(), PreferencesFragment.newInstance(DetailsFragment.EntranceReason.ENTRANCE_REASON_LIST));
    }

    @Override
    public void onAbout() {
        showDetails(new AboutDetailFragment(), AboutDetailFragment.createArguments(DetailsFragment.EntranceReason.ENTRANCE_REASON_LIST));
    }

    @Override
    public void onSelfInfo() {
        showDetails(new SelfContactFragment(), SelfContactFragment.createArguments(DetailsFragment.EntranceReason.ENTRANCE_REASON_SELF));
    }

    @Override
    public void onLogout() {
        Logger.info(TAG, "onLogout");
        // The screen logs out of the endpoint and clears the stored session before it opens the
        // splash screen. finish then removes this screen, so back cannot return to the signed-in
        // tabs.
        endpoint.logout();
        store.clearSession();
        startActivity(new Intent(this, SplashActivity.class));
        finish();
    }

    @Override
    public void onTosClicked() {
        // Opens the url of the accepted terms version for the stored domain in whatever app
        // handles ACTION_VIEW.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(tosRepository.getAcceptedVersion(store.getDomain()).url)));
    }

    @Override
    public void onCallBack(CallerData callerData) {
        // Passes this activity as the context for calling back the caller described by callerData.
        callManager.callBack(this, callerData);
    }
}
