package com.mibevo.neomobile.di;

import com.mibevo.MibevoClient.Endpoint;
import com.mibevo.neomobile.activity.main_activity.MainActivity;
import com.mibevo.neomobile.data.contacts.ContactRepository;
import com.mibevo.neomobile.data.repository.ChatRepository;
import com.mibevo.neomobile.features.direct_call.incoming_call.IncomingCallFragment;
import com.mibevo.neomobile.features.direct_call.incoming_call.IncomingCallViewModelFactory;
import com.mibevo.neomobile.features.direct_call.outgoing_call.OutgoingCallFragment;
import com.mibevo.neomobile.features.network.NetworkMonitor;
import com.mibevo.neomobile.features.preferences.PreferencesFragment;
import com.mibevo.neomobile.features.search.SearchFragment;
import com.mibevo.neomobile.fragment.SettingsTabFragment;
import com.mibevo.neomobile.fragment.contactdetail.ContactDetailFragment;
import com.mibevo.neomobile.fragment.contactdetail.SelfContactFragment;
import com.mibevo.neomobile.fragment.contactdetails.ContactDetailsPresenter;
import com.mibevo.neomobile.fragment.contactdetails.ContactDetailsPresenterImpl;
import com.mibevo.neomobile.fragment.contacts.ContactsFragment;
import com.mibevo.neomobile.login.portal.PortalActivity;
import com.mibevo.neomobile.login.splash.SplashActivity;

import javax.inject.Singleton;

import dagger.Component;

@Singleton
@Component(modules = AppModule.class)
public interface AppComponent {

    Endpoint endpoint();

    NetworkMonitor networkMonitor();

    ContactRepository contactRepository();

    ChatRepository chatRepository();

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

    void inject(SettingsTabFragment fragment);

    void inject(SelfContactFragment fragment);

    void inject(ContactDetailsPresenterImpl presenter);

    void inject(PreferencesFragment fragment);
}
