package com.mibevo.neomobile.di;

import com.mibevo.MibevoClient.Endpoint;
import com.mibevo.neomobile.activity.ConferenceActivity;
import com.mibevo.neomobile.activity.main_activity.MainActivity;
import com.mibevo.neomobile.conference_service.ConferenceService;
import com.mibevo.neomobile.conference_ui.in_call.ConferenceFragment;
import com.mibevo.neomobile.conference_ui.reconnection.ReconnectionFragment;
import com.mibevo.neomobile.data.repository.RoomRepository;
import com.mibevo.neomobile.features.network.NetworkMonitor;
import com.mibevo.neomobile.fragment.chat.GroupChatFragment;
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

    void inject(SplashActivity activity);

    void inject(PortalActivity activity);

    void inject(MainActivity activity);

    void inject(ConferenceActivity activity);

    void inject(ConferenceService service);

    void inject(ConferenceFragment fragment);

    void inject(ReconnectionFragment fragment);

    void inject(GroupChatFragment fragment);
}
