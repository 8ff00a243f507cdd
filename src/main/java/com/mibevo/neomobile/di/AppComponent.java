package com.mibevo.neomobile.di;

import com.mibevo.MibevoClient.Endpoint;
import com.mibevo.neomobile.activity.ConferenceActivity;
import com.mibevo.neomobile.activity.main_activity.MainActivity;
import com.mibevo.neomobile.conference_service.ConferenceService;
import com.mibevo.neomobile.conference_ui.in_call.ConferenceFragment;
import com.mibevo.neomobile.conference_ui.reconnection.ReconnectionFragment;
import com.mibevo.neomobile.data.contacts.ContactRepository;
import com.mibevo.neomobile.data.repository.RoomRepository;
import com.mibevo.neomobile.features.direct_call.incoming_call.IncomingCallFragment;
import com.mibevo.neomobile.features.direct_call.incoming_call.IncomingCallViewModelFactory;
import com.mibevo.neomobile.features.direct_call.incoming_call.MissedCallDialog;
import com.mibevo.neomobile.features.direct_call.outgoing_call.OutgoingCallFragment;
import com.mibevo.neomobile.features.network.NetworkMonitor;
import com.mibevo.neomobile.features.preferences.PreferencesFragment;
import com.mibevo.neomobile.features.search.SearchFragment;
import com.mibevo.neomobile.fragment.SettingsTabFragment;
import com.mibevo.neomobile.fragment.chat.GroupChatFragment;
import com.mibevo.neomobile.fragment.contactdetail.ContactDetailFragment;
import com.mibevo.neomobile.fragment.contactdetail.SelfContactFragment;
import com.mibevo.neomobile.fragment.contactdetails.ContactDetailsPresenter;
import com.mibevo.neomobile.fragment.contactdetails.ContactDetailsPresenterImpl;
import com.mibevo.neomobile.fragment.contacts.ContactsFragment;
import com.mibevo.neomobile.login.guest.enter_disabled.GuestEnterDisabledViewModelFactory;
import com.mibevo.neomobile.login.guest.enter_regular.GuestEnterRegularFragment;
import com.mibevo.neomobile.login.guest.enter_regular.GuestEnterViewModelFactory;
import com.mibevo.neomobile.login.portal.PortalActivity;
import com.mibevo.neomobile.login.splash.SplashActivity;

import javax.inject.Singleton;

import dagger.Component;

@Singleton
@Component(modules = AppModule.class)
public interface AppComponent {

    Endpoint endpoint();

    NetworkMonitor networkMonitor();

    RoomRepository roomRepository();

    ContactRepository contactRepository();

    void inject(SplashActivity activity);

    void inject(PortalActivity activity);

    void inject(MainActivity activity);

    void inject(SearchFragment fragment);

    void inject(ContactsFragment fragment);

    void inject(ContactDetailFragment fragment);

    void inject(ContactDetailsPresenter presenter);

    void inject(IncomingCallFragment fragment);

    void inject(IncomingCallViewModelFactory factory);

    void inject(OutgoingCallFragment fragment);

    void inject(MissedCallDialog dialog);

    void inject(ConferenceActivity activity);

    void inject(ConferenceService service);

    void inject(ConferenceFragment fragment);

    void inject(ReconnectionFragment fragment);

    void inject(GroupChatFragment fragment);

    void inject(SettingsTabFragment fragment);

    void inject(SelfContactFragment fragment);

    void inject(ContactDetailsPresenterImpl presenter);

    void inject(PreferencesFragment fragment);

    void inject(GuestEnterRegularFragment fragment);

    void inject(GuestEnterViewModelFactory factory);

    void inject(GuestEnterDisabledViewModelFactory factory);
}
